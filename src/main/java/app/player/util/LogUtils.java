/*
 * Writes a message to the Android log at debug level under the given tag.
 */
package app.player.util;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
