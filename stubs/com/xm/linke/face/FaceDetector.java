// Stand-in for the vendor SDK's native face detector (com.xm.linke.face): no face model, a plain rule instead.
// A frame holds a face when some of its pixels stand out from the colour of its top-left corner; the face is
// the box round those pixels, and its feature vector is the brightness of a 4x4 grid over that box.
package com.xm.linke.face;

import android.graphics.Point;
import android.graphics.RectF;

public class FaceDetector {
    private static final int GRID = 4;

    /** 0 when the frame holds a face, -1 when it holds none (callers then skip getfeat). */
    public static int faceDetect(int[] argb, int width, int height, String cacheDir) {
        return bounds(argb, width, height) == null ? -1 : 0;
    }

    /** The one face found (status 0), or null when there is none. */
    public static FaceFeature[] getfeat(int[] argb, int width, int height, String cacheDir) {
        RectF box = bounds(argb, width, height);
        if (box == null) {
            return null;
        }
        FaceFeature face = new FaceFeature();
        face.a = 0;
        face.i = box;
        int eyeY = (int) (box.top + box.height() / 3);
        face.j = new Point[]{new Point((int) (box.left + box.width() / 3), eyeY)};
        face.k = new Point[]{new Point((int) (box.left + box.width() * 2 / 3), eyeY)};
        face.l = new float[GRID * GRID];
        int[] counts = new int[GRID * GRID];
        for (int y = (int) box.top; y < box.bottom; y++) {
            for (int x = (int) box.left; x < box.right; x++) {
                int cell = (int) ((y - box.top) * GRID / box.height()) * GRID + (int) ((x - box.left) * GRID / box.width());
                face.l[cell] += brightness(argb[y * width + x]);
                counts[cell]++;
            }
        }
        for (int c = 0; c < counts.length; c++) {
            face.l[c] = counts[c] == 0 ? 0 : face.l[c] / counts[c];
        }
        return new FaceFeature[]{face};
    }

    /** Cosine similarity of two feature vectors: 1 for the same face, 0 for unrelated ones. */
    public static float faceSimilarityScore(float[] feature1, float[] feature2) {
        if (feature1 == null || feature2 == null || feature1.length != feature2.length) {
            return 0F;
        }
        double dot = 0, n1 = 0, n2 = 0;
        for (int i = 0; i < feature1.length; i++) {
            dot += feature1[i] * feature2[i];
            n1 += feature1[i] * feature1[i];
            n2 += feature2[i] * feature2[i];
        }
        return n1 == 0 || n2 == 0 ? 0F : (float) (dot / Math.sqrt(n1 * n2));
    }

    private static int brightness(int pixel) {
        return ((pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff)) / 3;
    }

    // The box round the pixels whose brightness differs from the top-left corner's by more than 32; null if none.
    private static RectF bounds(int[] argb, int width, int height) {
        if (argb == null || argb.length < width * height || width <= 0 || height <= 0) {
            return null;
        }
        int background = brightness(argb[0]);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(brightness(argb[y * width + x]) - background) > 32) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? null : new RectF(left, top, right + 1, bottom + 1);
    }
}
