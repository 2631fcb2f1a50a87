/*
 * Shared base for recorded-video playback. It registers with FunSDK, owns the channel's play data,
 * and turns SDK messages into calls on the search, file and end listeners. OnFunSDKResult handles
 * start-play results, play-time reports, search bitmaps and end of playback, and passes every
 * message on to BasePlayPresenter. Subclasses supply parseBitMap, and the ChannelBitmapParser
 * records each byte's flags in DeviceManager. Because the file listener is shared with the
 * searcher, onFilesFound receives a list from file searches and rows of chars from bitmap
 * searches.
 */
package app.player.view;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;

import app.ui.dialog.ErrorHandler;
import app.core.play.PlayWindowData;
import app.display.BasePlayPresenter;
import app.player.DeviceManager;
import app.player.callback.PlayEndCallback;

public abstract class RecordPlayerBase<T extends PlayParams<ChannelBitmapParser>> extends BasePlayPresenter<PlayParams<ChannelBitmapParser>> {
    public SearchResultListener searchListener;
    public int channel;
    public PlayEndCallback endCallback;
    public FileSearcher.FileResultListener fileListener;
    /**
     * Set by a subclass when playback starts; play info dated earlier than this is ignored.
     */
    public String lastStartTime = null;

    public RecordPlayerBase(Context context, int channel, ViewGroup win, T playData) {
        super(context, channel, win);
        // playData must be set before init, which reads it.
        this.playData = playData;
        init();
    }


    /**
     * True after a bitmap reply in which any byte is non-zero.
     */
    public boolean hasData = false;

    public abstract byte[] parseBitMap(int i, byte[] pData, int flag);

    public abstract int searchByDate(int[] date, int fileType);

    public abstract int seekToTime(int sec, int nSeq);

    public abstract void setPlaySpeed(int playSpeed);

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5501:
            case 5511:
                System.out.println("EUIMSG.START_PLAY: id= "
                        + msg.what + " result:" + msg.arg1+ "pause:"+playData.pauseState);
                // A failure is reported, and playback stopped, only when a handle exists;
                // otherwise the message falls through to the pause branch.
                if (msg.arg1 < 0 && playData.playHandle != 0) {
                    ErrorHandler.getInstance().handleError(msg.what,msg.arg1,msgContent.str,false);
                    RecordPlayerBase.this.stopPlay(0);
                } else {
                    // A pending pause (pauseState 1) is applied to the stream now and then
                    // cleared.
                    if(playData.pauseState ==1){
                        FunSDK.MediaPause(playData.playHandle,0,0);
                        playData.pauseState = 0;
                        wndLayout.setState(0,0);
                    }
                }
                break;
            case 5508:
                // The report is expected as a date and a time separated by a space; a report with
                // fewer than two parts is ignored.
                String[] temp = msgContent.str.split(" ");
                System.out.println("remote, on play info  = " + msgContent.str);
                if (temp == null || temp.length < 2) {
                    break;
                }
                if (getPlayState(0) == 0) {
                    // Zero-padded yyyy-MM-dd strings compare in date order, so a report dated
                    // before lastStartTime is dropped.
                    if (lastStartTime != null && lastStartTime.length() > 0 && temp[0].compareTo(lastStartTime) < 0) {
                        break;
                    }
                    String[] endDate, endTime;
                    endDate = temp[0].split("-");
                    endTime = temp[1].split(":");
                    if (searchListener != null) {
                        searchListener.onPlayInfo(endDate, endTime, msgContent);
                    }
                }
                break;
            case 5102:
            case 5131:
            case 6200:
                // Reset on every bitmap reply so that the flag never carries over from an earlier
                // search.
                hasData = false;
                if (msg.arg1 < 0) {
                    if (fileListener != null) {
                        fileListener.onError(msg, msgContent);
                    }
                    break;
                }
                byte[] bitmap = parseBitMap(msg.arg2, msgContent.pData, 1);
                if (bitmap != null) {
                    // Groups the bitmap into rows of five bytes
                    char[][] filesbase = new char[144][];
                    // At most 144 rows, 720 bytes, are filled, and a shorter bitmap leaves the
                    // later rows null; each byte is cast to char, so bytes with the high bit set
                    // become 0xFF80 to 0xFFFF.
                    for (int i = 0, j = 0; i + 4 < bitmap.length && j < filesbase.length; i += 5, j++) {
                        filesbase[j] = new char[]{(char) bitmap[i], (char) bitmap[i + 1], (char) bitmap[i + 2], (char) bitmap[i + 3], (char) bitmap[i + 4]};
                    }
                    // Every byte is parsed, even after data is found, so DeviceManager's
                    // channelFlags hold the flags of the whole bitmap; parseChannelByte returns a
                    // non-negative slot exactly when its byte is non-zero.
                    for (int i = 0; i < bitmap.length; i++) {
                        int sec = playData.searcher.parseChannelByte(i, bitmap[i]);
                        if (!hasData && sec >= 0) {
                            hasData = true;
                        }
                    }
                    if (fileListener != null) {
                        // An all-zero bitmap is reported as null, the same as a missing bitmap.
                        fileListener.onFilesFound(hasData ? filesbase : null, msgContent.seq);
                    }
                } else {
                    if (fileListener != null) {
                        fileListener.onFilesFound(null, msgContent.seq);
                    }
                }
                break;
            case 5509: {
                if (endCallback != null)
                    endCallback.onPlayEnd();
                break;
            }

            default:
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);

    }

    @Override
    public void stopPlay(int i) {
        // Window 0 is muted before the base stops playback.
        mute(i);
        super.stopPlay(i);
    }

    /**
     * Registering gives playData the user id that playback and search calls send; a null device id
     * falls back to DeviceManager's current device.
     */
    public final void init() {
        playData.userId = FunSDK.RegUser(this);
        channel = playData.channelNo;
        if (playData.deviceId == null) {
            playData.deviceId = DeviceManager.getInstance().currentDevId;
        }
        setChannelData(playData.channelNo, playData);

    }

    public String getDeviceId() {
        return playData.deviceId;
    }

    public boolean mute(int i) {
        // Works on window 0's data and returns false when that window has none.
        PlayWindowData window = (PlayWindowData) wndLayout.getData(0);
        if (window == null)
            return false;
        window.soundEnabled = false;
        FunSDK.MediaSetSound(window.playHandle, 0, 0);
        sendPlayCommand(0, 10);
        return true;
    }

    public boolean unmute(int i) {
        PlayWindowData window = (PlayWindowData) wndLayout.getData(0);
        if (window == null)
            return false;
        window.soundEnabled = true;
        FunSDK.MediaSetSound(window.playHandle, 100, 0);
        sendPlayCommand(0, 9);
        return true;
    }

    public void setSearchListener(SearchResultListener listener) {
        this.searchListener = listener;
    }


    public interface SearchResultListener {

        void onPlayInfo(String[] strDate, String[] strTime, MsgContent msgContent);
    }



    public void setFileListener(FileSearcher.FileResultListener fileListener) {
        this.fileListener = fileListener;
        // The searcher gets the same listener, so file-search and bitmap-search results arrive in
        // one place.
        playData.searcher.setListener(fileListener);
    }

    public void setEndCallback(PlayEndCallback callback) {
        this.endCallback = callback;
    }

    public void stopSearch() {
        // Calls the base stopPlay directly, which skips the muting done by this class's stopPlay.
        super.stopPlay(channel);
    }

    @Override
    public int getPlayHandle() {
        return playData.playHandle;
    }

    public void showFishEye(String devId) {
        SDK_FishEyeFrame frame = FishEyeParamsCache.getInstance().getFishFrame(devId);
        // Nothing changes when no frame is cached for the device.
        if (frame != null) {
            setFishEyeFrame(frame);
        }
    }

    public int getStatus() {
        return playData.status;
    }
}
