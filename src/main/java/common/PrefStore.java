package common;

import android.content.Context;

import app.player.util.PreferenceUtils;

/**
 * Settings store that reads and writes through app.player.util.PreferenceUtils, so values written
 * through either are seen by both.
 */
public class PrefStore {

    private static PrefStore sInstance;

    private final Context context;

    private PrefStore(Context context) {
        this.context = context;
    }

    public static synchronized PrefStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public String getString(String key, String def) {
        return PreferenceUtils.getInstance(context).getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return PreferenceUtils.getInstance(context).getBoolean(key, def);
    }

    public void putString(String key, String value) {
        PreferenceUtils.getInstance(context).putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        PreferenceUtils.getInstance(context).putBoolean(key, value);
    }

    /** Nothing to reload: SharedPreferences keeps the values current in memory. */
    public void refresh() {
    }
}
