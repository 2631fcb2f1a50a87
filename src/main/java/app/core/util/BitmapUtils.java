package app.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture decoding helpers.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the picture file scaled down by a power of two so that it still covers
     * reqWidth x reqHeight; null if it cannot be read.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (reqWidth > 0 && reqHeight > 0
                && opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** The bitmap's pixels as ARGB ints, row by row. */
    public static int[] getArgb(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
