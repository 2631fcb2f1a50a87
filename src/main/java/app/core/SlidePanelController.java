/*
 * Slides a set of registered views off the screen edge given by each view's direction tag, and
 * back again. slide and slideViews build one translation animator per view and start them
 * together. The shared hidden flag decides which views get animators, and the animators' listeners
 * update it, but only while enabled is true. toggle flips between shown and hidden. While autoHide
 * is on, toggle also schedules a slide-out 3000 ms later through autoHideHandler, restarting that
 * delay on each call.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SlidePanelController {
    /**
     * The HashSet keeps each view once; adding the same view again only replaces its direction
     * tag.
     */
    public Set<View> views = new HashSet<>();
    public Activity activity;

    public boolean autoHide = true;

    public boolean hidden = false;

    /**
     * Defaults to false; while false, animations still run but change neither visibility nor the
     * hidden flag.
     */
    public boolean enabled;

    public SlidePanelController(Activity activity) {
        this.activity = activity;
    }

    public void addView(View view, int direction) {
        // Stored boxed so slideViews can unbox it with (int) v.getTag(); views must be added
        // through this method.
        view.setTag(Integer.valueOf(direction));
        views.add(view);
    }

    /**
     * Bound to the looper of the constructing thread; any message, whatever its what value, slides
     * the views out.
     */
    public Handler autoHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            slide(true);
        }
    };

    // direction: 0 left, 1 right, 2 top, 3 bottom
    public final ObjectAnimator createSlideAnimator(final View view, int direction, boolean isSlideOut, long duration) {

        // Returns null when the panel is already in the requested state, so a slide-out while
        // hidden or a slide-in while shown animates nothing.
        if ((isSlideOut && hidden) || (!isSlideOut && !hidden)) {
            return null;
        }

        ObjectAnimator anim = null;

        view.clearAnimation();
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int[] location = new int[2];
        int offset = 0;
        // The screen position includes any current translation, so the offset is measured from
        // where the view is now.
        view.getLocationOnScreen(location);
        boolean isYDirection = false;
        switch (direction) {
            case 0: {
                // Moves the right edge to x 0: a 200 px wide view at x 40 gets offset -240.
                offset = -(view.getWidth() + location[0]);
                break;
            }
            case 1:
                // Moves the left edge to the screen width: at x 900 on a 1080 px screen the offset
                // is 180.
                offset = metrics.widthPixels - location[0];
                break;
            case 2:
                isYDirection = true;
                offset = -(view.getHeight() + location[1]);
                break;
            case 3:
                isYDirection = true;
                offset = metrics.heightPixels - location[1];
                break;
            default:
                return null;
        }

        if (isYDirection) {
            // Sliding in always animates back to translation 0, whatever the offset.
            anim = ObjectAnimator.ofFloat(view, "translationY", isSlideOut ? offset : 0);
        } else {
            anim = ObjectAnimator.ofFloat(view, "translationX", isSlideOut ? offset : 0);
        }

        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        if (isSlideOut) {
            // Hiding takes effect when the slide-out ends and showing when the slide-in starts, so
            // a view stays visible throughout either animation.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (enabled) {
                        view.setVisibility(View.INVISIBLE);
                        hidden = true;
                    }
                }
            });
        } else {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (enabled) {
                        view.setVisibility(View.VISIBLE);
                        hidden = false;
                    }
                }
            });
        }

        return anim;
    }

    public void slide(boolean isSlideOut) {
        // Uses a fixed 150 ms duration.
        slideViews(isSlideOut, 150);
    }

    public void slideViews(boolean isSlideOut, long duration) {
        if (duration > 0) {
            AnimatorSet animSet = new AnimatorSet();
            List<Animator> anims = new ArrayList<Animator>();
            ObjectAnimator anim = null;
            for (View v : views) {
                // Views already in the requested state yield null and are left out.
                anim = createSlideAnimator(v, (int) v.getTag(), isSlideOut, duration);
                if (anim != null) {
                    anims.add(anim);
                }
            }

            // A single animator starts on its own; several are joined with with() so all start at
            // once.
            if (anims.size() == 1) {
                anims.get(0).start();
            } else if (anims.size() > 1) {
                AnimatorSet.Builder builder = null;
                builder = animSet.play(anims.get(0));
                for (int i = 1; i < anims.size(); i++) {
                    builder = builder.with(anims.get(i));
                }
                animSet.start();
            }
        }else {
            for (View v:views) {
                v.setVisibility(isSlideOut?View.INVISIBLE:View.VISIBLE);
            }
            hidden = isSlideOut;
        }
    }

    /**
     * Clears translation only; visibility and hidden are left unchanged.
     */
    public void resetViews() {
        for (View v: views) {
            v.clearAnimation();
            v.setTranslationX(0);
            v.setTranslationY(0);
        }
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        if(!this.autoHide) {
            // Removing pending messages first leaves at most one scheduled hide.
            autoHideHandler.removeCallbacksAndMessages(null);
        } else {
            autoHideHandler.removeCallbacksAndMessages(null);
            autoHideHandler.sendEmptyMessageDelayed(1,3000);
        }
    }

    public void toggle() {
        // Slides out when shown and in when hidden; the later auto-hide slide(true) does nothing
        // if hidden is already true, since each createSlideAnimator call then returns null.
        slide(!hidden);

        if (autoHide) {
            autoHideHandler.removeCallbacksAndMessages(null);
            autoHideHandler.sendEmptyMessageDelayed(1,3000);
        }
    }
}
