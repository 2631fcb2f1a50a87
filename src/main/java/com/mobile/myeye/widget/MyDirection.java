/*
 * Draws four filled triangles that point outward from the view's centre, one for each quarter
 * turn, in the colour of arrowPaint. setDisablePTZ stores the flag, disables the view and fades it
 * to 40 % opacity.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Direction pad: four arrows round a centre. With PTZ disabled it is drawn faded and takes no
 * touches.
 */
public class MyDirection extends View {
    public boolean ptzDisabled;
    public Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyDirection(Context context) {
        super(context);
        arrowPaint.setColor(Color.WHITE);
    }

    public MyDirection(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowPaint.setColor(Color.WHITE);
    }

    public void setDisablePTZ(boolean disable) {
        ptzDisabled = disable;
        setEnabled(!disable);
        setAlpha(disable ? 0.4f : 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // r is half the shorter side, so the arrow tips reach the nearest edges; a view that has
        // not been laid out yet has r of 0 and draws nothing.
        float r = Math.min(cx, cy);
        if (r <= 0) {
            return;
        }
        // a sets both the depth of each arrow and half its base; for a 200 x 200 view, r is 100,
        // so each arrow is 50 wide and 25 deep.
        float a = r / 4f;
        for (int i = 0; i < 4; i++) {
            canvas.save();
            // The single upward path is rotated by 0, 90, 180 and 270 degrees about the centre to
            // give up, right, down and left; save/restore undoes each rotation so they do not add
            // up from pass to pass.
            canvas.rotate(90 * i, cx, cy);
            Path arrow = new Path();
            arrow.moveTo(cx, cy - r);
            arrow.lineTo(cx - a, cy - r + a);
            arrow.lineTo(cx + a, cy - r + a);
            arrow.close();
            canvas.drawPath(arrow, arrowPaint);
            canvas.restore();
        }
    }
}
