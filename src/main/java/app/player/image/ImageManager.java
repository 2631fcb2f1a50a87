package app.player.image;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells the album that a picture or recording has been saved.
 */
public class ImageManager {

    /** Hears of saved files. */
    public interface ImageListener {
        void onImageSaved(int captureResult, String filePath);
    }

    private static final ImageManager INSTANCE = new ImageManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageListener listener;

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    /** Reports a saved file (result 0 for a new picture) to the listener on the main thread. */
    public void sendMessage(final int result, final String filePath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onImageSaved(result, filePath);
                }
            }
        });
    }
}
