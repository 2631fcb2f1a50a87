// Stand-in for the vendor SDK's media views (com.ui.media): the frame around video windows, of which callers use the gesture listener.
package com.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class VideoWndCtrl extends FrameLayout {

    /** Gestures on a video window; the is...Enabled methods say which ones the listener wants. */
    public interface OnGestureListener {
        boolean onDown(View view, MotionEvent event);

        boolean onSingleTap(View view, MotionEvent event);

        boolean onSingleTapUp(View view, MotionEvent event);

        boolean onDoubleTap(View view, MotionEvent event);

        boolean onDoubleTapEvent(View view, MotionEvent event);

        void onLongPress(View view, MotionEvent event);

        boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean isScaleEnabled();

        boolean isGestureEnabled();

        boolean isDoubleTapEnabled();
    }

    public VideoWndCtrl(Context context) {
        super(context);
    }

    public VideoWndCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
