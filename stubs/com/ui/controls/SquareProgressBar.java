// Stand-in for the vendor SDK's view library (com.ui.controls): its square progress bar, of which callers use only the listener.
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SquareProgressBar extends ProgressBar {

    public interface ProgressListener {
        void onStateChanged(boolean isSuccess);

        void onVisibilityChanged(boolean visible);
    }

    public SquareProgressBar(Context context) {
        super(context);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
