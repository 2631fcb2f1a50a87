/*
 * Adds feature extraction on top of face detection: each detector result is also fed to a
 * FeatureExtractPresenter, which reports progress and finally a template. Once the overlay has a
 * size and a face bound, a progress bar 10% larger than that bound is added and the extractor is
 * created. Because isFaceDetectEnabled returns false, processing stays set after each result until
 * onProgress clears it, so frame sampling follows the extractor's pace. onTemplateReady calls
 * stopFaceDetect, which delivers the photo to the callback and releases the camera; restartPreview
 * reopens it for another capture.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import com.xm.linke.face.FaceFeature;

import app.face.entry.detect.FeatureExtractPresenter;

import java.util.Arrays;

public class FaceFeatureExtractView extends FaceDetectView
        implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnDrawListener,
        FeatureExtractPresenter.ProgressListener {

    public FeatureExtractProgressBar progressBar;
    public FeatureExtractPresenter featureExtractor;
    /**
     * True until the progress bar and extractor have been set up, so that setup happens once.
     */
    public boolean layoutPending = true;

    public FaceFeatureExtractView(Context context) {
        super(context);
    }

    public FaceFeatureExtractView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFeatureExtractView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void restartPreview() {
        // Reopens the camera on the existing surface with the stored rotation, needed after
        // stopFaceDetect released it.
        startPreviewCamera(cameraId, cameraRotation, surfaceView.getHolder());
    }

    @Override
    public void onFeatures(int tag, FaceFeature[] result) {
        super.onFeatures(tag, result);
        // Results that arrive before layout has created the extractor are reported by the parent
        // only.
        if (featureExtractor == null) return;
        feedFeature(result);
    }

    @Override
    public void onTemplateReady(float[] template) {
        stopFaceDetect();
        Log.e("FeatureExtractComplete", Arrays.toString(template));
    }

    @Override
    public void onProgress(float p) {
        Log.e("onOnceExtractDone", "p :" + p);
        // Clearing processing here is what lets onPreviewFrame sample the next frame.
        resetProcessing();
    }

    /**
     * Runs from the parent constructor, before this class's field initializers. The progress bar
     * is added once laid out (onGlobalLayout): the hierarchy must not change while it is drawn.
     */
    @Override
    public void init() {
        super.init();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean isFaceDetectEnabled() {
        return false;
    }

    @Override
    public void onDraw() {
        // Same setup as onGlobalLayout but without unregistering; layoutPending keeps either path
        // from running it twice.
        if (layoutPending && drawView.getMeasuredHeight() > 0) {
            RectF boundRect = drawView.getFaceBoundRect();
            if (null != boundRect) {
                addProgressBar((int) ((int) boundRect.width() * 1.1f), (int) ((int) boundRect.height() * 1.1f));
                startFeatureExtract();
                layoutPending = false;
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        if (layoutPending && drawView.getMeasuredHeight() > 0) {
            RectF boundRect = drawView.getFaceBoundRect();
            if (null != boundRect) {
                // Example: a 300x400 bound gives a 330x440 bar, with each value cut to int before
                // and after scaling.
                addProgressBar((int) ((int) boundRect.width() * 1.1f), (int) ((int) boundRect.height() * 1.1f));
                startFeatureExtract();
                layoutPending = false;
                // Unregistered after the one setup so later layouts do nothing.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public final void addProgressBar(int width, int height) {
        progressBar = new FeatureExtractProgressBar(getContext());
        LayoutParams mPreParams = new LayoutParams(width, height);
        mPreParams.gravity = Gravity.CENTER;
        addView(progressBar, mPreParams);
    }

    public final void feedFeature(FaceFeature[] faceFeature) {
        // Only the first face is fed; a null or empty result is passed on as null.
        FaceFeature feature = faceFeature == null || faceFeature.length == 0 ? null : faceFeature[0];
        featureExtractor.onFaceFeature(feature);
    }

    public final void startFeatureExtract() {
        // The progress bar is handed to the presenter, and this view becomes its callback for
        // onProgress and onTemplateReady.
        featureExtractor = new FeatureExtractPresenter(context, progressBar);
        featureExtractor.setCallback(this);
    }

    public void stopFeatureExtract() {
        // Resets the extractor for a new capture; startFeatureExtract must have run first.
        featureExtractor.reset();
    }

}
