/*
 * Sets up the process at start: persistence, analytics and the native device SDK, then resolves
 * storage directories into static fields that other code reads through this class. onCreate calls
 * initSdk, which starts the SDK, applies the language setting, registers cloud credentials from
 * manifest meta-data and then calls initPaths. initPaths fills the directory fields, runs
 * migrations and calls loadPaths, then initLogging, which reads sdkPath and logDir. Activities
 * registered through addActivity are kept in one shared list so they can be finished together.
 */
package com.mobile.myeye;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.WindowManager;

import com.activeandroid.ActiveAndroid;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lib.FunSDK;
import com.lib.decoder.DecoderManaer;
import com.lib.sdk.struct.SInitParam;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;
import com.mobile.optimus.connect.R;

import app.path.PathManager;
import app.player.util.FileUtils;
import app.player.core.utils.StringUtils2;
import app.player.util.PreferenceUtils;
import core.camera.app.util.StringUtils3;
import app.data.DataConverter;
import app.ui.dialog.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyEyeApplication extends Application {
    /**
     * The static directory fields are filled by initPaths and loadPaths from PathManager and are
     * null until initSdk has run; appFolder alone is set directly in onCreate.
     */
    public static String appDir;
    public static String appFolder;
    public static String downloadDir;
    public static String fileDir;
    public static String imageCacheDir;
    public static MyEyeApplication instance;
    public static String mediaDir;
    public static String recordDir;
    public static String sdkPath;
    public static String tempDir;
    public static String logDir;
    /**
     * Created in onCreate, and lazily in addActivity; holds every registered activity until
     * finishActivitiesExcept clears it.
     */
    public List<Activity> activities;
    public PreferenceUtils preferences;
    /**
     * One shared instance handed out by getLayoutParams, so a change made by one caller is seen by
     * every other caller.
     */
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Empties the same two directories whose sizes getCacheHash adds up, so a size shown before
     * clearing matches what this removes.
     */
    public static void clearCacheDirs() {
        FileUtils.deleteFiles(new File(imageCacheDir));
        FileUtils.deleteFiles(new File(tempDir));
    }

    /**
     * Returns a formatted size string, not a hash: the byte sizes of imageCacheDir and tempDir are
     * summed and formatted.
     */
    public static String getCacheHash() {
        return FileUtils.formatSize(FileUtils.getDirSize(imageCacheDir) + FileUtils.getDirSize(tempDir), 0);
    }

    public static MyEyeApplication getInstance() {
        return instance;
    }

    /**
     * No separator is inserted, so the result lies inside appDir only when appDir ends with one.
     */
    public static String getLogFilePath() {
        return appDir + "logging.log";
    }

    /**
     * Splits on "/" and rebuilds the path prefix by prefix, calling mkdir on each missing level.
     * For "/a/b" the parts are "", "a", "b": tPath becomes "" (skipped as empty), then "/a", then
     * "/a/b". Returns false on empty input or at the first failed mkdir, and leaves levels already
     * created in place.
     */
    public static boolean createDirectories(String pathname) {
        if (TextUtils.isEmpty(pathname)) {
            return false;
        }
        String[] pathvec = pathname.split("/");
        String tPath = null;
        // Build the path one segment at a time, creating each missing directory
        for (int i = 0; i < pathvec.length; i++) {
            if (tPath == null) {
                tPath = pathvec[i];
            } else {
                tPath = tPath + "/" + pathvec[i];
            }
            if (!StringUtils3.isEmpty(tPath)) {
                File dir = new File(tPath);
                if (!dir.exists() && !dir.mkdir()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the stored auto-language flag (default 0). The trailing true is the only difference
     * from the call in onConfigurationChanged.
     */
    public void applyAutoLanguage() {
        StringUtils2.setLanguage(this, this.preferences.getInt("is_language_auto", 0), true);
    }

    public void addActivity(Activity act) {
        if (this.activities == null) {
            this.activities = new ArrayList<>();
        }
        this.activities.add(act);
    }

    /**
     * Finishes each tracked activity on the calling thread and releases the native SDK on a new
     * thread. Unlike finishActivitiesExcept, this does not clear the list.
     */
    public void exitApp() {
        for (Activity activity : this.activities) {
            activity.finish();
        }
        new Thread(new Runnable() {
            public void run() {
                FunSDK.MyUnInitNetSDK();
            }
        }).start();
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return this.layoutParams;
    }

    /**
     * Returns the manifest versionName, or an empty string if the lookup throws; initPaths passes
     * it to FishEyeParamsCache.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Points SDK string attributes at sdkPath and PathManager directories. It then starts SDK
     * logging to logging.log under logDir, using a server host and port from preferences with
     * built-in defaults. Both fields are set in initPaths, which calls this last.
     */
    public final void initLogging() {
        FunSDK.SetFunStrAttr(3, sdkPath);
        FunSDK.SetFunStrAttr(2, PathManager.getInstance(this).getConfigPath());
        FunSDK.SetFunStrAttr(9, PathManager.getInstance(this).getFilesTempPath());
        FunSDK.SetFunStrAttr(10, PathManager.getInstance(this).getPasswordPath());
        FunSDK.SetFunIntAttr(22, 1);

        PreferenceUtils Pre = PreferenceUtils.getInstance(this);
        Pre.getInt("logging_ui", 1);
        Pre.getInt("logging_file", 2);
        Pre.getInt("logging_net", 0);
        FunSDK.LogInit(
                0,
                Pre.getString("logging_server", "203.0.113.10"),
                Pre.getInt("logging_port", 9911),
                logDir + "logging.log",
                2);
    }

    public void initPaths() {
        System.out.println("copyMediaPathToAndroidPath");
        mediaDir = PathManager.getInstance(this).getSnapshotPath();
        recordDir = PathManager.getInstance(this).getVideoRecordPath();
        imageCacheDir = PathManager.getInstance(this).getTempImagesPath();
        fileDir = PathManager.getInstance(this).getTempCapturePath();
        tempDir = PathManager.getInstance(this).getPushImgPath();
        PathManager.getInstance(this).getPushDownloadPath();
        sdkPath = PathManager.getInstance(this).getUpgradePath();
        logDir = PathManager.getInstance(this).getLogPath();
        PathManager.getInstance(this).getTempCapturePath();

        // The password file and old database are migrated before FishEyeParamsCache and logging
        // are initialized.
        PathManager.getInstance(this).migratePasswordFile(this);
        PathManager.getInstance(this).migrateOldDb(this);

        // Besides reassigning fields already set above, loadPaths sets appDir, which
        // getLogFilePath depends on.
        loadPaths();
        FishEyeParamsCache.getInstance().init(PathManager.getInstance(this).getStoragePath(this), getVersionName());
        initLogging();
    }

    /**
     * Builds the init struct (app type, source tag, device language), serializes it to bytes for
     * InitExV2, and then attaches the application to the SDK.
     */
    public final void initSdk() {
        SInitParam nSdkInitPram = new SInitParam();

        nSdkInitPram.st_0_nAppType = 6;
        DataConverter.setValue(nSdkInitPram.st_1_nSource, "xmshop");
        String m_language = Locale.getDefault().getLanguage();
        DataConverter.setValue(nSdkInitPram.st_2_language, m_language);

        FunSDK.InitExV2(0, DataConverter.toBytes(nSdkInitPram), 0, "", "p2p.example", 8765);
        FunSDK.SetApplication(this);
        FunSDK.SetFunIntAttr(33, 3);
        // Assigned here, before applyAutoLanguage reads it; onConfigurationChanged also reads this
        // field, so it holds nothing until initSdk has run.
        this.preferences = PreferenceUtils.getInstance(this);
        applyAutoLanguage();

        try {
            // Credentials come from manifest meta-data keys. A NameNotFoundException is only
            // printed, and startup still continues into initPaths.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            FunSDK.XMCloundPlatformInit(info.metaData.getString("APP_UUID"), info.metaData.getString("APP_KEY"), info.metaData.getString("APP_SECRET"), info.metaData.getInt("APP_MOVECARD"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initPaths();
    }

    /**
     * Reassigns appDir and five other directory fields from PathManager; called from initPaths.
     */
    public void loadPaths() {
        appDir = PathManager.getInstance(this).getAppPath();
        mediaDir = PathManager.getInstance(this).getSnapshotPath();
        imageCacheDir = PathManager.getInstance(this).getTempImagesPath();
        recordDir = PathManager.getInstance(this).getVideoRecordPath();
        tempDir = PathManager.getInstance(this).getPushImgPath();
        fileDir = PathManager.getInstance(this).getTempCapturePath();
    }

    /**
     * Finishes each tracked activity whose class simple name differs from simpleName, then clears
     * the whole list. The kept activity is no longer tracked either, so it must be added again to
     * be finished later.
     */
    public void finishActivitiesExcept(String simpleName) {
        if (this.activities != null) {
            for (Activity activity : this.activities) {
                if (!StringUtils3.isEqual(activity.getClass().getSimpleName(), simpleName)) {
                    activity.finish();
                }
            }
            this.activities.clear();
        }
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-applies the language with false instead of the true used at startup.
        StringUtils2.setLanguage(this, this.preferences.getInt("is_language_auto", 0), false);
    }

    /**
     * The activities list and instance are set before initSdk runs, and the stored decoding
     * preference is passed to the decoder before the SDK starts.
     */
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        this.activities = new ArrayList<>();
        DialogUtils.setDefaultLayout(R.layout.dlg_pass_err_xmeye);
        instance = this;
        appFolder = "/xmeye/";
        DecoderManaer.SetEnableHDec(PreferenceUtils.getInstance(this).getBoolean("device_decoding_type", false));
        initSdk();
    }
}
