// Stand-in for the vendor SDK's face library (com.xm.linke.face): one detected face. Field names are as callers use them.
package com.xm.linke.face;

import android.graphics.Point;
import android.graphics.RectF;

public class FaceFeature {
    /** Status: 0 a usable face, -2 a bad angle, -4 not a face. */
    public int a;
    /** Face bounds. */
    public RectF i;
    /** Left-eye points. */
    public Point[] j;
    /** Right-eye points. */
    public Point[] k;
    /** Feature vector, compared by FaceDetector.faceSimilarityScore. */
    public float[] l;
}
