/*
 * Builds H264_DVR_FINDINFO queries for recorded files on one day and runs them through
 * ChannelBitmapParser searchers. startSearch starts one searcher per PlayInfo and forwards each
 * result to the listener with that searcher's index. searchByDate and searchWithFlags share a
 * single searcher whose results are copied into fileList and which closes the loading dialog.
 * findPosition then finds the file in fileList that holds a given time, remembering it in
 * currentFile to answer repeat lookups quickly.
 */
package app.device.model;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import app.common.TimeUtils;
import app.player.DeviceManager;
import app.player.view.ChannelBitmapParser;
import app.player.view.FileSearcher;
import app.ui.dialog.LoadingDialog;
import app.ui.widget.dialog.ActivityLoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 文件搜索model
 */
public class FileSearchModel {

    /**
     * Filled only by loadFiles, either directly or through firstSearcher's wrapper; findPosition
     * reads it.
     */
    public List<H264_DVR_FILE_DATA> fileList;
    /**
     * Last file matched by findPosition. Its seekPosition is the index it had in fileList at that
     * time.
     */
    public H264_DVR_FILE_DATA currentFile;
    public List<PlayInfo> playInfos;
    public Activity activity;
    public FileSearcher.FileResultListener listener;
    /**
     * One searcher per playInfos entry, created by startSearch; loadFiles needs it to have run
     * first. The single-channel searches make one of their own if none exists.
     */
    public ChannelBitmapParser[] searchers;
    public boolean searching = false;
    /**
     * Device id of the most recent single-channel search.
     */
    public String devId;

    public FileSearchModel(Activity act, List<PlayInfo> infos, FileSearcher.FileResultListener result) {
        activity = act;
        playInfos = infos;
        fileList = new ArrayList<>();
        listener = result;
    }

    /**
     * Replaces fileList with the files of searcher nChNo. An index at or beyond searchers.length
     * leaves fileList unchanged, and searchers must already be non-null.
     */
    public void loadFiles(int nChNo) {
        if (nChNo < searchers.length) {
            fileList.clear();
            fileList.addAll(searchers[nChNo].getFiles());
        }
    }

    /**
     * Only the shared LoadingDialog is dismissed; the success flag is not read.
     */
    public void onSearchEnd(boolean success) {
        LoadingDialog.dismiss();
    }

    /**
     * The searcher of the single-channel searches, made on first use; its files fill fileList.
     */
    public final ChannelBitmapParser firstSearcher() {
        if (searchers == null || searchers.length == 0) {
            searchers = new ChannelBitmapParser[]{new ChannelBitmapParser()};
            searchers[0].setAscending(true);
        }
        // The listener is set again on every call. If startSearch made searcher 0, it too now
        // copies its files into fileList and dismisses the dialog.
        searchers[0].setListener(new FileSearcher.FileResultListener() {
            @Override
            public void onFilesFound(Object o, int seq) {
                loadFiles(0);
                onSearchEnd(true);
                // The outer listener is called without a null check here, so it must be set for
                // single-channel searches.
                listener.onFilesFound(o, seq);
            }

            @Override
            public void onError(Message msg, MsgContent msgContent) {
                fileList.clear();
                onSearchEnd(false);
                listener.onError(msg, msgContent);
            }
        });
        return searchers[0];
    }

    /**
     * Sets the query to start at 00:00:00 on the date's day. The end is 23:59:59 when date_Mode is
     * 0, and otherwise the date's own time; for example, a date at 14:05:30 with mode 1 ends at
     * 14:05:30. One is added to the month because Calendar months start at 0.
     */
    public final void fillFindInfo(H264_DVR_FINDINFO findinfo, Date date, int channelType, int date_Mode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 查询的起始时间
        findinfo.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        findinfo.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        findinfo.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        findinfo.st_2_startTime.st_3_dwHour = 0;
        findinfo.st_2_startTime.st_4_dwMinute = 0;
        findinfo.st_2_startTime.st_5_dwSecond = 0;

        // 查询的结束时间
        findinfo.st_3_endTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        findinfo.st_3_endTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        findinfo.st_3_endTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (date_Mode == 0) {
            findinfo.st_3_endTime.st_3_dwHour = 23;
            findinfo.st_3_endTime.st_4_dwMinute = 59;
            findinfo.st_3_endTime.st_5_dwSecond = 59;
        } else {
            findinfo.st_3_endTime.st_3_dwHour = calendar.get(Calendar.HOUR_OF_DAY);
            findinfo.st_3_endTime.st_4_dwMinute = calendar.get(Calendar.MINUTE);
            findinfo.st_3_endTime.st_5_dwSecond = calendar.get(Calendar.SECOND);
        }

        // 查询的通道号
        findinfo.st_0_nChannelN0 = channelType;
    }


    /**
     * Iterates the playInfos field and gives each entry a searcher with seq equal to its index.
     * dateTime is read as year, month and day, with the month counted from 1. Results stay inside
     * each searcher until loadFiles copies them out.
     */
    public void startSearch(int[] dateTime, List<PlayInfo> playInfo) {

        if (null != playInfos) {
            searchers = new ChannelBitmapParser[playInfos.size()];
            for (int i = 0; i < playInfos.size(); i++) {
                searchers[i] = new ChannelBitmapParser();
                searchers[i].setAscending(true);
                searchers[i].setListener(new FileSearcher.FileResultListener() {
                    @Override
                    public void onFilesFound(Object o, int channel) {
                        if (listener != null) {
                            listener.onFilesFound(o, channel);
                            Log.e("lmy", "searchFile model success");
                        }

                    }

                    @Override
                    public void onError(Message msg, MsgContent msgContent) {
                        if (listener != null) {
                            listener.onError(msg, msgContent);
                            Log.e("lmy", "searchFile model error");
                        }

                    }
                });
                Calendar calendar = Calendar.getInstance();
                H264_DVR_FINDINFO findParam = new H264_DVR_FINDINFO();
                // Same base file type value as the single-channel searches use.
                findParam.st_1_nFileType = 67112960;//查询文件类型
                findParam.st_6_StreamType = 0;//查询码流类型
                // The query is first filled for today's full day, then the year, month and day are
                // overwritten from dateTime, which keeps the 00:00:00 to 23:59:59 span.
                fillFindInfo(findParam, calendar.getTime(), playInfos.get(i).getChannel(), 0);
                findParam.st_2_startTime.st_0_dwYear = dateTime[0];// 赋值开始时间的年
                findParam.st_3_endTime.st_0_dwYear = dateTime[0];// 赋值结束时间的年
                findParam.st_2_startTime.st_1_dwMonth = dateTime[1];// 赋值开始时间的月
                findParam.st_3_endTime.st_1_dwMonth = dateTime[1];// 赋值结束时间的月
                findParam.st_2_startTime.st_2_dwDay = dateTime[2];// 赋值开始时间的日
                findParam.st_3_endTime.st_2_dwDay = dateTime[2];// 赋值结束时间的日
                searchers[i].searchFilesOfType(playInfos.get(i).getDevId(), findParam, i);
                Log.e("lmy", "searchFile model sn:" + playInfos.get(i).getDevId() + "  chn:" + playInfos.get(i).getChannel());

            }
        }
    }


    /**
     * 按日期查询
     *
     * @param sn       设备SN
     * @param date     日期
     * @param chn      查询模式(0为查询全天)
     * @param streamNo 码流号
     */
    public void searchByDate(String sn, Date date, int chn, int streamNo) {
        // chn is passed as the date mode, not as a channel: 0 searches the whole day and any other
        // value searches up to the time in date. The channel always comes from
        // DeviceManager.currentChannel.
        devId = sn;
        ActivityLoadingDialog.with(activity)
                .show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO findParam = new H264_DVR_FINDINFO();
        findParam.st_1_nFileType = 67112960;
        findParam.st_6_StreamType = streamNo;
        fillFindInfo(findParam, date, DeviceManager.getInstance().currentChannel, chn);
        firstSearcher().searchFiles(sn, findParam);
    }


    /**
     * 按日期查询
     *
     * @param sn        设备SN
     * @param date      日期
     * @param chn       查询模式(0为查询全天)
     * @param streamNo  码流号
     * @param fileFlags 可变长参数
     */
    public void searchWithFlags(String sn, Date date, int chn, int streamNo, int... fileFlags) {
        devId = sn;
        ActivityLoadingDialog.with(activity)
                .show(FunSDK.TS("Searching"));
        H264_DVR_FINDINFO findParam = new H264_DVR_FINDINFO();
        int types = 0;
        for (int flag : fileFlags) {
            // Each flag sets bit 1 << flag; for example, flags 0 and 3 give 1 | 8 = 9. Java masks
            // an int shift count to its low five bits, so flag 32 sets bit 0 again.
            types |= 1 << flag;
        }
        // 文件类型
        findParam.st_1_nFileType = 67112960 | types;
        findParam.st_6_StreamType = streamNo;
        fillFindInfo(findParam, date, DeviceManager.getInstance().currentChannel, chn);
        firstSearcher().searchFiles(sn, findParam);
    }

    /**
     * Tries the cached currentFile first. Otherwise it scans fileList for a file whose contrast is
     * 0, or for the first file whose contrast is the opposite sign (as 1 and -1) of the first
     * non-zero result and which contains the timestamp. For example, with the timestamp inside the
     * second file it returns 1 and caches that file with seekPosition 1.
     */
    public int findPosition(long timestamp) {
        if (null != currentFile && currentFile.isContain(timestamp)
                && fileList != null && currentFile.seekPosition < fileList.size()) {
            return currentFile.seekPosition;
        }
        // Stays 0, so a failed search without a still-valid cached file returns position 0.
        int result = 0;
        int nCompareValue = 0;
        int currentPosition = 0;
        for (H264_DVR_FILE_DATA fileData : fileList) {
            // Null entries still advance the counter, so positions stay equal to fileList indexes.
            if (fileData == null) {
                currentPosition++;
                continue;
            }
            if (fileData.contrast(timestamp) == 0) {
                currentFile = fileData;
                fileData.seekPosition = currentPosition;
                break;
            }
            if (nCompareValue == 0) {
                nCompareValue = fileData.contrast(timestamp);
            } else if (nCompareValue != 0 && fileData.contrast(timestamp) * nCompareValue == -1) {
                if (fileData.isContain(timestamp)) {
                    currentFile = fileData;
                    fileData.seekPosition = currentPosition;
                    break;
                }
            }
            currentPosition++;
        }
        // The loop ran past the end without a match, so the last matched position is returned
        // while that file still stands there, or 0.
        if (currentPosition >= fileList.size()) {
            if (currentFile != null && currentFile.seekPosition < fileList.size()
                    && fileList.get(currentFile.seekPosition) == currentFile) {
                return currentFile.seekPosition;
            }
            return result;
        } else {
            return currentPosition;
        }
    }

    /**
     * Reads the first three elements and uses only the first two characters of the third. The
     * array therefore needs at least three elements, and the third at least two characters.
     */
    public int findPositionByTime(String[] timestamp) {
        long ct = TimeUtils.toSeconds(timestamp[0], timestamp[1], timestamp[2].substring(0, 2));
        return findPosition(ct);
    }
}
