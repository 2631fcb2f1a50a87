/*
 * Animates each bar of a RectLoadingView independently. attach builds one endlessly reversing
 * ValueAnimator per view fraction, each with random bounds and a random speed. start and cancel
 * then sweep that array. Calling start or cancel before attach does nothing, because the array is
 * still null.
 */
package ui.animation.loading;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.ui.controls.rectloadingview.RectLoadingView;

public class RandomAnimator implements LoadingAnimator {
    public ValueAnimator[] animators;

    @Override
    public void cancel() {
        if (animators != null) {
            for (int i = 0; i < animators.length; i++) {
                if (animators[i] != null) {
                    animators[i].cancel();
                }
            }
        }
    }

    @Override
    public void start() {
        if (animators != null) {
            for (int i = 0; i < animators.length; i++) {
                if (animators[i] != null) {
                    animators[i].start();
                }
            }
        }
    }

    @Override
    public void attach(final RectLoadingView view) {
        animators = new ValueAnimator[view.getFractions().length];
        for (int i = 0; i < animators.length; i++) {
            // The low end falls in [0.1, 0.3) and the high end in [0.8, 1.0), so each bar swings
            // between its own random limits.
            float startFraction = (float) (Math.random() * 0.2 + 0.1);
            float endFraction = (float) (Math.random() * 0.2 + 0.8);
            animators[i] = ValueAnimator.ofFloat(startFraction, endFraction);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            animators[i].setRepeatMode(ValueAnimator.REVERSE);
            // The view duration is scaled by a factor in [0.7, 1.3) and truncated to long. With
            // 1000 ms a bar takes 700–1299 ms per sweep, so the bars drift out of step with one
            // another.
            animators[i].setDuration((long) (view.getDuration() * (Math.random() * 0.6 + 0.7)));
            animators[i].setInterpolator(new LinearInterpolator());
            // This final copy lets the listener update the bar it was created for, not the loop's
            // last index.
            final int index = i;
            animators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setFraction(index, (Float) animation.getAnimatedValue());
                }
            });
        }
    }
}
