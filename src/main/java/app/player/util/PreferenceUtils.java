/*
 * A single shared wrapper around a private preferences file named after the package. Every getter
 * returns the supplied default when the key is absent, and every setter stores one key.
 */
package app.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the package's default SharedPreferences file (common.PrefStore
 * reads and writes the same file).
 */
public class PreferenceUtils {

    private static PreferenceUtils sInstance;

    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton does not hold on to whichever
            // activity asked first.
            sInstance = new PreferenceUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
