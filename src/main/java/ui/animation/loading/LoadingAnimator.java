/*
 * Drives a RectLoadingView's animation through three calls: attach, start and cancel.
 */
package ui.animation.loading;

import com.ui.controls.rectloadingview.RectLoadingView;

public interface LoadingAnimator {

    void cancel();

    void start();

    void attach(RectLoadingView view);
}
