/*
 * Draws three concentric rings, plus a radius line at angle while searching is true. The sweep
 * runnable advances angle and reposts itself only while searching holds, so setSearching(false) or
 * detaching from the window ends the animation.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar: rings and a sweep line that turns while searching is on.
 */
public class MyRadarView extends View {
    public boolean searching;
    public float angle;
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Runnable sweep = new Runnable() {
        @Override
        public void run() {
            // 6 degrees every 40 ms gives a full turn in 60 steps, about 2.4 s; the modulo keeps
            // angle between 0 and 354.
            angle = (angle + 6) % 360;
            invalidate();
            if (searching) {
                postDelayed(this, 40);
            }
        }
    };

    public MyRadarView(Context context) {
        super(context);
        init();
    }

    public MyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.rgb(0x3d, 0x9b, 0xe9));
        sweepPaint.setStrokeWidth(4);
        sweepPaint.setColor(Color.rgb(0x3d, 0x9b, 0xe9));
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        // Removing first keeps repeated setSearching(true) calls from queuing a second runnable
        // and doubling the sweep speed.
        removeCallbacks(sweep);
        if (searching) {
            post(sweep);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(sweep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 2 px margin keeps ring strokes inside the view; a 200 by 100 px view gives centre
        // (100, 50), r 48 and rings at 16, 32 and 48.
        float r = Math.min(cx, cy) - 2;
        if (r <= 0) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3f, ringPaint);
        }
        if (searching) {
            // Angle 0 points right, and since canvas y grows downward, rising angles turn the line
            // clockwise.
            double rad = Math.toRadians(angle);
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), sweepPaint);
        }
    }
}
