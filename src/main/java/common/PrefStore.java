package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings store over the same SharedPreferences file as app.player.util.PreferenceUtils, so
 * values written through either are seen by both.
 */
public class PrefStore {

    private static PrefStore sInstance;

    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Nothing to reload: SharedPreferences keeps the values current in memory. */
    public void refresh() {
    }
}
