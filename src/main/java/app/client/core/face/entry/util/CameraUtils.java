/*
 * Static helpers for the legacy android.hardware.Camera API. They choose a camera index, check
 * that it exists and that the CAMERA permission is granted, turn the display's rotation constant
 * into degrees, and pick the preview size with the most pixels. The methods share no state;
 * getCameraId returns an index that isCameraAvailable can check before a camera is opened.
 */
package app.client.core.face.entry.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraUtils {

    /**
     * The front camera, else the first camera; -1 when the phone has none.
     */
    public static int getCameraId() {
        int count = Camera.getNumberOfCameras();
        // One CameraInfo is reused and refilled for each index, so its facing field always holds
        // the camera just queried.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // Reached only when no camera faces front. With two back cameras this returns 0; with no
        // cameras it returns -1, which isCameraAvailable rejects.
        return count > 0 ? 0 : -1;
    }

    /**
     * Whether camera cameraId exists and the app may use it.
     */
    public static boolean isCameraAvailable(Context context, int cameraId) {
        // checkSelfPermission on a Context exists from API 23 on.
        return cameraId >= 0 && cameraId < Camera.getNumberOfCameras()
                && context.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The screen's rotation in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // ROTATION_0 and any unexpected value both map to 0.
                return 0;
        }
    }

    /**
     * The largest preview size the camera offers.
     */
    public static Camera.Size getBestPreviewSize(Camera camera) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Sizes are compared by pixel area, and a tie keeps the earlier size. For example,
            // 1280x720 (921600) beats 1024x768 (786432). An empty list leaves best null.
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        return best;
    }
}
