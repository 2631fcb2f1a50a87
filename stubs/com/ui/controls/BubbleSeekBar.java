// Stand-in for the vendor SDK's view library (com.ui.controls): a seek bar that shows a text bubble over its thumb.
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String bubbleText;
    private boolean bubbleShown;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /** The argument is taken as callers pass it (0) and not used here. */
    public void showBubble(int mode) {
        bubbleShown = true;
        invalidate();
    }

    public void hideBubble() {
        bubbleShown = false;
        invalidate();
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bubbleShown && bubbleText != null && getThumb() != null) {
            Rect thumb = getThumb().getBounds();
            canvas.drawText(bubbleText, getPaddingLeft() + thumb.centerX(), -textPaint.ascent(), textPaint);
        }
    }
}
