/*
 * Lets another object learn this image view's size each time it is measured: onMeasure lets
 * ImageView finish measuring, then passes the measured width and height to the listener if one is
 * set.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that reports its measured size to OnMeasureListener.
 */
public class MyImageView extends ImageView {
    public OnMeasureListener measureListener;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring first means the listener gets this pass's final sizes; it can fire several
        // times per layout as parents re-measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            measureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        void onMeasure(int width, int height);
    }
}
