// Stand-in for the vendor SDK's view library (com.ui.controls): its square progress bar, an image with a
// progress line round its edge, and the bar's listener.
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.core.util.PercentStyle;

/**
 * An image with a progress line running round its edge, clockwise from the top-left corner.
 * showProgress hides or shows the line; setOpacity dims the image while the line is shown.
 * With clearOnHundred the line disappears at 100.
 */
public class SquareProgressBar extends FrameLayout {

    public interface ProgressListener {
        void onStateChanged(boolean isSuccess);

        void onVisibilityChanged(boolean visible);
    }

    public ImageView imageView;
    public double progress;
    public int strokeWidth = 10;
    public int color = Color.GREEN;
    public boolean clearOnHundred;
    public boolean opacity;
    public boolean progressShown = true;
    public PercentStyle percentStyle;
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SquareProgressBar(Context context) {
        super(context);
        init(context);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /** Width of the progress line in dp. */
    public void setWidth(int width) {
        strokeWidth = (int) (width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void setColor(String colorText) {
        color = Color.parseColor(colorText);
        invalidate();
    }

    public void setClearOnHundred(boolean clearOnHundred) {
        this.clearOnHundred = clearOnHundred;
    }

    public void setOpacity(boolean opacity) {
        this.opacity = opacity;
        updateImageAlpha();
    }

    public void showProgress(boolean show) {
        progressShown = show;
        updateImageAlpha();
        invalidate();
    }

    public void setPercentStyle(PercentStyle style) {
        percentStyle = style;
        invalidate();
    }

    /** Progress from 0 to 100. */
    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public final void updateImageAlpha() {
        imageView.setAlpha(opacity && progressShown ? 0.5f : 1f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!progressShown || (clearOnHundred && progress >= 100)) {
            return;
        }
        float half = strokeWidth / 2f;
        Path outline = new Path();
        outline.moveTo(half, half);
        outline.lineTo(getWidth() - half, half);
        outline.lineTo(getWidth() - half, getHeight() - half);
        outline.lineTo(half, getHeight() - half);
        outline.close();
        PathMeasure measure = new PathMeasure(outline, false);
        Path done = new Path();
        measure.getSegment(0, (float) (measure.getLength() * progress / 100), done, true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(color);
        canvas.drawPath(done, linePaint);
        if (percentStyle != null) {
            textPaint.setTextSize(getHeight() / 4f);
            canvas.drawText((int) progress + "%", getWidth() / 2f,
                    getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
