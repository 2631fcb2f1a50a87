/*
 * Keeps a list of views that are shown or hidden as one group, a showing flag, and a main-thread
 * Handler that posts a hide 3000 ms after a show while auto-hide is on. show, hide and setAutoHide
 * each cancel the pending hide first, so at most one is queued and each new show restarts the
 * three seconds.
 */
package app.common.main.controls;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows and hides the controls laid over a video together; while auto-hide is on, shown controls
 * hide again after three seconds.
 */
public class FishEyeHelper {
    private static final long HIDE_DELAY_MS = 3000;
    private final List<View> views = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The Handler runs on the main looper, so the delayed hide changes the views on the UI thread.
     */
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private boolean autoHide = true;
    private boolean showing = true;

    public void attachView(View view) {
        // Duplicates are skipped so a view is not visited twice per show or hide.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void detachView(View view) {
        views.remove(view);
    }

    public void show() {
        showing = true;
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(hider);
        if (autoHide) {
            handler.postDelayed(hider, HIDE_DELAY_MS);
        }
    }

    public void hide() {
        showing = false;
        handler.removeCallbacks(hider);
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        handler.removeCallbacks(hider);
        // Turning auto-hide on while the controls show starts a fresh three-second countdown;
        // turning it off only cancels the pending hide.
        if (autoHide && showing) {
            handler.postDelayed(hider, HIDE_DELAY_MS);
        }
    }
}
