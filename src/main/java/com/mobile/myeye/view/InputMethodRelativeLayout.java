package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells when the soft keyboard appears or goes: a height change of more
 * than a quarter of the screen after the first layout counts as the keyboard.
 */
public class InputMethodRelativeLayout extends RelativeLayout {
    public OnSizeChangedListener sizeChangedListener;
    public int screenHeight;

    public InputMethodRelativeLayout(Context context) {
        super(context);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    public void setOnSizeChangedListenner(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener == null || oldw == 0 || oldh == 0 || w != oldw) {
            return;
        }
        int diff = oldh - h;
        if (Math.abs(diff) > screenHeight / 4) {
            sizeChangedListener.onSizeChanged(diff > 0, w, h);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(boolean shown, int w, int h);
    }
}
