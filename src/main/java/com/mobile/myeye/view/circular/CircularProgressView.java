package com.mobile.myeye.view.circular;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Turning circle shown while a device upgrade is under way.
 */
public class CircularProgressView extends ProgressBar {

    public CircularProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
