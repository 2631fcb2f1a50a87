/*
 * Plays back recorded video for one device channel and searches a day's recordings, building on
 * the shared record player base. The findInfo structure is shared state: the search methods write
 * the chosen date into it, searchByTimeAndType also writes a file-type mask, and seekToTime reads
 * it to start playback from a time of day. Searches build an SDK_SearchByTime covering the whole
 * day and send it with DevFindFileByTime; parseBitMap takes the bitmap out of the reply. Once a
 * play handle exists, seekToTime seeks within the open stream instead of opening a new one.
 */
package app.player.view;

import android.content.Context;
import android.os.Message;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.ui.media.PlayVideoWnd;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.listener.ChannelListener;

public class RecordPlaybackPresenter extends RecordPlayerBase<PlayParams<ChannelBitmapParser>> {
    public H264_DVR_FINDINFO findInfo;
    public int streamType = 0;
    /**
     * A label kept for callers through getSpeed and setSpeed; setPlaySpeed neither reads nor
     * changes it.
     */
    public String speed = "1x";

    public PlayEndListener endListener;

    public RecordPlaybackPresenter(Context context, int i,
                                   ViewGroup mRoot, H264_DVR_FINDINFO fi, String str, int n) {
        // The searcher is a new ChannelBitmapParser, str is the device id and n the channel; the
        // base constructor registers the user and fills in a missing device id.
        super(context, i, mRoot, new PlayParams<ChannelBitmapParser>(new ChannelBitmapParser(), str, n));
        this.findInfo = fi;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // End of playback reaches endListener here and then endCallback in the base class,
            // because the message is passed on to super.
            case 5509:
                if (endListener != null)
                    endListener.onPlayEnd();
                break;
        }
        return super.OnFunSDKResult(msg, msgContent);
    }

    @Override
    public byte[] parseBitMap(int i, byte[] pData, int flag) {
        // Decodes the whole reply and returns the record bitmap of the first ByTimeInfo entry; a
        // null payload yields null, which the base reports as no files.
        if (pData == null) {
            return null;
        }
        SDK_SearchByTimeResult result = new SDK_SearchByTimeResult();
        DataConverter.bytesToObj(result, pData);
        return result.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
    }

    @Override
    public int searchByDate(int[] date, int fileType) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0 + " Time:" + date[0] + "-" + date[1] + "-" + date[2]);
        // The start and end dates of findInfo both take the searched day, so a later seekToTime
        // plays within that day.
        findInfo.st_3_endTime.st_0_dwYear = findInfo.st_2_startTime.st_0_dwYear = date[0];
        findInfo.st_3_endTime.st_1_dwMonth = findInfo.st_2_startTime.st_1_dwMonth = date[1];
        findInfo.st_3_endTime.st_2_dwDay = findInfo.st_2_startTime.st_2_dwDay = date[2];
        SDK_SearchByTime seeker = new SDK_SearchByTime();
        seeker.st_6_nHighStreamType = 0;
        seeker.st_7_nLowStreamType = findInfo.st_6_StreamType;
        // Channels below 64 go in the low mask and others in the high mask offset by 64: channel 3
        // gives a low mask of 8, channel 66 a high mask of 4. The branch depends on
        // DeviceManager's current channel, while the bit comes from findInfo's channel.
        if (DeviceManager.getInstance().currentChannel < 64) {
            seeker.st_1_nLowChannel = 1 << findInfo.st_0_nChannelN0;
        } else {
            seeker.st_0_nHighChannel = 1 << (findInfo.st_0_nChannelN0 - 64);
        }
        seeker.st_2_nFileType = 0;
        // The search spans the whole day, from 00:00:00 to 23:59:59.
        seeker.st_3_stBeginTime.st_0_year = date[0];
        seeker.st_3_stBeginTime.st_1_month = date[1];
        seeker.st_3_stBeginTime.st_2_day = date[2];
        seeker.st_3_stBeginTime.st_4_hour = 0;
        seeker.st_3_stBeginTime.st_5_minute = 0;
        seeker.st_3_stBeginTime.st_6_second = 0;
        seeker.st_4_stEndTime.st_0_year = date[0];
        seeker.st_4_stEndTime.st_1_month = date[1];
        seeker.st_4_stEndTime.st_2_day = date[2];
        seeker.st_4_stEndTime.st_4_hour = 23;
        seeker.st_4_stEndTime.st_5_minute = 59;
        seeker.st_4_stEndTime.st_6_second = 59;

        // fileType goes as the last argument while the struct's own file type stays 0;
        // searchByTime sends 0 in both places.
        FunSDK.DevFindFileByTime(playData.userId, playData.deviceId, DataConverter.toBytes(seeker), 10 * 1000, fileType);

        return 0;
    }

    @Override
    public int seekToTime(int sec, int nSeq) {
        System.out.println("Record:SeekToTime[%d]" + sec);
        // A zero handle means no stream is open, so playback starts sec seconds after midnight:
        // 3725 gives 01:02:05, running to 23:59:59 on findInfo's date, which an earlier search
        // must have set.
        if (playData.playHandle == 0) {
            findInfo.st_2_startTime.st_3_dwHour = sec / 3600;
            findInfo.st_2_startTime.st_4_dwMinute = (sec % 3600) / 60;
            findInfo.st_2_startTime.st_5_dwSecond = (sec % 3600) % 60;
            findInfo.st_3_endTime.st_3_dwHour = 23;
            findInfo.st_3_endTime.st_4_dwMinute = 59;
            findInfo.st_3_endTime.st_5_dwSecond = 59;
            findInfo.st_6_StreamType = streamType;
            // The base class drops play-info reports dated before this yyyy-MM-dd string.
            lastStartTime = String.format("%04d-%02d-%02d", findInfo.st_2_startTime.st_0_dwYear,
                    findInfo.st_2_startTime.st_1_dwMonth, findInfo.st_2_startTime.st_2_dwDay);
            // The stream opens in window 0, and its handle is kept in playData so that later calls
            // take the seek branch.
            playData.playHandle = FunSDK.MediaNetRecordPlayByTime(playData.userId, playData.deviceId,
                    DataConverter.toBytes(findInfo), wndLayout.getWnd(0), 0);
            System.out.println("trace------"+wndLayout.getWnd(0).hashCode());
            System.out.println("trace------"+wndLayout.getWnd(0).toString());
            // Sound follows soundEnabled: 100 when on, 0 when off.
            FunSDK.MediaSetSound(playData.playHandle, playData.soundEnabled ? 100 : 0, 0);
            setPlayState(0, 0);
        } else {
            // With a stream open, the seek goes to the existing handle and carries nSeq.
            FunSDK.MediaSeekToTime(playData.playHandle, 0, nSeq, 0);
        }
        return 0;
    }

    @Override
    public void setPlaySpeed(int playSpeed) {
        // The SDK call goes first and the value is then kept in playSpeed; the speed label is left
        // unchanged.
        FunSDK.MediaSetPlaySpeed(playData.playHandle, playSpeed, 0);
        this.playSpeed = playSpeed;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * The same day-long search as searchByDate, but the file type argument to DevFindFileByTime is
     * always 0.
     */
    public int searchByTime(int[] date) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0 + " Time:" + date[0] + "-" + date[1] + "-" + date[2]);
        findInfo.st_3_endTime.st_0_dwYear = findInfo.st_2_startTime.st_0_dwYear = date[0];
        findInfo.st_3_endTime.st_1_dwMonth = findInfo.st_2_startTime.st_1_dwMonth = date[1];
        findInfo.st_3_endTime.st_2_dwDay = findInfo.st_2_startTime.st_2_dwDay = date[2];
        SDK_SearchByTime seeker = new SDK_SearchByTime();
        seeker.st_6_nHighStreamType = 0;
        seeker.st_7_nLowStreamType = findInfo.st_6_StreamType;
        if (DeviceManager.getInstance().currentChannel < 64) {
            seeker.st_1_nLowChannel = 1 << findInfo.st_0_nChannelN0;
        } else {
            seeker.st_0_nHighChannel = 1 << (findInfo.st_0_nChannelN0 - 64);
        }
        seeker.st_2_nFileType = 0;
        seeker.st_3_stBeginTime.st_0_year = date[0];
        seeker.st_3_stBeginTime.st_1_month = date[1];
        seeker.st_3_stBeginTime.st_2_day = date[2];
        seeker.st_3_stBeginTime.st_4_hour = 0;
        seeker.st_3_stBeginTime.st_5_minute = 0;
        seeker.st_3_stBeginTime.st_6_second = 0;
        seeker.st_4_stEndTime.st_0_year = date[0];
        seeker.st_4_stEndTime.st_1_month = date[1];
        seeker.st_4_stEndTime.st_2_day = date[2];
        seeker.st_4_stEndTime.st_4_hour = 23;
        seeker.st_4_stEndTime.st_5_minute = 59;
        seeker.st_4_stEndTime.st_6_second = 59;
        FunSDK.DevFindFileByTime(playData.userId, playData.deviceId, DataConverter.toBytes(seeker), 10 * 1000, 0);
        return 0;
    }

    public int searchByTimeAndType(int[] date, int... recordType) {
        System.out.println("Record:SearchFile:chn=" + findInfo.st_0_nChannelN0 + " Time:" + date[0] + "-" + date[1] + "-" + date[2] + "recordType  :" + recordType);
        findInfo.st_3_endTime.st_0_dwYear = findInfo.st_2_startTime.st_0_dwYear = date[0];
        findInfo.st_3_endTime.st_1_dwMonth = findInfo.st_2_startTime.st_1_dwMonth = date[1];
        findInfo.st_3_endTime.st_2_dwDay = findInfo.st_2_startTime.st_2_dwDay = date[2];
        SDK_SearchByTime seeker = new SDK_SearchByTime();
        seeker.st_6_nHighStreamType = 0;
        seeker.st_7_nLowStreamType = findInfo.st_6_StreamType;
        if (DeviceManager.getInstance().currentChannel < 64) {
            seeker.st_1_nLowChannel = 1 << findInfo.st_0_nChannelN0;
        } else {
            seeker.st_0_nHighChannel = 1 << (findInfo.st_0_nChannelN0 - 64);
        }
        // Each record type index sets one bit: types 0 and 2 give 1 | 4 = 5, no types give 0, and
        // repeated types change nothing.
        int rType = 0;
        for (int i : recordType) {
            rType |= (1 << i);
        }
        // The mask is written to findInfo as well as to the search, so playback that seekToTime
        // starts later carries the same types.
        findInfo.SetFileTypes(1, rType);
        seeker.SetFileTypes(1, rType);
        seeker.st_3_stBeginTime.st_0_year = date[0];
        seeker.st_3_stBeginTime.st_1_month = date[1];
        seeker.st_3_stBeginTime.st_2_day = date[2];
        seeker.st_3_stBeginTime.st_4_hour = 0;
        seeker.st_3_stBeginTime.st_5_minute = 0;
        seeker.st_3_stBeginTime.st_6_second = 0;
        seeker.st_4_stEndTime.st_0_year = date[0];
        seeker.st_4_stEndTime.st_1_month = date[1];
        seeker.st_4_stEndTime.st_2_day = date[2];
        seeker.st_4_stEndTime.st_4_hour = 23;
        seeker.st_4_stEndTime.st_5_minute = 59;
        seeker.st_4_stEndTime.st_6_second = 59;
        FunSDK.DevFindFileByTime(playData.userId, playData.deviceId, DataConverter.toBytes(seeker), 10 * 1000, 0);
        return 0;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public interface PlayEndListener {
        void onPlayEnd();
    }

    public void onWindowReady(PlayVideoWnd wnd, int index) {

    }

    public void onPlayEvent(int nSeq, String result) {

    }

    public void setHandler(ChannelListener handler) {
        this.channelListener = handler;
    }

}
