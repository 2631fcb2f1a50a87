/*
 * Touches are turned into tick indexes by nearestTick, and onDraw turns indexes back into x
 * positions with tickX. Both use an inset of one pin radius at each end, so a pin at either end is
 * drawn in full. onTouchEvent picks a pin on the down event, moves only that pin, and keeps
 * leftIndex no greater than rightIndex. Each moved pin calls notifyChange, which redraws and tells
 * the listener.
 */
package com.mobile.myeye.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar of ticks 0..tickCount-1 with a left and a right pin; dragging a pin snaps it to the
 * nearest tick and reports both pin indexes (and their values as text) to the listener. The pins
 * start at the two ends. A disabled bar takes no touches.
 */
public class RangeBar extends View {
    public int tickCount = 31;
    public int leftIndex = 0;
    /**
     * This is the last tick of the default 31. If tickCount changes, this must be set to match.
     */
    public int rightIndex = 30;
    /**
     * -1 means no pin is held, 0 the left pin and 1 the right pin.
     */
    public int draggingPin = -1;
    public OnRangeBarChangeListener listener;
    public Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        super(context);
        init();
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.rgb(0x3d, 0x9b, 0xe9));
        rangePaint.setStrokeWidth(4 * density);
        pinPaint.setColor(Color.rgb(0x3d, 0x9b, 0xe9));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    public final float pinRadius() {
        // A quarter of the height with a floor of 1: at height 40 the radius is 10.
        return Math.max(1, getHeight() / 4f);
    }

    public final float tickX(int index) {
        float start = pinRadius();
        float width = getWidth() - 2 * start;
        // Worked example: width 320, height 40 and 31 ticks give an inset of 10 and a span of 300,
        // so tick 15 sits at 10 + 300 * 15 / 30 = 160.
        return start + width * index / (tickCount - 1);
    }

    public final int nearestTick(float x) {
        float start = pinRadius();
        float width = Math.max(1, getWidth() - 2 * start);
        // With the same sizes, x = 165 gives (165 - 10) / 300 * 30 = 15.5, which rounds to tick
        // 16; a touch beyond either end is clamped to 0 or 30.
        int index = Math.round((x - start) / width * (tickCount - 1));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false on the down event, so it gets no further events of that
            // gesture.
            return false;
        }
        int tick = nearestTick(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pin nearer the touch is taken, and a tie goes to the left pin.
                draggingPin = Math.abs(event.getX() - tickX(leftIndex)) <= Math.abs(event.getX() - tickX(rightIndex)) ? 0 : 1;
                if (leftIndex == rightIndex) {
                    // When both pins sit on one tick, the side of the touch decides: a touch to
                    // the left takes the left pin, anything else the right.
                    draggingPin = tick < leftIndex ? 0 : 1;
                }
                // This stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingPin != -1 && leftIndex == rightIndex) {
                    // This check is repeated during the drag so that two pins on the same tick can
                    // be pulled apart in either direction.
                    draggingPin = tick < leftIndex ? 0 : 1;
                }
                // A pin never crosses the other; a move past it is ignored and the pin stays where
                // it was.
                if (draggingPin == 0 && tick != leftIndex && tick <= rightIndex) {
                    leftIndex = tick;
                    notifyChange();
                } else if (draggingPin == 1 && tick != rightIndex && tick >= leftIndex) {
                    rightIndex = tick;
                    notifyChange();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    draggingPin = -1;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggingPin = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public final void notifyChange() {
        invalidate();
        if (listener != null) {
            // The values given as text are the index numbers themselves.
            listener.onRangeChangeListener(this, leftIndex, rightIndex, String.valueOf(leftIndex), String.valueOf(rightIndex));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(tickX(0), y, tickX(tickCount - 1), y, barPaint);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, rangePaint);
        canvas.drawCircle(tickX(leftIndex), y, pinRadius(), pinPaint);
        canvas.drawCircle(tickX(rightIndex), y, pinRadius(), pinPaint);
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }
}
