/*
 * Drives live playback of one fisheye camera channel in window 0 of a FunSDK play layout, on top
 * of BasePlayPresenter. Each constructor registers the presenter with FunSDK and fills the shared
 * playData. startRealPlay, delayedRealPlay and setStreamType then open streams whose handles are
 * kept in the window's PlayWindowData. FunSDK results come back through OnFunSDKResult, which maps
 * error codes to window states or a verify dialog and passes the rest to the base class. Sound,
 * talk mode and the PlayStateController built by setPlayStateListener share that window data, and
 * applyPlayState, enableTalkMode and stopPlayState push their changes to the single registered
 * StateListener.
 */
package app.preview.fisheye;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.myeye.widget.MyDirection;
import com.ui.media.PlayVideoWnd;

import app.player.DeviceManager;
import app.ui.dialog.DialogUtils;
import app.core.PlayStateController;
import app.display.BasePlayPresenter;
import app.player.util.ConfigFlagHelper;
import app.player.util.PreferenceUtils;
import app.player.listener.ChannelListener;
import app.control.PlayControlView;
import app.common.ReceiverUtils;
import app.ui.dialog.LoadingDialog;
import app.ui.dialog.ErrorHandler;
import lib.widget.render.FishEyeFrameInfo;
import app.core.play.PlayWindowData;

public class FishEyePlayPresenter extends BasePlayPresenter<PlayWindowData> {

    public Context context;
    /**
     * Read and cleared by delayedRealPlay. When true, the next delayed start forces stream type 1
     * once.
     */
    public Boolean needsRealPlay = false;
    public MyDirection directionControl;
    public PlayControlView playControlView;
    /**
     * Used as the stream channel whenever multiChannel is false.
     */
    public int channel;
    public PlayStateController.StateListener stateListener;
    public PlayStateController playStateCtrl;

    /**
     * Takes the device and channel from DeviceManager's current selection. Unlike the other
     * constructor, it leaves directionControl null.
     */
    public FishEyePlayPresenter(Context context, int viewPort, ViewGroup parent) {
        super(context, viewPort, parent);
        this.context = context;
        channel = DeviceManager.getInstance().currentChannel;
        setChannelData(channel, new FishEyeChannelInfo());
        // 获得句柄
        playData.userId = FunSDK.RegUser(this);
        playData.deviceId = DeviceManager.getInstance().currentDevId;
        playData.channelNo = channel;
    }

    /**
     * Takes an explicit device and channel, and also builds a direction control with PTZ disabled.
     */
    public FishEyePlayPresenter(Context context, int viewPort, String devId, int channel) {
        super(context, viewPort);
        this.context = context;
        this.channel = channel;
        setChannelData(channel, new FishEyeChannelInfo());

        // Get handle
        playData.userId = FunSDK.RegUser(this);
        playData.deviceId = devId;
        playData.channelNo = channel;

        directionControl = new MyDirection(this.context);
        directionControl.setDisablePTZ(true);
    }

    /**
     * Returns false without touching the frame while no window layout is bound; otherwise it
     * returns applyFishEyeFrame's result.
     */
    public boolean tryPlayFrame(FishEyeFrameInfo info) {
        if (wndLayout == null) {
            return false;
        }
        return applyFishEyeFrame(info);
    }

    public void setChannelListener(ChannelListener listener) {
        this.channelListener = listener;
    }

    /**
     * Start real-time playback
     */
    public void startRealPlay() {
        // Check concurrent channel limit
        if (DeviceManager.getInstance().getCurrentDevice().nNetConnnectType == 1) {
            int threadCount = DeviceManager.getInstance().getCurrentDevice().info.st_23_status[0];
            if (threadCount > 0 && wndLayout.getOpenWndList().size() >= threadCount) {
                wndLayout.setState(0, 6);
                return;
            }
        }

        PlayWindowData data = (PlayWindowData) wndLayout.getData(0);
        if (data == null) {
            return;
        }

        // An already open handle makes this call stop playback instead, so calling it twice
        // toggles the stream. Callers that need a fresh start, such as setStreamType, must stop
        // first.
        if (data.playHandle != 0) {
            stopPlay(0);
            return;
        } else {
            if (data.deviceId == null) {
                return;
            }

            int ch;
            // Any cached fisheye frame for the device is applied before the stream opens, so the
            // first frames render with it.
            SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(data.deviceId);
            if (frame != null) {
                this.setFishEyeFrame(frame);
            }

            SDBDeviceInfo sdbdi = null;
            if (multiChannel) {
                sdbdi = DeviceManager.getInstance().findDeviceByMac(data.deviceId);
            }
            // For example, with multiChannel set, a channelIndex of -1 and 8 usable channels, ch
            // is 8. With a channelIndex of 2, ch is 2.
            ch = multiChannel ? (channelIndex < 0 ? sdbdi.getChannel().getCanUsedChannelSize() : channelIndex) : channel;

            data.playHandle = FunSDK.MediaRealPlay(data.userId, data.deviceId, ch, data.streamType, wndLayout.getWnd(0), 0);
            FunSDK.SetIntAttr(data.playHandle, 10012, 100);
            data.playState = 0;

            // The base version is called because this class's override calls startRealPlay, which
            // would recurse.
            super.setStreamType(data.streamType);
        }
    }

    /**
     * Does nothing until setPlayStateListener has created a controller. The controller is reset
     * before the new state is applied.
     */
    public void applyPlayState(boolean start, int producerType) {
        if (playStateCtrl != null) {
            playStateCtrl.reset();
            playStateCtrl.setState(start, producerType);
            notifyStateListener();
        }
    }

    /**
     * Clears sound and the state controller before the base stop. closeChannel skips that step.
     */
    public void stopPlayback() {
        stopPlayState();
        super.stopPlay(0);
    }

    public void enableTalkMode() {
        PlayWindowData data = (PlayWindowData) wndLayout.getData(0);
        if (data != null) {
            data.soundEnabled = true;
        }
        if (playStateCtrl != null) {
            playStateCtrl.start(true, 500);
            notifyStateListener();
        }
    }

    public void onWindowEvent(PlayVideoWnd videoWnd, int hardDecoded) {
        // Only result -5 triggers the fallback. The window's tag must hold its Integer channel
        // number. The restart is delayed 500 ms through softDecodeHandler.
        if (hardDecoded == -5) {
            int channelNo = (Integer) videoWnd.getTag();
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = channelNo;
            softDecodeHandler.sendMessageDelayed(msg, 500);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the presenter. The toast tells the user that hardware decoding of this resolution
     * is unsupported and that playback switches to software decoding. The window is then stopped,
     * reset, re-initialised and restarted in that order.
     */
    public Handler softDecodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(context, "很抱歉，您的手机不支持硬解码该分辨率视频，为您切换到软解码", Toast.LENGTH_SHORT).show();
            stopPlay(msg.arg1);
            wndLayout.resetWnd(msg.arg1);
            wndLayout.initWnd(msg.arg1, FishEyePlayPresenter.this, 0);
            restartPlay(msg.arg1);
        }
    };

    public void OnParentItemSelected(Object obj, boolean isParent) {

    }

    public void OnChildItemSelected(View v, int id) {
    }

    public final void notifyStateListener() {
        if (stateListener != null) {
            stateListener.onStateChanged();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // hwnd is the index of the window whose play handle sent the message.
        int hwnd = getWndIndex(msgContent.sender);
        switch (msg.what) {
            case 5501: {
                // The error hint runs for -210009 before the sign check, and that code still
                // reaches the default failure state below.
                if (-210009 == msg.arg2) {
                    // The listener is called only when the stored flag is set and a listener
                    // exists.
                    if (ConfigFlagHelper.getFlag(context, "HINT_NOT_SUPPORT_MAIN") && notSupportListener != null) {
                        notSupportListener.onPlayError();
                    }
                }
                if (msg.arg1 >= 0) {
                    // Play successful
                    if (multiChannel && playResultListener != null) {
                        playResultListener.onPlaySuccess();
                    }

                    if (msgContent.arg3 == 0x03)
                        LoadingDialog.showTip(FunSDK.TS("DSS_Video_Hint"));
                    else if (msgContent.arg3 == 0x05)
                        Toast.makeText(context, FunSDK.TS("RPS_Video_Hint"), Toast.LENGTH_LONG).show();
                    else if (msgContent.arg3 == 0x06)
                        Toast.makeText(context, FunSDK.TS("RTS_P2P_Video_Hint"), Toast.LENGTH_LONG).show();
                    else if (msgContent.arg3 == 0x07)
                        Toast.makeText(context, FunSDK.TS("RTS_Proxy_Video_Hint"), Toast.LENGTH_LONG).show();
                    else if(DeviceManager.getInstance().enabled) {
                        Toast.makeText(context, FunSDK.TS("Video_Hint"), Toast.LENGTH_LONG).show();
                    }
                    // Success goes on to the base class, which tells the screen (onPlayMessage);
                    // the handled error codes return here.
                    setPlayState(hwnd, 0);
                    break;
                } else {
                    switch (msg.arg1) {
                        case -11301: {
                            PlayWindowData windowData = (PlayWindowData) wndLayout.getData(0);
                            if (windowData == null) {
                                ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                                stopPlayback();
                            } else {
                                // The pending set makes only the first -11301 for a device open
                                // the verify dialog. Later ones just stop playback until the id
                                // leaves the set.
                                if (!DeviceManager.getInstance().containsPendingId(windowData.deviceId)) {
                                    DeviceManager.getInstance().addPendingId(windowData.deviceId);
                                    SDBDeviceInfo sdbDevice = DeviceManager.getInstance().findDeviceByMac(windowData.deviceId);
                                    // The value v, which defaults to -1, gives true for v equal to
                                    // 1 or 4, or for v above 2 while settings are enabled. For
                                    // example, -1 gives false, and 3 with settings enabled gives
                                    // true.
                                    boolean isShowGesture = !(PreferenceUtils.getInstance(context)
                                            .getInt(windowData.deviceId + "QuestionORVerifyQRCode", -1) != 0x01
                                            && PreferenceUtils.getInstance(context)
                                            .getInt(windowData.deviceId + "QuestionORVerifyQRCode", -1) != 0x04
                                            && (PreferenceUtils.getInstance(context)
                                            .getInt(windowData.deviceId + "QuestionORVerifyQRCode", -1) <= 0x02
                                            || !DeviceManager.getInstance().getSettings().isEnabled()));
                                    DialogUtils.showVerifyDialog(LoadingDialog.getActivity(), sdbDevice, msg.what, FishEyePlayPresenter.this, isShowGesture);
                                    stopPlayback();
                                    return 0;
                                } else {
                                    stopPlayback();
                                }
                            }
                            break;
                        }
                        // Each handled failure below sets a window state and returns 0, so the
                        // base class never sees it. Only -215124 also reports failure to
                        // playResultListener.
                        case -215131:
                            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                            setPlayState(hwnd, 1);
                            return 0;
                        case -215121:
                            setPlayState(hwnd, 14);
                            return 0;
                        case -10122:
                            setPlayState(hwnd, 15);
                            return 0;
                        case -215124:
                            setPlayState(hwnd, 13);
                            if (playResultListener != null) {
                                playResultListener.onPlayFailed();
                            }
                            return 0;
                        case -70121:
                            setPlayState(hwnd, 17);
                            return 0;
                        case -201117:
                            setPlayState(hwnd, 18);
                            return 0;
                        default:
                            setPlayState(hwnd, 13);
                            return 0;
                    }
                }
                break;
            }
            case 5508:
                // A -11301 here only stops the sending window. Any other result relabels window 0
                // from the selected window's data, and only when a fisheye frame is cached for
                // that device.
                if (msg.arg1 == -11301) {
                    stopPlay(hwnd);
                } else {
                    PlayWindowData windowData = (PlayWindowData) wndLayout.getSelectedData();
                    if (windowData != null) {
                        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(windowData.deviceId);
                        if (frame != null) {
                            new FishEyeFrameInfo(frame);
                            // The cast holds only while the selected window's data is the
                            // FishEyeChannelInfo that the constructors pass to setChannelData.
                            wndLayout.setChnName(0, ((FishEyeChannelInfo) windowData).channelName);
                        }
                    }
                }
                break;
            case 5517: {
                PlayWindowData windowData = (PlayWindowData) wndLayout.getSelectedData();
                if (windowData != null) {
                    // The snapshot is saved as <imageCacheDir>/<deviceId>_<channelNo>.jpg, for
                    // example abc_0.jpg for channel 0.
                    FunSDK.MediaGetThumbnail(msgContent.sender, MyEyeApplication.imageCacheDir + "/" + windowData.deviceId + "_" + windowData.channelNo + ".jpg", -1);
                }
            }
            break;
        }

        // Reached by successful starts, -11301 results that did not return and other message codes.
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public void OnBindParent(ViewGroup parent) {
        super.OnBindParent(parent);
    }

    @Override
    public void setStreamType(int streamType) {
        // Does nothing when window 0 has no data. Otherwise it stores the type, closes any open
        // handle, and then starts again.
        PlayWindowData data = (PlayWindowData) wndLayout.getData(0);
        if (data == null) {
            return;
        }
        data.streamType = streamType;

        // The stop has to come first, because startRealPlay stops instead of starting when a
        // handle is still open.
        if (data.playHandle != 0) {
            stopPlay(0);
        }
        startRealPlay(); // Restart playback after changing stream type
    }

    public String getDeviceId() {
        return playData.deviceId;
    }

    public void muteSound() {
        PlayWindowData data = (PlayWindowData) wndLayout.getSelectedData();
        if (data != null) {
            data.soundEnabled = false;
            FunSDK.MediaSetSound(data.playHandle, 0, 0);
        }
    }

    /**
     * Negative commands are ignored, and isReset is passed as 1 or 0. The command always targets
     * window 0's device and channel.
     */
    public void controlPtz(int value, boolean isReset) {
        PlayWindowData data = (PlayWindowData) wndLayout.getData(0);
        if (data == null) {
            return;
        }
        if (value < 0) {
            return;
        }
        FunSDK.DevPTZControl(data.userId, data.deviceId, data.channelNo, value, isReset ? 1 : 0, 4, 0);
    }

    @Override
    public void onDeviceMessage(int what, String msg) {
        // Both codes behave alike. A registered devMessageListener takes the message; otherwise
        // playback is toggled through startRealPlay.
        switch (what) {
            case 5501:
                if (devMessageListener != null) {
                    devMessageListener.onMessage(msg);
                } else {
                    startRealPlay();
                }
                break;
            case 5508:
                if (devMessageListener != null) {
                    devMessageListener.onMessage(msg);
                } else {
                    startRealPlay();
                }
                break;
        }
    }

    /**
     * The listener is stored even when window 0 has no data, but then no controller is built.
     * applyPlayState and enableTalkMode do nothing in that case, though notifyStateListener still
     * reaches the listener.
     */
    public void setPlayStateListener(PlayStateController.StateListener listener) {
        stateListener = listener;
        PlayWindowData data = (PlayWindowData) wndLayout.getData(0);
        if (data == null) {
            return;
        }
        playStateCtrl = new PlayStateController(data.deviceId, listener);

    }

    public void restartPlayback() {
        stopPlayState();
        super.restartPlay(0);
    }

    /**
     * The listener is notified even when no controller exists.
     */
    public void stopPlayState() {
        PlayWindowData data = (PlayWindowData) wndLayout.getSelectedData();
        if (data != null) {
            data.soundEnabled = false;
        }
        if (playStateCtrl != null) {
            playStateCtrl.stop();
            playStateCtrl.release();
        }
        notifyStateListener();
    }

    public PlayControlView getPlayControlView() {
        return playControlView;
    }

    public MyDirection getDirectionControl() {
        return directionControl;
    }

    /**
     * Reports false when no window is selected.
     */
    public boolean isSoundEnabled() {
        PlayWindowData data = (PlayWindowData) wndLayout.getSelectedData();
        if (data != null) {
            return data.soundEnabled;
        } else return false;
    }

    /**
     * Acts on the selected window, not window 0. It has no effect when nothing is selected.
     */
    public void enableSound() {
        PlayWindowData data = (PlayWindowData) wndLayout.getSelectedData();
        if (data != null) {
            data.soundEnabled = true;
            FunSDK.MediaSetSound(data.playHandle, 100, 0);
        }
    }

    public void closeChannel() {
        super.stopPlay(0);
    }

    public void OnParentStateChanged(Object obj, boolean isParent) {

    }

    /**
     * The Handler binds to the calling thread's looper, so the method needs a thread that has one.
     * If the network is down when the 500 ms delay ends, nothing starts and there is no retry.
     */
    public void delayedRealPlay() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                if (ReceiverUtils.isNetworkAvailable(context)) {
                    PlayWindowData data = (PlayWindowData) wndLayout.getData(0);
                    if (data == null) {
                        return;
                    }
                    if (needsRealPlay) {
                        data.streamType = 1;
                        needsRealPlay = false;
                    }

                    SDBDeviceInfo sdbdi = null;
                    if (multiChannel) {
                        sdbdi = DeviceManager.getInstance().findDeviceByMac(data.deviceId);
                    }
                    // The stream is opened directly rather than through startRealPlay, so the
                    // concurrent-channel limit and the cached fisheye frame are not applied on
                    // this path. With multiChannel set, the channel used is the usable-channel
                    // count.
                    data.playHandle = FunSDK.MediaRealPlay(data.userId, data.deviceId, multiChannel ? sdbdi.getChannel().getCanUsedChannelSize() : channel, data.streamType, wndLayout.getWnd(0), 0);
                    FunSDK.SetIntAttr(data.playHandle, 10012, 100);
                    data.playState = 0;

                    // restartPlay(0) runs right after the handle is stored, with window 0's data
                    // already updated.
                    restartPlay(0);
                }
            }
        };

        handler.postDelayed(r, 500);
    }

    /**
     * Only the first view is kept. Later calls are ignored.
     */
    public void setPlayControlView(PlayControlView view) {
        if (playControlView == null) {
            playControlView = view;
        }
    }
}
