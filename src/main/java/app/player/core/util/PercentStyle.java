package app.player.core.util;

import android.graphics.Paint;

/**
 * How a progress bar shows its percentage text.
 */
public class PercentStyle {
    public Paint.Align align;
    public float textSize;
    public boolean percentSign;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }
}
