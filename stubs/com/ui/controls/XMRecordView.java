// Stand-in for the vendor SDK's view library (com.ui.controls): one cell of the record time line (marks and a time label).
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * data holds rows of slots; a non-zero slot is drawn as a mark, the slots spread evenly over the
 * width. Nothing is drawn while show is false.
 */
public class XMRecordView extends View {

    private final Paint markPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int timeUnit;
    private char[][] data;
    private String showTime;
    private boolean show;
    private boolean lastTime;

    public XMRecordView(Context context) {
        this(context, null);
    }

    public XMRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public void setData(char[][] data) {
        this.data = data;
        invalidate();
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
        invalidate();
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    public void setLastTime(boolean lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!show) {
            return;
        }
        float textHeight = textPaint.descent() - textPaint.ascent();
        float barBottom = getHeight() - textHeight;
        if (data != null) {
            int slots = 0;
            for (char[] row : data) {
                slots += row == null ? 0 : row.length;
            }
            if (slots > 0) {
                float slotWidth = (float) getWidth() / slots;
                int n = 0;
                for (char[] row : data) {
                    if (row == null) {
                        continue;
                    }
                    for (char c : row) {
                        if (c != 0) {
                            canvas.drawRect(n * slotWidth, 0, (n + 1) * slotWidth, barBottom, markPaint);
                        }
                        n++;
                    }
                }
            }
        }
        if (showTime != null) {
            canvas.drawText(showTime, 0, getHeight() - textPaint.descent(), textPaint);
        }
    }
}
