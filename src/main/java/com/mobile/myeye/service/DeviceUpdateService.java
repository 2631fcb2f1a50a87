/*
 * Runs a device firmware upgrade and reports its progress. onStartCommand reads the "checkUpgrade"
 * extra and, if it is not negative, passes it to FunSDK.DevStartUpgrade for DeviceManager's
 * current device, using the handle obtained in onCreate. FunSDK then calls OnFunSDKResult, which
 * turns each message into an update of notification 30 and a status broadcast on the
 * "com.mobile.myeye.setting.DevAboutActivity" action. After message 5104 it requests the device
 * attributes again, and the matching 5109 reply stores fresh device info and broadcasts a refresh
 * flag. The handle is released in onDestroy.
 */
package com.mobile.myeye.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.core.utils.StringUtils2;

/**
 *  设备更新服务
 */
@SuppressLint("NewApi")
public class DeviceUpdateService extends Service implements
        IFunSDKResult {

    /**
     * Shared by all callbacks. Message 5103 replaces it, and later messages only change the text
     * and progress of whichever builder is current.
     */
    public Notification.Builder mBuilder;
    public int handle;
    public NotificationManager manager;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this)
                .setContentTitle(FunSDK.TS("Equipment_Update"))
                .setContentText(FunSDK.TS("Can_Upgrade"))
                .setSmallIcon(R.drawable.icon).setAutoCancel(true);
        // On API 26 and above a notification needs a channel. Channel "1004" is created here. It
        // is set again in 5103, because the builder rebuilt there has no channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            //当sdk版本大于26
            String id = "1004";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, FunSDK.TS("Equipment_Update"), importance);
            mBuilder.setChannelId(id);
            manager.createNotificationChannel(mChannel);
        }
        // GetId receives the current handle (0 on first creation) and this service as the callback
        // target. The returned id is used by DevStartUpgrade and DevGetAttr, and onDestroy
        // unregisters it.
        handle = FunSDK.GetId(handle, this);
    }

    @Override
    public void onDestroy() {
        FunSDK.UnRegUser(handle);
        handle = 0;
        super.onDestroy();
    }

    /**
     * When onStartCommand gets a null intent, this field keeps its last value, which is 0 before
     * any start.
     */
    public int isUpgrade;

    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            isUpgrade = intent.getIntExtra("checkUpgrade", -1);
        }
        // A missing extra reads as -1. That case only shows a toast and starts no upgrade.
        if (isUpgrade < 0) {
            // 当前为最新版本
            Toast.makeText(this, FunSDK.TS("Version_newest"),
                    Toast.LENGTH_SHORT).show();
            // Both paths return the default result from super.
            return super.onStartCommand(intent, flags, startId);
        }
        FunSDK.DevStartUpgrade(handle, DeviceManager.getInstance().currentDevId,
                isUpgrade, 0);
        return super.onStartCommand(intent, flags, startId);
    }

    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Cancels notification 30 and broadcasts with show_progress true. It then builds a
            // fresh builder with auto-cancel off, so the notification stays until it is replaced.
            case 5103:
                manager.cancel(30);
                sendStatusBroadcast(true, FunSDK.TS("Reconnecting"));
                mBuilder = new Notification.Builder(this)
                        .setContentTitle(FunSDK.TS("Equipment_Update"))
                        .setContentText(FunSDK.TS("Reconnecting"))
                        .setSmallIcon(R.drawable.icon).setAutoCancel(false);
                if (Build.VERSION.SDK_INT >= 26) {
                    mBuilder.setChannelId("1004");
                }
                manager.notify(30, mBuilder.build());
                break;
            // 设备回调
            case 5109:
                // arg3 4 matches the attribute id that case 5104 requests through DevGetAttr.
                // Replies with arg1 <= 0 are ignored. The pData bytes are decoded into
                // H264_DVR_DEVICEINFO and stored for the device id in msgContent.str together with
                // arg2.
                if (msgContent.arg3 == 4) {
                    if (msg.arg1 <= 0) {
                        return 0;
                    }
                    System.out.println("DeviceUpdateService--->" + DataConverter.bytesToString(msgContent.pData));
                    H264_DVR_DEVICEINFO deviceInfo = new H264_DVR_DEVICEINFO();
                    DataConverter.bytesToObj(deviceInfo, msgContent.pData);
                    DeviceManager.getInstance().setDeviceInfo(msgContent.str, deviceInfo,
                            msg.arg2);
                    // The refresh broadcast carries no status string, only the "refresh" flag.
                    Intent it = new Intent();
                    it.setAction("com.mobile.myeye.setting.DevAboutActivity");
                    it.putExtra("refresh", true);
                    sendBroadcast(it);
                    return 0;
                }
                // 5109 replies for any other attribute fall through to the final return 0.
                break;
            case 5104:
                sendStatusBroadcast(false, FunSDK.TS("Device_Update_Success"));
                mBuilder.setContentText(FunSDK.TS("Device_Update_Success"));
                manager.notify(30, mBuilder.build());
                // The attributes are requested again only when a current device id is set.
                if(StringUtils2.isNotEmpty(DeviceManager.getInstance().currentDevId))
                {
                   	// 请求设备属性
               		FunSDK.DevGetAttr(handle, DeviceManager.getInstance().currentDevId,
               				4, -1, -1, 0, 0);
                }
                break;
            case 5119:
                // Shows an indeterminate bar on the existing builder.
                manager.notify(30, mBuilder.setProgress(100, 0, true).build());
                break;
            case 5120:
                // arg1 selects the phase and arg2 is the percentage. For example, arg1 1 and arg2
                // 40 sets the text from "Downloading", sets the bar to 40 of 100, and broadcasts
                // the "Downloading2" text followed by "40%".
                if (msg.arg1 == 1) {
                    mBuilder.setContentText(FunSDK.TS("Downloading")).setProgress(
                            100, msg.arg2, false);
                    sendStatusBroadcast(false, FunSDK.TS("Downloading2") + msg.arg2 + "%");
                } else if (msg.arg1 == 2) {
                    mBuilder.setContentText(FunSDK.TS("Uploading")).setProgress(
                            100, msg.arg2, false);
                    sendStatusBroadcast(false, FunSDK.TS("Uploading") + msg.arg2 + "%");
                } else if (msg.arg1 == 3) {
                    mBuilder.setContentText(FunSDK.TS("Is_Been_Updated")).setProgress(
                            100, msg.arg2, false);
                    sendStatusBroadcast(false, FunSDK.TS("Is_Been_Updated") + msg.arg2 + "%");
                } else if (msg.arg1 == 10) {
                    // Phase 10 is the end. arg2 0 or 200 counts as success and fills the bar. Any
                    // other arg2 counts as failure and leaves the bar at its last value.
                    if (msg.arg2 == 0) {
                        mBuilder.setContentText(FunSDK.TS("Update_Success")).setProgress(
                                100, 100, false);
                        sendStatusBroadcast(false, FunSDK.TS("Update_Success"));
                    } else if(msg.arg2 == 200)
                    {
                        mBuilder.setContentText(FunSDK.TS("Update_Success")).setProgress(
                                100, 100, false);
                        sendStatusBroadcast(false, FunSDK.TS("Update_Success"));
                    }else {
                        mBuilder.setContentText(FunSDK.TS("Update_Failed"));
                        sendStatusBroadcast(false, FunSDK.TS("Update_Failed"));
                    }
                } else {
                    mBuilder.setContentText(FunSDK.TS("Update_Failed"));
                    sendStatusBroadcast(false, FunSDK.TS("Update_Failed"));
                }
                // One notify call serves every 5120 branch.
                manager.notify(30, mBuilder.build());
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * 发送升级状态广播
     */
    public final void sendStatusBroadcast(boolean show_progress, String status) {

        // Receivers tell the upgrade states apart through show_progress, which only the 5103 case
        // sends as true.
        Intent it = new Intent();
        it.setAction("com.mobile.myeye.setting.DevAboutActivity");
        it.putExtra("status", status);
        it.putExtra("show_progress", show_progress);
        sendBroadcast(it);
    }
}
