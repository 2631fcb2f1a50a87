/*
 * Sets up FunSDK logging from stored preferences and collects the log lines FunSDK sends back in a
 * bounded static queue. onCreate registers logHandle and caches the app version name, device model
 * and SDK level. onStartCommand initializes logging again on each start. OnFunSDKResult turns
 * message 1 with non-empty text into a Logging entry stamped with the current time.
 */
package com.mobile.myeye.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.entity.Logging;
import com.mobile.myeye.MyEyeApplication;

import app.player.core.utils.StringUtils2;
import app.player.util.PreferenceUtils;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 日志服务
 *
 */
public class LoggingService extends Service implements
        IFunSDKResult {

    /**
     * Static and shared through getLogQueue, with a capacity of 800 entries.
     */
    public static Queue<Logging> logQueue;

    public int logHandle;

    public int logFlags;


    public static Queue<Logging> getLogQueue() {
        // Created on first use when it is read before onCreate has run.
        if (logQueue == null) {
            logQueue = new ArrayBlockingQueue<Logging>(800);
        }
        return logQueue;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public String versionName = "";

    public String deviceModel = "";

    public int sdkVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Each service creation replaces the queue with an empty one, so earlier entries are
        // dropped.
        logQueue = new ArrayBlockingQueue<Logging>(800);
        logHandle = FunSDK.RegUser(this);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, versionName stays "".
            e.printStackTrace();
        }
        deviceModel = android.os.Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public void onDestroy() {
        FunSDK.UnRegUser(logHandle);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The three preference values are combined with OR. The defaults give 1 | 2 | 0 = 3.
        logFlags = PreferenceUtils.getInstance(this).getInt(
                "logging_ui", 1)
                | PreferenceUtils.getInstance(this).getInt("logging_file",
                2)
                | PreferenceUtils.getInstance(this).getInt(
                "logging_net", 0);
        FunSDK.LogInit(logHandle, PreferenceUtils.getInstance(this).getString(
                "logging_server", "127.0.0.1"), PreferenceUtils
                .getInstance(this).getInt("logging_port", 9911), MyEyeApplication.appDir
                + "logging.log", logFlags);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 1:
                if (StringUtils2.isNotEmpty(msgContent.str)) {
                    Logging log = new Logging(
                            StringUtils2.formatDate(
                                    "yyyy-MM-dd HH:mm:ss", new Date()),
                            deviceModel, versionName, sdkVersion,
                            msgContent.str);
                    // When the queue is full, the oldest entry is removed and the offer is
                    // retried, so the newest 800 entries are kept.
                    boolean result = getLogQueue().offer(log);
                    if (result == false) {
                        getLogQueue().poll();
                        getLogQueue().offer(log);
                    }
                }
                break;
        }
        return 0;
    }

}
