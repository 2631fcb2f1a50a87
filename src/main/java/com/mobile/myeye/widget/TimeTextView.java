/*
 * Holds a device time together with the elapsed-realtime stamp taken when it was set. Each second
 * it shows that time plus the time passed since, so the text follows the device's clock rather
 * than the phone's. The tick chain stops on detach and starts again on attach while ticking is
 * set.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a device clock: the time given by setDevSysTime, advanced once a second after startTick.
 */
public class TimeTextView extends TextView {
    public long devSysTime;
    public long setAtElapsed;
    public boolean ticking;
    /**
     * Formats in the default locale and the default time zone.
     */
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Elapsed realtime keeps counting regardless of changes to the phone's clock; set to
            // T, the text shows T + 5000 ms five seconds later.
            setText(format.format(new Date(devSysTime + SystemClock.elapsedRealtime() - setAtElapsed)));
            postDelayed(this, 1000);
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The device time in milliseconds, as of now. */
    public void setDevSysTime(long time) {
        devSysTime = time;
        setAtElapsed = SystemClock.elapsedRealtime();
    }

    public void startTick() {
        // Removing first keeps repeated starts from running two chains of ticks.
        removeCallbacks(tick);
        ticking = true;
        post(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ticking) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
