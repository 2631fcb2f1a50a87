/*
 * The countdown runs on a main-thread Handler: startCountDown reports the starting value at once
 * and queues tick, which decrements and either reports and re-queues itself a second later or, at
 * zero, clears counting and reports the finish. counting records whether a countdown is running,
 * so stopCountDown reports onIdle only when it actually stopped one.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import app.player.listener.CountDownListener;

/**
 * Button that counts down whole seconds: startCountDown(n) reports n, n-1 ... 1 seconds left to
 * the listener, one a second, then onCountdownFinished. stopCountDown ends a running countdown early
 * and reports onIdle.
 */
public class CountDownView extends Button {
    public CountDownListener countDownListener;
    public int secondsLeft;
    public boolean counting;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With startCountDown(3): 3 is reported at start, 2 after 1 s, 1 after 2 s and the
            // finish after 3 s. A start value of 0 or less reports that value and finishes after 1
            // s.
            secondsLeft--;
            if (secondsLeft > 0) {
                if (countDownListener != null) {
                    countDownListener.onCountdownTick(secondsLeft);
                }
                handler.postDelayed(this, 1000);
            } else {
                counting = false;
                if (countDownListener != null) {
                    countDownListener.onCountdownFinished();
                }
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXMCountDownListener(CountDownListener listener) {
        countDownListener = listener;
    }

    public void startCountDown(int seconds) {
        // Cancelling a pending tick first lets a restart replace the old countdown instead of
        // running two at once.
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        counting = true;
        if (countDownListener != null) {
            countDownListener.onCountdownTick(secondsLeft);
        }
        handler.postDelayed(tick, 1000);
    }

    public void stopCountDown() {
        handler.removeCallbacks(tick);
        if (counting) {
            counting = false;
            if (countDownListener != null) {
                countDownListener.onIdle();
            }
        }
    }
}
