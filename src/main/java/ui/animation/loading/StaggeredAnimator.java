/*
 * Runs a wave across the bars of a RectLoadingView. attach splits the view's duration into per-bar
 * start delays and fade times, then wires two animators per bar. Each start animator raises its
 * bar from 0.1 to 1.0 after a delay proportional to its index, and when it ends it launches the
 * same bar's fade back down to 0.1. When bar 0's fade ends, start() runs again, so the wave loops
 * until cancel sets the cancelled flag. Before attach, start only clears the flag.
 */
package ui.animation.loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ui.controls.rectloadingview.RectLoadingView;

public class StaggeredAnimator implements LoadingAnimator {
    public RectLoadingView view;
    public ValueAnimator[] startAnimators;
    public ValueAnimator[] fadeAnimators;
    public long stepDuration;
    public long startDelay;
    public long[] durations;
    public float[] fractions;
    /**
     * This is true from cancel() until the next start(), and both chained end listeners check it.
     */
    public boolean cancelled;

    @Override
    public void cancel() {
        // The flag is set before cancelling because ValueAnimator.cancel() still delivers
        // onAnimationEnd. Without it, the end listeners would start the next fade or restart the
        // whole wave.
        cancelled = true;
        if (startAnimators != null) {
            for (int i = 0; i < startAnimators.length; i++) {
                if (startAnimators[i] != null) {
                    startAnimators[i].cancel();
                }
            }
        }

        if (fadeAnimators != null) {
            for (int i = 0; i < fadeAnimators.length; i++) {
                if (fadeAnimators[i] != null) {
                    fadeAnimators[i].cancel();
                }
            }
        }
    }

    @Override
    public void start() {
        cancelled = false;
        if (view != null) {
            // Every bar is reset to the 0.1 floor first, so bars still waiting out their start
            // delay show the floor and not whatever the view held.
            float[] fractions = view.getFractions();
            for (int i = 0; i < fractions.length; i++) {
                fractions[i] = 0.1F;
            }
            view.setFractions(fractions);
        }
        if (startAnimators != null) {
            for (int i = 0; i < startAnimators.length; i++) {
                if (startAnimators[i] != null) {
                    startAnimators[i].start();
                }
            }
        }
    }

    @Override
    public void attach(final RectLoadingView view) {
        this.view = view;
        fractions = view.getFractions();
        // This must run before the animators are built, because createStartAnimator and
        // createFadeAnimator read startDelay and durations.
        computeDelays(view.getDuration(), fractions.length);
        startAnimators = new ValueAnimator[fractions.length];
        fadeAnimators = new ValueAnimator[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            createStartAnimator(i, view);
            createFadeAnimator(i, view);
        }
    }

    public final void createFadeAnimator(final int index, final RectLoadingView view) {
        fadeAnimators[index] = ValueAnimator.ofFloat(1.0F, 0.1F);
        fadeAnimators[index].setDuration(durations[index]);
        fadeAnimators[index].setInterpolator(new DecelerateInterpolator());
        fadeAnimators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setFraction(index, (Float) animation.getAnimatedValue());
            }
        });
        // The first bar's fade-out ending restarts the whole cycle
        if (index == 0) {
            fadeAnimators[index].addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        StaggeredAnimator.this.start();
                    }
                }
            });
        }
    }

    public final void createStartAnimator(final int index, final RectLoadingView view) {
        startAnimators[index] = ValueAnimator.ofFloat(0.1F, 1.0F);
        // The rise time is fixed at 1000 ms whatever the view's duration is. Bar i's fade ends at
        // 1000 + startDelay*i + durations[i] = 1000 + duration - stepDuration ms, which is the
        // same for every i. So bar 0's fade ending marks the whole row finishing.
        startAnimators[index].setDuration(1000L);
        // Bar i waits startDelay * i; with a startDelay of 125, bar 3 starts rising after 375 ms.
        startAnimators[index].setStartDelay(startDelay * index);
        startAnimators[index].setInterpolator(new AccelerateInterpolator());
        startAnimators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setFraction(index, (Float) animation.getAnimatedValue());
            }
        });
        startAnimators[index].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a rise that is not cancelled hands over to the fade; a cancelled run stops
                // the chain here.
                if (fadeAnimators[index] != null && !cancelled) {
                    fadeAnimators[index].start();
                }
            }
        });
    }

    // Splits the total duration into a per-bar start offset and the remaining fade-out time of each bar
    public final void computeDelays(long duration, int count) {
        // This is integer math. With a duration of 1000 and a count of 5, stepDuration = 2000 / 8
        // = 250 and startDelay = 125, so the durations are 750, 625, 500, 375 and 250. Later bars
        // start later and fade faster. The last bar's fade comes out at about stepDuration, so the
        // durations stay positive.
        this.stepDuration = duration * 2 / (count + 3);
        this.startDelay = stepDuration / 2;
        this.durations = new long[count];
        for (int i = 0; i < durations.length; i++) {
            this.durations[i] = duration - stepDuration - startDelay * i;
        }
    }
}
