/*
 * Receiver of numbered bitmap frames; FaceDetectPresenter implements it to run detection per
 * frame.
 */
package app.face.entry.detect;

import android.graphics.Bitmap;

public interface FrameSink {
    void onFrame(int index, Bitmap bitmap);
}
