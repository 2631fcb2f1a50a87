/*
 * Replaces Gallery's fling with a single arrow-key step, so a swipe of any speed moves the
 * selection by at most one item.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery whose fling moves one item at a time.
 */
@SuppressWarnings("deprecation")
public class FixedGallery extends Gallery {

    public FixedGallery(Context context) {
        super(context);
    }

    public FixedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX is a swipe to the right, which maps to DPAD_LEFT, a step toward the
        // start; returning true consumes the fling.
        int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return true;
    }
}
