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
     * Opens the talk to channel (-1: the whole device) when talk is true, or closes it.
     */
    public void setState(boolean talk, int channel) {
        this.channel = channel;
        if (talk && talkHandle == 0) {
            if (userId == 0) {
                userId = FunSDK.RegUser(this);
            }
            talkHandle = FunSDK.DevStartTalk(userId, devId, channel, 0);
        } else if (!talk) {
            stop();
        }
    }

    /**
     * Sets the talk state after delayMs and tells the listener.
     */
    public void start(final boolean talk, int delayMs) {
        reset();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(talk, channel);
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
