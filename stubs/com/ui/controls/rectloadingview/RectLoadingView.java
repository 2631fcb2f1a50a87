// Stand-in for the vendor SDK's view library (com.ui.controls.rectloadingview): a row of bars whose heights animators set.
package com.ui.controls.rectloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Each fraction (0..1) is one bar's share of the height. Five bars, 1000 ms per cycle.
 */
public class RectLoadingView extends View {

    private final Paint barPaint = new Paint();
    private float[] fractions = new float[]{0.1F, 0.1F, 0.1F, 0.1F, 0.1F};
    private long duration = 1000L;

    public RectLoadingView(Context context) {
        this(context, null);
    }

    public RectLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
    }

    /** The array itself, not a copy. */
    public float[] getFractions() {
        return fractions;
    }

    public void setFractions(float[] fractions) {
        this.fractions = fractions;
        invalidate();
    }

    public void setFraction(int index, float fraction) {
        fractions[index] = fraction;
        invalidate();
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fractions.length == 0) {
            return;
        }
        // Bars and gaps share the width equally.
        float slot = (float) getWidth() / (fractions.length * 2 - 1);
        for (int i = 0; i < fractions.length; i++) {
            float barHeight = getHeight() * fractions[i];
            float top = (getHeight() - barHeight) / 2f;
            canvas.drawRect(i * 2 * slot, top, i * 2 * slot + slot, top + barHeight, barPaint);
        }
    }
}
