/*
 * Display side of face detection: it receives progress text, errors and feature arrays per frame
 * index, and supplies its preview size and detect bound.
 */
package app.face.entry.detect;

import android.graphics.RectF;

import com.xm.linke.face.FaceFeature;

public interface DetectView {
    void onMessage(int index, CharSequence message);
    void onError(String s);

    void onFeatures(int index, FaceFeature[] result);
    int getPreviewWidth();
    int getPreviewHeight();
    RectF getFaceDetectBoundRectF();
}
