package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Layer over the camera preview: darkens it outside the face frame, a centred square of two
 * thirds of the shorter side, which is the area a face must fill. getFaceBoundRect gives that
 * frame once the view has a size; setFaceBoundRect replaces it (null removes it).
 */
public class SurfaceDrawView extends View {
    public RectF faceBoundRect;
    public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SurfaceDrawView(Context context) {
        super(context);
        init();
    }

    public SurfaceDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public RectF getFaceBoundRect() {
        return faceBoundRect;
    }

    public void setFaceBoundRect(RectF rect) {
        faceBoundRect = rect;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 2f / 3f;
        faceBoundRect = new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (faceBoundRect == null) {
            return;
        }
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addOval(faceBoundRect, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawOval(faceBoundRect, framePaint);
    }
}
