/*
 * Turns a stream of detected face features into enrolment progress and a feature template.
 * onFaceFeature keeps the l array of the first feature whose a is 0 as the template and scores
 * later ones against it; each accepted feature adds 100 to progress, shown on the bar by a 500 ms
 * animation. When the animation ends the new total goes to the ProgressListener, and once it
 * reaches 100 the template is handed over too. Rejected or missing features add nothing and report
 * the current total.
 */
package app.face.entry.detect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;

import com.mobile.myeye.setting.faceentry.widget.FeatureExtractProgressBar;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;

public class FeatureExtractPresenter {
    /**
     * The same array as the accepted feature's l is kept, not a copy; reset leaves it in place.
     */
    public float[] featureTemplate;
    public ProgressListener callback;
    public boolean needsRematch;
    /**
     * Committed total, raised only when an animation ends; meanwhile the bar shows this value plus
     * the animated part of the step.
     */
    public float progress = 0;
    public FeatureExtractProgressBar progressBar;

    public FeatureExtractPresenter(Context context, FeatureExtractProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public final void updateProgress(float offset) {
        Log.e("jdoe", "progress:" + offset);
        // A zero step reports the current total at once without animating.
        if (offset == 0) {
            dispatchProgress(progress);
        } else {
            animateProgress(offset);
        }
    }

    public final void animateProgress(final float step) {
        // Only the step is animated, from 0 to step, and added to progress: with progress 0 and
        // step 100 the bar moves from 0 to 100 over 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, step);//参数可以直接为起始值、终结值对幅度进行控制
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float stepAnimateValue = (float) animation.getAnimatedValue();
                progressBar.setProgress(progress + stepAnimateValue);
            }
        });
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end progress 0 plus step 100 gives 100, which is reported and also
                // triggers the template.
                progress += step;
                dispatchProgress(progress);
                // Any total of 100 or more dispatches the template, so a second accepted feature,
                // reaching 200, dispatches it again.
                if (progress >= 100) {
                    dispatchTemplate();
                }
            }
        });
    }

    public void reset() {
        // Nothing is cleared when progressBar is null.
        if (progressBar != null) {
            progress = 0;
            progressBar.reset();
        }
    }

    public final void dispatchTemplate() {
        if (callback != null) {
            callback.onTemplateReady(featureTemplate);
        }
    }

    public final void dispatchProgress(float progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    public void setCallback(ProgressListener listener) {
        this.callback = listener;
    }

    public void onFaceFeature(FaceFeature feature) {
        // Starts at 100 and is set to 0 by each rejecting branch below.
        float incrementProgress = 100f;
        if (feature != null) {
            if (feature.a == 0) {
                if (featureTemplate == null) {
                    featureTemplate = feature.l;
                } else {
                    // A similarity below 0.6 against the template is rejected and adds nothing.
                    float sim = FaceDetector.faceSimilarityScore(featureTemplate, feature.l);
                    if (sim < 0.6F) {
                        onMismatch();
                        incrementProgress = 0f;
                    } else if (needsRematch) {
                        onRematch();
                    }
                }
            } else {
                // Any a other than 0 adds nothing; -4 also calls onMismatch.
                if (feature.a == -4) {
                    onMismatch();
                }
                incrementProgress = 0f;
            }
        } else {
            incrementProgress = 0f;
        }
        updateProgress(incrementProgress);
    }

    public final void onMismatch() {
    }

    public final void onRematch() {
    }

    public interface ProgressListener {
        void onTemplateReady(float[] featureTemplate);
        void onProgress(float progress);
    }
}
