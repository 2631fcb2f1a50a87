package app.widget.tracker;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity last brought to the front, without keeping it alive.
 */
public class ActivityBinder {
    private static WeakReference<Activity> current;

    private ActivityBinder() {
    }

    public static void bindActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
