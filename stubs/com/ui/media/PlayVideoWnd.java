// Stand-in for the vendor SDK's media views (com.ui.media): one video window; the stand-in decodes and draws nothing.
package com.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Callers keep the window's channel number in its tag (an Integer).
 */
public class PlayVideoWnd extends SurfaceView {

    public PlayVideoWnd(Context context) {
        super(context);
    }

    public PlayVideoWnd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
