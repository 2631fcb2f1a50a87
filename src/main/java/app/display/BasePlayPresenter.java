package app.display;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.ui.media.PlayVideoWnd;
import com.ui.media.VideoWndCtrl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.main.listener.PlaySpeedListener;
import app.core.main.listener.OnPlayerActionListener;
import app.core.play.PlayWindowData;
import app.data.DataConverter;
import app.player.listener.ChannelListener;
import common.app.core.listener.OnWindowPageListener;
import lib.myeye.core.listener.OnDeviceStateListener;
import lib.myeye.core.listener.OnDialogListener;
import lib.widget.render.FishEyeFrameInfo;

/**
 * Plays one device channel in a set of video windows (live or recorded; the subclass opens the
 * stream). It keeps each window's data and state, records, takes pictures and tells its listeners
 * about state changes. Window states: -1 no stream, 0 playing, 1 paused; other values are errors.
 */
public abstract class BasePlayPresenter<T extends PlayWindowData> implements IFunSDKResult, OnDialogListener {

    public interface OnPlayMessageListener {
        void onPlayStateChanged(int sender, int index, int state);

        default void onPlayMessage(MsgContent content) {
        }

        default void onBuffering(int channelId, boolean abortBuffering) {
        }

        default void onDeviceReset(String devId) {
        }

        default void onStateSwitch(boolean enabled) {
        }

        default void onConnectFailed() {
        }
    }

    public interface OnLoadingListener {
        void onShowLoading();

        void onPlayError();
    }

    public interface OnPlayErrorListener {
        void onPlayError();
    }

    public interface PlayResultListener {
        void onPlaySuccess();

        void onPlayFailed();
    }

    public interface DeviceMessageListener {
        void onMessage(String msg);
    }

    public T playData;
    public WndLayout wndLayout;
    /**
     * True when the device mixes several channels into one stream (channelIndex is that stream).
     */
    public boolean multiChannel;
    public int channelIndex = -1;
    public int playSpeed;
    public ChannelListener channelListener;
    public OnPlayErrorListener notSupportListener;
    public PlayResultListener playResultListener;
    public DeviceMessageListener devMessageListener;

    private OnPlayMessageListener onStateListener;
    private OnPlayMessageListener onMessageListener;
    private OnDeviceStateListener talkListener;
    private OnLoadingListener resultListener;
    private OnWindowPageListener windowPageListener;
    private PlaySpeedListener speedListener;
    private OnPlayerActionListener playerActionListener;
    private VideoWndCtrl.OnGestureListener gestureListener;
    private boolean talkEnabled;
    private int windowIndex;
    private FishEyeFrameInfo frameInfo;
    private SDK_FishEyeFrame fishEyeFrame;
    private String recordPath;
    private long recordStart;

    public BasePlayPresenter(Context context, int viewPort) {
        wndLayout = new WndLayout(context, viewPort);
    }

    public BasePlayPresenter(Context context, int viewPort, ViewGroup parent) {
        this(context, viewPort);
        if (parent != null) {
            OnBindParent(parent);
        }
    }

    /**
     * Puts the windows into parent.
     */
    public void OnBindParent(ViewGroup parent) {
        wndLayout.bind(parent);
    }

    public void setChannelData(int channel, T data) {
        data.channelNo = channel;
        playData = data;
        wndLayout.data[0] = data;
    }

    public int getChannel() {
        return playData.channelNo;
    }

    public int getPlayHandle() {
        return playData.playHandle;
    }

    public void setDevId(String devId) {
        playData.deviceId = devId;
    }

    public int getWindowIndex() {
        return windowIndex;
    }

    public void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    /**
     * Multi-channel (mixed stream) mode and the mixed channel to play.
     */
    public void configure(boolean multiChannel, int channelIndex) {
        this.multiChannel = multiChannel;
        this.channelIndex = channelIndex;
    }

    /**
     * The window that plays the stream of play handle sender.
     */
    public int getWndIndex(int sender) {
        for (int i = 0; i < wndLayout.data.length; i++) {
            if (wndLayout.data[i] != null && wndLayout.data[i].playHandle == sender) {
                return i;
            }
        }
        return 0;
    }

    // ---- play state ----

    public int getPlayState(int wnd) {
        return wnd >= 0 && wnd < wndLayout.states.length ? wndLayout.states[wnd] : -1;
    }

    public void setPlayState(int wnd, int state) {
        int lastState = getPlayState(wnd);
        wndLayout.setState(wnd, state);
        notifyState(wnd, state, lastState);
    }

    private void notifyState(int wnd, int state, int lastState) {
        if (onStateListener != null) {
            onStateListener.onPlayStateChanged(getPlayHandle(), wnd, state);
        }
        if (channelListener != null) {
            channelListener.onPlayStateChanged(wnd, state, lastState);
        }
    }

    /**
     * Tells the listeners about a command sent to the window (9 sound on, 10 sound off).
     */
    public void sendPlayCommand(int wnd, int command) {
        notifyState(wnd, command, getPlayState(wnd));
    }

    public void setStreamType(int streamType) {
        playData.streamType = streamType;
    }

    public int getStreamType(int wnd) {
        PlayWindowData data = wndLayout.getData(wnd);
        return data == null ? 0 : data.streamType;
    }

    /**
     * Records the stream type the window actually plays (the device fell back to another one).
     */
    public void updateState(int wnd, int streamType) {
        PlayWindowData data = wndLayout.getData(wnd);
        if (data != null) {
            data.streamType = streamType;
        }
    }

    public void togglePause(int wnd) {
        if (getPlayState(wnd) == 1) {
            resume(wnd);
        } else {
            pause(wnd);
        }
    }

    public void pause(int wnd) {
        PlayWindowData data = wndLayout.getData(wnd);
        if (data != null && data.playHandle != 0) {
            FunSDK.MediaPause(data.playHandle, 1, 0);
            setPlayState(wnd, 1);
        }
    }

    public void resume(int wnd) {
        PlayWindowData data = wndLayout.getData(wnd);
        if (data != null && data.playHandle != 0) {
            FunSDK.MediaPause(data.playHandle, 0, 0);
            setPlayState(wnd, 0);
        }
    }

    public void stopPlay(int wnd) {
        PlayWindowData data = wndLayout.getData(wnd);
        if (data == null || data.playHandle == 0) {
            return;
        }
        if (isRecording(wnd)) {
            endRecord(true);
        }
        FunSDK.MediaStop(data.playHandle);
        setPlayState(wnd, -1);
        data.playHandle = 0;
    }

    public void stopAll() {
        for (int i = 0; i < wndLayout.data.length; i++) {
            stopPlay(i);
        }
    }

    /**
     * Stops the window and releases the SDK handle; the presenter is not used again.
     */
    public void destroyPlay(int wnd) {
        stopPlay(wnd);
        FunSDK.UnRegUser(playData.userId);
    }

    /**
     * Stops the window and has the stream opened again.
     */
    public void restartPlay(int wnd) {
        stopPlay(wnd);
        onDeviceMessage(5501, playData.deviceId);
    }

    /**
     * The device asks for its stream again (after a 5501/5508 problem was solved).
     */
    public void onDeviceMessage(int what, String msg) {
    }

    @Override
    public void onDeviceRetry(int msg, String devId) {
        if (talkListener != null) {
            talkListener.onStopDevice(devId);
        } else {
            onDeviceMessage(msg, devId);
        }
    }

    @Override
    public void onCheckedRetry(int msg, boolean checked) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        int wnd = getWndIndex(msgContent.sender);
        switch (msg.what) {
            case 5501:
                if (msg.arg1 >= 0) {
                    setPlayState(wnd, 0);
                    if (onMessageListener != null) {
                        onMessageListener.onPlayMessage(msgContent);
                    }
                } else {
                    if (resultListener != null) {
                        resultListener.onPlayError();
                    }
                    if (onMessageListener != null) {
                        onMessageListener.onConnectFailed();
                    }
                }
                break;
            case 5516:
                // The stream's fisheye frame: kept for the device and applied to this player.
                if (msg.arg1 >= 0 && msgContent.pData != null) {
                    SDK_FishEyeFrame frame = JSON.parseObject(DataConverter.bytesToString(msgContent.pData),
                            SDK_FishEyeFrame.class);
                    FishEyeParamsCache.getInstance().putFishFrame(playData.deviceId, frame);
                    setFishEyeFrame(frame);
                }
                break;
            case 5509:
                setPlayState(wnd, -1);
                if (channelListener != null) {
                    channelListener.onPlayCompleted();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    // ---- sound ----

    public boolean isVoiceOpen(int wnd) {
        PlayWindowData data = wndLayout.getData(wnd);
        return data != null && data.soundEnabled;
    }

    public void setTalkEnabled(boolean talkEnabled) {
        this.talkEnabled = talkEnabled;
    }

    // ---- fisheye ----

    public boolean applyFishEyeFrame(FishEyeFrameInfo info) {
        frameInfo = info;
        return true;
    }

    public void setFishEyeFrame(SDK_FishEyeFrame frame) {
        fishEyeFrame = frame;
    }

    /**
     * A fisheye picture: the device's fisheye frame was applied.
     */
    public boolean isFishEyeVideo(int wnd) {
        return fishEyeFrame != null;
    }

    /**
     * A picture shown flat, as the frame info applied to the window says.
     */
    public boolean isPanoramicVideo(int wnd) {
        return fishEyeFrame == null && frameInfo != null;
    }

    // ---- pictures and recordings ----

    private static String timeName() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Saves the window's picture in dir as yyyyMMddHHmmss.jpg; null without a stream.
     */
    public String capture(int wnd, String dir) {
        PlayWindowData data = wndLayout.getData(wnd);
        if (data == null || data.playHandle == 0) {
            return null;
        }
        String path = dir + File.separator + timeName() + ".jpg";
        int result = FunSDK.MediaSnapImage(data.playHandle, path, 0);
        if (channelListener != null) {
            channelListener.onSnapshot(result, path, 0);
        }
        return result >= 0 ? path : null;
    }

    public boolean isRecording(int wnd) {
        return recordPath != null;
    }

    /**
     * Starts recording the window into dir; the file is named yyyyMMddHHmmss-HHmmss.mp4 (start,
     * end) when the recording stops.
     */
    public boolean startRecord(int wnd, String dir) {
        PlayWindowData data = wndLayout.getData(wnd);
        if (data == null || data.playHandle == 0 || recordPath != null) {
            return false;
        }
        String path = dir + File.separator + timeName() + ".mp4";
        if (FunSDK.MediaStartRecord(data.playHandle, path, 0) < 0) {
            return false;
        }
        recordPath = path;
        recordStart = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Milliseconds recorded so far; 0 while not recording.
     */
    public long getRecordTime() {
        return recordPath == null ? 0 : SystemClock.elapsedRealtime() - recordStart;
    }

    /**
     * Stops the recording and returns its file; null when nothing was recorded.
     */
    public String stopRecord(int wnd) {
        if (recordPath == null) {
            return null;
        }
        FunSDK.MediaStopRecord(playData.playHandle, 0);
        File file = new File(recordPath);
        recordPath = null;
        String end = new SimpleDateFormat("HHmmss", Locale.ENGLISH).format(new Date());
        File named = new File(file.getParent(), file.getName().replace(".mp4", "-" + end + ".mp4"));
        return file.renameTo(named) ? named.getPath() : null;
    }

    /**
     * Stops the recording, keeping the file only when keep is true.
     */
    public void endRecord(boolean keep) {
        String path = stopRecord(0);
        if (!keep && path != null) {
            new File(path).delete();
        }
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    // ---- listeners ----

    /**
     * Told about every change of a window's state.
     */
    public void setOnStateListener(OnPlayMessageListener listener) {
        onStateListener = listener;
    }

    /**
     * Told about the messages of the stream (started, failed).
     */
    public void setOnMessageListener(OnPlayMessageListener listener) {
        onMessageListener = listener;
    }

    /**
     * Asked to reconnect the device when the verify dialog retries.
     */
    public void setTalkListener(OnDeviceStateListener listener) {
        talkListener = listener;
    }

    /**
     * Told when a stream fails to start.
     */
    public void setResultListener(OnLoadingListener listener) {
        resultListener = listener;
    }

    /**
     * Told when the device does not support the main stream.
     */
    public void setPlayErrorListener(OnPlayErrorListener listener) {
        notSupportListener = listener;
    }

    // The listeners below are kept for the screen that owns the presenter; the presenter itself
    // has no event for them.

    public void setWindowPageListener(OnWindowPageListener listener) {
        windowPageListener = listener;
    }

    public void setSpeedListener(PlaySpeedListener listener) {
        speedListener = listener;
    }

    public void setPlayerActionListener(OnPlayerActionListener listener) {
        playerActionListener = listener;
    }

    public void setGestureListener(VideoWndCtrl.OnGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * The video windows of a presenter, with each window's data, state and channel name.
     */
    public static class WndLayout {
        private final PlayVideoWnd[] wnds;
        private final PlayWindowData[] data;
        private final int[] states;
        private int selected;

        WndLayout(Context context, int count) {
            wnds = new PlayVideoWnd[count];
            data = new PlayWindowData[count];
            states = new int[count];
            for (int i = 0; i < count; i++) {
                wnds[i] = new PlayVideoWnd(context);
                wnds[i].setTag(i);
                // The screen stays on while a video surface exists.
                wnds[i].getHolder().addCallback(ScreenWakeLock.getInstance());
                states[i] = -1;
            }
        }

        void bind(ViewGroup parent) {
            for (PlayVideoWnd wnd : wnds) {
                if (wnd.getParent() instanceof ViewGroup) {
                    ((ViewGroup) wnd.getParent()).removeView(wnd);
                }
                parent.addView(wnd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public PlayVideoWnd getWnd(int i) {
            return wnds[i];
        }

        public PlayWindowData getData(int i) {
            return i >= 0 && i < data.length ? data[i] : null;
        }

        public PlayWindowData getSelectedData() {
            return data[selected];
        }

        public void setState(int i, int state) {
            if (i >= 0 && i < states.length) {
                states[i] = state;
            }
        }

        /**
         * The windows that have a stream open.
         */
        public List<Integer> getOpenWndList() {
            List<Integer> open = new ArrayList<>();
            for (int i = 0; i < data.length; i++) {
                if (data[i] != null && data[i].playHandle != 0) {
                    open.add(i);
                }
            }
            return open;
        }

        public void resetWnd(int i) {
            setState(i, -1);
        }

        public void initWnd(int i, BasePlayPresenter<?> presenter, int state) {
            selected = i;
            setState(i, state);
        }

        public void setChnName(int i, String name) {
            wnds[i].setContentDescription(name);
        }
    }
}
