package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * The intercom (talk) session of one device: talking to one channel of it or, for a broadcast,
 * to the device as a whole.
 */
public class PlayStateController implements IFunSDKResult {

    public interface StateListener {
        void onStateChanged();
    }

    private final String devId;
    private final StateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int userId;
    private int talkHandle;
    private int channel = -1;

    public PlayStateController(String devId, StateListener listener) {
        this.devId = devId;
        this.listener = listener;
    }

    /**
     * Drops a start that is still waiting.
     */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the talk, if not open yet: with broadcast to channel (one camera, or -1: every
     * channel), else to the device itself (-1). The talk stays open until stop.
     */
    public void setState(boolean broadcast, int channel) {
        this.channel = broadcast ? channel : -1;
        if (talkHandle == 0) {
            if (userId == 0) {
                userId = FunSDK.RegUser(this);
            }
            talkHandle = FunSDK.DevStartTalk(userId, devId, this.channel, 0);
        }
    }

    /**
     * Opens the talk (as setState) after delayMs, to the channel last given, and tells the listener.
     */
    public void start(final boolean talk, int delayMs) {
        reset();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(true, channel);
                if (listener != null) {
                    listener.onStateChanged();
                }
            }
        }, delayMs);
    }

    public void stop() {
        reset();
        if (talkHandle != 0) {
            FunSDK.DevStopTalk(talkHandle);
            talkHandle = 0;
        }
    }

    public void release() {
        stop();
        if (userId != 0) {
            FunSDK.UnRegUser(userId);
            userId = 0;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A talk that the device refused is closed again.
        if (msg.arg1 < 0 && msgContent.sender == talkHandle) {
            talkHandle = 0;
        }
        return 0;
    }
}
