/*
 * Draws grid lines over its content and turns double taps into cell selection; a selectedCell of
 * -1 means no cell is selected. setWndCount drops any selection. onDraw and isSingleWnd both read
 * selectedCell, so the lines disappear while a cell is selected. onTouchEvent hands every event to
 * the gesture detector and claims it.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Grid laid over a stream that the device composes of several channels (wndCount cells, n x n).
 * A double tap on a cell selects it: the listener gets onSplitChange(true, cell). With a cell
 * selected and double-click-back on, a double tap goes back to the grid: onSplitChange(false,
 * cell).
 */
public class SplitRelativeLayout extends RelativeLayout {
    public int wndCount = 1;
    public boolean dssMixed;
    /**
     * -1 while the grid is shown; 0 or more is the index of the selected cell.
     */
    public int selectedCell = -1;
    public boolean doubleClickBack = true;
    public OnSimpleGestureListener gestureListener;
    public GestureDetector gestureDetector;
    public Paint gridPaint = new Paint();

    public SplitRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public SplitRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // A layout skips onDraw unless told otherwise; this turns drawing on so the grid lines
        // appear.
        setWillNotDraw(false);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the second tap of a double
                // tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (selectedCell >= 0) {
                    // With double-click-back off, a selected cell stays selected and no callback
                    // is sent.
                    if (doubleClickBack) {
                        int cell = selectedCell;
                        selectedCell = -1;
                        invalidate();
                        if (gestureListener != null) {
                            gestureListener.onSplitChange(false, cell);
                        }
                    }
                } else if (wndCount > 1) {
                    selectedCell = cellAt(e.getX(), e.getY());
                    invalidate();
                    if (gestureListener != null) {
                        gestureListener.onSplitChange(true, selectedCell);
                    }
                }
                return true;
            }
        });
    }

    public final int columns() {
        return Math.max(1, (int) Math.ceil(Math.sqrt(wndCount)));
    }

    public final int cellAt(float x, float y) {
        int n = columns();
        int col = Math.min(n - 1, (int) (x * n / Math.max(1, getWidth())));
        int row = Math.min(n - 1, (int) (y * n / Math.max(1, getHeight())));
        // The last row may be short: with wndCount 3 and n = 2, a tap at the bottom right maps to
        // 3, which min turns into 2.
        return Math.min(wndCount - 1, row * n + col);
    }

    /** Sets the number of cells the device shows; any selection is dropped. */
    public void setWndCount(int count, boolean dssMixed) {
        wndCount = Math.max(1, count);
        this.dssMixed = dssMixed;
        selectedCell = -1;
        invalidate();
    }

    /** True when one window fills the stream: a single cell, or a selected one. */
    public boolean isSingleWnd() {
        return wndCount <= 1 || selectedCell >= 0;
    }

    public void setDoubleClickBack(boolean enabled) {
        doubleClickBack = enabled;
    }

    public void setSimpleGestureLs(OnSimpleGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming here, which the detector needs in
        // order to see taps.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSingleWnd()) {
            return;
        }
        int n = columns();
        // Draws n - 1 lines each way, splitting the view into n equal parts; with 3 columns on a
        // 900-wide view, the vertical lines fall at 300 and 600. The grid is always full n x n,
        // even when wndCount is not a square.
        for (int i = 1; i < n; i++) {
            float x = getWidth() * i / (float) n;
            float y = getHeight() * i / (float) n;
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
    }

    public interface OnSimpleGestureListener {
        void onSplitChange(boolean isSelected, int selectedChannel);
    }
}
