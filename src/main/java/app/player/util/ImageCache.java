package app.player.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.util.BitmapUtils;

/**
 * Thumbnails of the album's pictures, decoded in the background and kept in memory.
 */
public class ImageCache {

    /** Receives a thumbnail once it is decoded (null if the file could not be read). */
    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, String path);
    }

    private static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean showTitle;

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /** Whether the grid shows file names under the thumbnails (thumbnails are made the same way). */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * The thumbnail of the picture at path if it is in memory; otherwise null, and it is decoded
     * (to about size) in the background and handed to callback on the main thread.
     */
    public Bitmap load(final String path, Point size, final LoadCallback callback) {
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null || path == null) {
            return cached;
        }
        final int w = size == null ? 0 : size.x;
        final int h = size == null ? 0 : size.y;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, w, h);
                if (bitmap != null) {
                    cache.put(path, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(bitmap, path);
                        }
                    }
                });
            }
        });
        return null;
    }
}
