/*
 * Runs face detection on each bitmap frame it receives as a FrameSink and reports to a DetectView.
 * onFrame extracts ARGB pixels and calls detectFaces, which runs the detector on an io thread and
 * emits progress strings followed by one FaceFeature array, delivered on the main thread. When the
 * first feature's a is 0, coordinates are scaled by previewScale and then mapped into the view's
 * detect bound before delivery. The frame index travels with every message so the view can tie
 * each result to its frame.
 */
package app.face.entry.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import app.core.util.BitmapUtils;
import app.player.util.FileUtils;

import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public class FaceDetectPresenter implements FrameSink {

    /**
     * Holds the subscription of the latest detectFaces call; each call replaces it.
     */
    public Disposable disposable;
    /**
     * Factor applyScale multiplies detector coordinates by; 1 and 0 both leave them unchanged.
     */
    public float previewScale = 1;
    public DetectView view;
    /**
     * Cache directory passed to each FaceDetector call.
     */
    public String cachePath;


    public FaceDetectPresenter(Context context, DetectView view) {
        this.view = view;
        this.cachePath = FileUtils.getCacheDir(context);
    }

    @Override
    public void onFrame(int index, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        System.currentTimeMillis();
        System.currentTimeMillis();
        long start3 = System.currentTimeMillis();
        // Pixel extraction is timed and the time is sent to the view as a message before detection
        // starts.
        int[] pixels = BitmapUtils.getArgb(bitmap);
        String report = " get raw argb data done,consume " + (System.currentTimeMillis() - start3) + " ms\n";
        reportMessage(index, report);
        System.currentTimeMillis();
        detectFaces(index, pixels, width, height);
    }

    public void detectFaces(int index, int[] pixels, int width, int height) {
        // Null or empty pixels produce an error instead of a detector run, and no feature array is
        // delivered for that index.
        if (pixels == null || pixels.length == 0) {
            notifyError("raw data is empty");
            return;
        }

        disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                emitter.onNext(" start face detect ... \n");
                FaceFeature[] features = null;
                long detectStart = System.currentTimeMillis();
                try {
                    // getfeat runs only when faceDetect returns a non-negative value; an exception
                    // from either call leaves features null.
                    if (FaceDetector.faceDetect(pixels, width, height, cachePath) >= 0) {
                        features = FaceDetector.getfeat(pixels, width, height, cachePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                long detectEnd = System.currentTimeMillis();
                Log.e("face detect p", Arrays.toString(features));
                long detectCost = detectEnd - detectStart;
                emitter.onNext(" face detect done ,consume " + detectCost + " ms\n");

                // A null result becomes an empty array, so the view receives an array rather than
                // null.
                if (features == null) {
                    features = new FaceFeature[0];
                } else if (features[0].a == 0) {
                    long reviseStart = System.currentTimeMillis();
                    scaleFeatures(features);
                    // The size is scaled to match the already scaled rects. For example, 640x480
                    // at 0.5 gives 320x240, and 0 leaves it unchanged as in applyScale.
                    float scale = previewScale == 0 ? 1 : previewScale;
                    int scaledWidth = (int) (width * scale);
                    int scaledHeight = (int) (height * scale);
                    reviseFeatureRects(features, scaledWidth, scaledHeight);
                    long reviseEnd = System.currentTimeMillis();
                    long reviseCost = reviseEnd - reviseStart;
                    emitter.onNext(" face detect done ,revise FaceFeature " + reviseCost + " ms\n");
                }
                // The array is emitted after all progress strings for the frame, so onFeatures
                // comes last.
                emitter.onNext(features);
                emitter.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        // Emissions are told apart by type: strings go to onMessage, arrays to
                        // onFeatures.
                        if (result instanceof String) { //return message progressively for update display
                            reportMessage(index,(CharSequence) result);
                        } else if (result instanceof FaceFeature[]) {//return fully detect result
                            notifyFeatures(index,(FaceFeature[]) result);
                        }
                    }
                });
    }


    /**
     * Delivery is skipped when no view is set.
     */
    public final void notifyFeatures(int index, FaceFeature[] features) {
        if (view != null) {
            view.onFeatures(index,features);
        }
    }

    public final void notifyError(String error) {
        if (view != null) {
            view.onError(error);
        }
    }

    /*把人脸框缩放到我们传入的图像的尺寸大小*/
    public final void scaleFeatures(FaceFeature[] features) {
        applyScale(features, previewScale);
    }

    /**
     * Scales each rect and both point arrays in place.
     */
    public final void applyScale(FaceFeature[] features, float scale) {
        if (scale == 1 || scale == 0) return;
        for (FaceFeature feature : features) {
            RectF faceRect = feature.i;
            faceRect.left *= scale;
            faceRect.top *= scale;
            faceRect.right *= scale;
            faceRect.bottom *= scale;

            Point[] leftEyePoints = feature.j;
            for (Point eye : leftEyePoints) {
                // Point coordinates are ints, so compound assignment truncates: x 101 at scale 0.5
                // becomes 50.
                eye.x *= scale;
                eye.y *= scale;
            }
            Point[] rightEyePoints = feature.k;
            for (Point eye : rightEyePoints) {
                eye.x *= scale;
                eye.y *= scale;
            }
        }

    }

    /**
     * Moves rects into the view's detect bound: position and size are scaled by bound/bitmap and
     * the bound's left/top added. For example, with a 200x200 bound at (50,100), a 400x400
     * bitmap and rect (40,40,140,120), the result is (70,120,120,160).
     */
    public final void reviseFeatureRects(FaceFeature[] features, int faceBmpWidth, int faceBmpHeight) {
        view.getPreviewWidth();
        view.getPreviewHeight();
        RectF faceDetectBound = view.getFaceDetectBoundRectF();
        // Without a detect bound the rects stay in scaled-image coordinates.
        if (faceDetectBound == null) return;
        float revisePreviewWidth = faceDetectBound.width();
        float revisePreviewHeight = faceDetectBound.height();
        float scaleX = revisePreviewWidth / faceBmpWidth;
        float scaleY = revisePreviewHeight / faceBmpHeight;
        Log.e("face detect", "before revise " + features[0].i.toString());
        for (FaceFeature feature : features) {
            // Width and height are read before left and top are overwritten, because right and
            // bottom are rebuilt from the new left and top plus these sizes.
            float cutWidth = feature.i.width() * scaleX;
            float cutHeight = feature.i.height() * scaleY;

            Log.e("face detect", "revising " + cutWidth + " * " + cutHeight);

            RectF faceRect = feature.i;
            faceRect.left = faceDetectBound.left + faceRect.left * scaleX;
            faceRect.top = faceDetectBound.top + faceRect.top * scaleY;
            faceRect.right = faceRect.left + cutWidth;
            faceRect.bottom = faceRect.top + cutHeight;
        }
        Log.e("face detect", "after revise " + features[0].i.toString());
    }


    /**
     * Passes progress text straight to the view on the calling thread.
     */
    public final void reportMessage(int index, CharSequence message) {
        view.onMessage(index,message);
    }
}
