package common.app.core.listener;

/**
 * Touches on a playback window; an intercept method returning true takes the gesture from the
 * window.
 */
public interface OnTouchListener {
    boolean interceptTouch();

    boolean interceptSingleTap();

    boolean interceptDoubleTap();

    boolean interceptLongPress();
}
