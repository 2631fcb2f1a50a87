/*
 * Counts seconds on the UI thread with a Runnable that posts itself again every second while
 * started. It draws a dot that is dimmer when stopped and, while running, an arc that grows with
 * the seconds within the current minute. startProgress and stopProgress both remove pending posts
 * before changing state; detaching removes them too, but leaves running as it was.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round record button. While started, a ring fills once a minute and getCutTimes counts the
 * whole seconds recorded so far.
 */
public class RingProgressView extends View {
    public int cutTimes;
    public boolean running;
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF ringRect = new RectF();
    public Runnable counter = new Runnable() {
        @Override
        public void run() {
            cutTimes++;
            invalidate();
            // Each tick schedules the next one, so counting goes on until removeCallbacks is
            // called.
            postDelayed(this, 1000);
        }
    };

    public RingProgressView(Context context) {
        super(context);
        init();
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.RED);
        dotPaint.setColor(Color.RED);
    }

    public void startProgress() {
        // Removing first stops a second start from adding another chain of ticks that would count
        // twice as fast.
        removeCallbacks(counter);
        cutTimes = 0;
        running = true;
        postDelayed(counter, 1000);
        invalidate();
    }

    public void stopProgress() {
        removeCallbacks(counter);
        running = false;
        cutTimes = 0;
        invalidate();
    }

    public int getCutTimes() {
        return cutTimes;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(counter);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring sits in the centred square of the view, inset by one stroke width. For a 200 x
        // 100 view, size is 100, the stroke is 10, and the ring box runs from (60, 10) to (140,
        // 90).
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        ringRect.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        dotPaint.setAlpha(running ? 255 : 160);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 5f, dotPaint);
        if (running) {
            // The sweep starts at the top (-90) and gains 6 degrees a second: at 75 seconds it is
            // 90 degrees, and it empties at each whole minute.
            canvas.drawArc(ringRect, -90, 360f * (cutTimes % 60) / 60f, false, ringPaint);
        }
    }
}
