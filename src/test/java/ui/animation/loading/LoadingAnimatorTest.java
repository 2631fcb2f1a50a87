/*
 * Checks, under Robolectric, how two loading animators set the bar fractions of a RectLoadingView,
 * a field JUnit builds afresh for each test. Each test attaches an animator, steps chosen bar
 * animators, and compares the fractions read back with expected heights and bounds.
 */
package ui.animation.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ui.controls.rectloadingview.RectLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The animators are stepped by hand (setCurrentPlayTime, end), since Robolectric caps endless
 * repeats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingAnimatorTest {

    private final RectLoadingView view = new RectLoadingView(RuntimeEnvironment.getApplication());

    @Test
    public void staggeredBarsRiseInTurnFallAndStartOverUntilCancelled() {
        StaggeredAnimator animator = new StaggeredAnimator();
        animator.attach(view);
        animator.start();
        // Only bars 1 to 4 are checked: each rests at exactly 0.1 right after start, and its start
        // delay is larger than the previous bar's.
        for (int i = 1; i < 5; i++) {
            assertEquals(0.1F, view.getFractions()[i], 0F);
            assertTrue(animator.startAnimators[i].getStartDelay() > animator.startAnimators[i - 1].getStartDelay());
        }
        animator.startAnimators[1].setCurrentPlayTime(1000);
        assertEquals(1.0F, view.getFractions()[1], 0.001F);
        // a bar that has risen falls back
        animator.startAnimators[1].end();
        assertTrue(animator.fadeAnimators[1].isStarted());
        animator.fadeAnimators[1].setCurrentPlayTime(animator.durations[1]);
        assertEquals(0.1F, view.getFractions()[1], 0.001F);
        // when the first bar has fallen, all start over
        view.setFraction(3, 0.7F);
        animator.fadeAnimators[0].end();
        assertEquals(0.1F, view.getFractions()[3], 0F);
        // After cancel, ending bar 0's fade again must leave the hand-set 0.7 on bar 3 and start
        // no new rise for bar 4.
        animator.cancel();
        view.setFraction(3, 0.7F);
        animator.fadeAnimators[0].end();
        assertEquals(0.7F, view.getFractions()[3], 0F);
        assertFalse(animator.startAnimators[4].isStarted());
    }

    @Test
    public void randomBarsSwingBetweenTheirOwnBounds() {
        RandomAnimator animator = new RandomAnimator();
        animator.attach(view);
        for (int i = 0; i < 5; i++) {
            // Each duration must lie in 700 to 1300 ms; play time 0 gives the low bound, in [0.1,
            // 0.3), and the full duration gives the high bound, in [0.8, 1.0).
            long duration = animator.animators[i].getDuration();
            assertTrue(duration >= 700 && duration <= 1300);
            animator.animators[i].setCurrentPlayTime(0);
            float low = view.getFractions()[i];
            animator.animators[i].setCurrentPlayTime(duration);
            float high = view.getFractions()[i];
            assertTrue(low >= 0.1F && low < 0.3F && high >= 0.8F && high < 1.0F);
        }
    }
}
