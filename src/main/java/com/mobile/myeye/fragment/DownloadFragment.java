/*
 * Base for the download fragments. On attach it binds the host DevDownloadActivity, creates fresh
 * search settings and a shared file list, and registers with FunSDK only if no handle is held;
 * onDestroy unregisters it. setQueryRange fills findInfo for the current channel. Subclasses turn
 * download events into row updates through the four abstract callbacks, each keyed by a sign
 * string.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.mobile.myeye.setting.DevDownloadActivity;

import app.player.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载文件的父类
 */
public abstract class DownloadFragment extends BaseFragment implements IFunSDKResult {
    public abstract void onDownloadStarted(String sign);

    public abstract void onDownloadStopped(String sign);

    public abstract void onDownloadProgress(String sign, String path, double progress);

    public abstract void onDownloadFinished(String sign, String fileName);

    /**
     * Search criteria sent to the SDK. A new one is created on each attach, so setQueryRange must
     * run after onAttach.
     */
    public H264_DVR_FINDINFO findInfo;
    /**
     * -1 means not yet registered with FunSDK. A re-attach keeps the existing handle, so RegUser
     * runs once until onDestroy releases it.
     */
    public int sdkHandle = -1;
    /**
     * Search results shared with the subclass's adapter; a new list is created on each attach.
     */
    public List<H264_DVR_FILE_DATA> fileDataList;

    public DevDownloadActivity devActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the host must be a DevDownloadActivity; any other activity throws
        // ClassCastException here.
        devActivity = (DevDownloadActivity) activity;
        findInfo = new H264_DVR_FINDINFO();
        fileDataList = new ArrayList<>();
        if (sdkHandle == -1) {
            sdkHandle = FunSDK.RegUser(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to -1 lets a later attach register again.
        if (sdkHandle != -1) {
            FunSDK.UnRegUser(sdkHandle);
            sdkHandle = -1;
        }
    }
    /**
     * Writes the current channel, file type 0 and both times into findInfo's existing time structs
     * in place. Months are stored as callers pass them, 1-based here, and no value is checked.
     */
    public void setQueryRange(int beginYear, int beginMonth, int beginDay,
                                 int beginHour, int beginMinute, int beginSecond,
                                 int endYear, int endMonth, int endDay, int endHour, int endMinute
            , int endSecond) {
        findInfo.st_0_nChannelN0 = DeviceManager.getInstance().currentChannel;
        findInfo.st_1_nFileType = 0;
        H264_DVR_TIME startTime = findInfo.st_2_startTime;
        startTime.st_0_dwYear = beginYear;
        startTime.st_1_dwMonth = beginMonth;
        startTime.st_2_dwDay = beginDay;
        startTime.st_3_dwHour = beginHour;
        startTime.st_4_dwMinute = beginMinute;
        startTime.st_5_dwSecond = beginSecond;

        H264_DVR_TIME endTime = findInfo.st_3_endTime;
        endTime.st_0_dwYear = endYear;
        endTime.st_1_dwMonth = endMonth;
        endTime.st_2_dwDay = endDay;
        endTime.st_3_dwHour = endHour;
        endTime.st_4_dwMinute = endMinute;
        endTime.st_5_dwSecond = endSecond;
    }
}
