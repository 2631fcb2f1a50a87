/*
 * Coordinates QR scanning between the main thread and a "decode" worker thread. The constructor
 * sets the reader hints, starts the worker and the camera preview, and asks for one frame. Each
 * frame is decoded on the worker, which posts FOUND or NOT_FOUND back to this main-thread handler.
 * NOT_FOUND requests the next frame, so one frame is in flight at a time. FOUND stops the loop and
 * hands the result to the activity. quit ends the worker and drops pending results.
 */
package app.player.scan.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mobile.myeye.activity.CaptureActivity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import app.player.scan.camera.CameraManager;

/**
 * Runs the scan: starts the preview, decodes preview frames one after another on a worker thread
 * and gives the first code found to the activity.
 */
public class CaptureHandler extends Handler {
    private static final int FRAME = 1;
    private static final int FOUND = 2;
    private static final int NOT_FOUND = 3;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Without a format hint the reader tries every format it supports.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        // Needs CameraManager.init and openDriver first. getInstance returns null before init, and
        // with no open camera both calls do nothing, so no frame would ever arrive.
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, FRAME);
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // nothing in this frame
        } finally {
            // Runs on failure too, so the next frame starts from a reset reader.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(FOUND, result).sendToTarget();
        } else {
            sendEmptyMessage(NOT_FOUND);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive after a code was found or after quit are dropped here.
        if (!running) {
            return;
        }
        if (msg.what == FOUND) {
            running = false;
            activity.handleDecode((Result) msg.obj, null);
        } else if (msg.what == NOT_FOUND) {
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, FRAME);
        }
    }

    public void quit() {
        running = false;
        decodeThread.quit();
        // Results the worker queued before quit are removed, so none of them asks the camera for
        // another frame.
        removeMessages(FOUND);
        removeMessages(NOT_FOUND);
    }
}
