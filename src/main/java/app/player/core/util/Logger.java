/*
 * Writes debug messages to logcat under one fixed tag through a single shared instance.
 * getInstance ignores its Context.
 */
package app.player.core.util;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the app.
 */
public class Logger {

    private static final String TAG = "MyEye";
    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance(Context context) {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
