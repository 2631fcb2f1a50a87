// Stand-in for the vendor SDK's face library (com.xm.linke.face): no detector is rebuilt here, so no face is ever found.
package com.xm.linke.face;

public class FaceDetector {

    /** Returns -1: no face (callers then skip getfeat). */
    public static int faceDetect(int[] argb, int width, int height, String cacheDir) {
        return -1;
    }

    /** Returns null: no features (callers turn null into an empty array). */
    public static FaceFeature[] getfeat(int[] argb, int width, int height, String cacheDir) {
        return null;
    }

    public static float faceSimilarityScore(float[] feature1, float[] feature2) {
        return 0F;
    }
}
