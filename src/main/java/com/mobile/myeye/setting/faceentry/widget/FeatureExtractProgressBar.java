/*
 * setProgress clamps the value and asks for a redraw. onDraw then draws the grey full ring and a
 * green arc over it whose sweep is proportional to progress.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring round the face frame that fills as the face template is built, from 0 to 100.
 */
public class FeatureExtractProgressBar extends View {
    public float progress;
    public Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF ringRect = new RectF();

    public FeatureExtractProgressBar(Context context) {
        super(context);
        init();
    }

    public FeatureExtractProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        // The stroke is 6 dp, and both paints use the same width so the arc covers the track
        // exactly.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.GREEN);
    }

    public void setProgress(float progress) {
        // Values outside 0..100 are clamped, so the arc never sweeps more than a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke width so the stroke is not cut off at the view's
        // edges.
        ringRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(ringRect, trackPaint);
        // The arc starts at the top (-90 degrees) and runs clockwise; progress 25 sweeps 360 * 25
        // / 100 = 90 degrees.
        canvas.drawArc(ringRect, -90, 360 * progress / 100, false, progressPaint);
    }
}
