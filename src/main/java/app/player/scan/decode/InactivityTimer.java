/*
 * Finishes the given activity once five minutes pass with no call to onActivity. Each call
 * restarts the countdown on the main looper, and shutdown cancels it so that a closed activity is
 * not finished later.
 */
package app.player.scan.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan.
 */
public class InactivityTimer {
    private static final long DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
