/*
 * Builds and holds the app's storage paths: a local tree under the app name inside the root
 * directory from ReceiverUtils, and a hidden config directory under the external root. The
 * constructor fills every path field, local ones first, because the external config path needs
 * appName. createMissingDirs then creates the directories. The migrate methods move a device
 * database and a password file from the older sd-card layout into the new paths, copying before
 * deleting. needsMediaMigration reports whether the older media folder still holds data.
 */
package app.path;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import app.player.util.FileUtils;
import app.player.core.utils.StringUtils2;
import core.camera.app.util.StringUtils3;
import common.PrefStore;
import app.common.ReceiverUtils;

import java.io.File;
import java.util.Locale;

public class PathManager {

    /**
     * Every local path starts with rootDirPath; createDirs refuses any path outside it and never
     * creates its ancestors.
     */
    public String rootDirPath;          // 根目录
    public String externalRootPath;     // 外部存储根目录

    public String appName;
    public String appPath;              // 应用本地存储路径
    public String snapshotPath;         // 本地截图路径
    public String videoRecordPath;      // 录像路径
    public String upgradePath;          // 升级包保存路径
    public String logPath;              // 日志路径
    public String tempImagesPath;       // 临时图片路径
    public String tempCapturePath;      // 临时抓图路径
    public String tempAdPath;           // 广告临时路径
    public String pushDownloadPath;     // 推送下载文件路径
    public String pushImgPath;          // 推送图片路径

    public String feJsonPath;           // fe.json 文件路径
    public String dbFilePath;           // db 文件路径
    public String configPath;           // 系统配置文件目录
    public String filesTempPath;        // 临时文件目录

    public String passwordPath;         // 密码文件路径
    public String configPathExternal;       // 外部存储配置文件目录


    public static PathManager sInstance;

    public PathManager(Context context) {
        initPaths(context);
        initConfigPaths(context);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore
     * their context.
     */
    public static synchronized PathManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PathManager(context);
        }

        return sInstance;
    }


    public void migrateOldDb(Context context) {
        if (context == null) {
            return;
        }
        //==========设备列表的数据库文件移到新路径
        String oldDb = StringUtils2.getSdCardPath(context) + "/" + "DBFile.db";
        Log.d("apple", "--devlist-old:" + oldDb);
        Log.d("apple", "--devlist-new:" + this.dbFilePath);
        // The copy happens only when the old file exists and the new one does not, so a second
        // call does nothing. The old file is deleted only after copyFile reports success, so a
        // failed copy leaves it for the next attempt.
        if (FileUtils.exists(oldDb) && !FileUtils.exists(this.dbFilePath)) {
            //旧路径存在且新路径不存在时移动文件
            if (FileUtils.copyFile(oldDb, this.dbFilePath)) {
                FileUtils.deleteFile(new File(oldDb));
            }
        }
    }

    public void migratePasswordFile(Context context) {
        if (context == null) {
            return;
        }
        //==========密码文件移到新路径
        String oldPwdPath = getStoragePath(context) + "ConfigPath/" + "password.txt";
        Log.d("apple", "Path-exist1:" + FileUtils.exists(oldPwdPath));
        Log.d("apple", "Path-exist2:" + oldPwdPath);
        // The old location is getStoragePath plus ConfigPath/password.txt on the sd card, and the
        // new one is passwordPath under the external config directory; as with the database, an
        // existing new file blocks the move.
        if (FileUtils.exists(oldPwdPath)
                && !FileUtils.exists(this.passwordPath)) {
            //旧路径存在且新路径不存在时移动文件
            Log.d("apple", "copyPasswordFromOldPath-exist");
            if (FileUtils.copyFile(oldPwdPath, this.passwordPath)) {
                FileUtils.deleteFile(new File(oldPwdPath));
                // The path given to FunSDK is passwordPath, where the file now lives.
                FunSDK.SetFunStrAttr(10, this.passwordPath);
            }
        }
    }

    /**
     * Each directory is created only if it is missing: the local ones through createDirs and the
     * external config directory through createDirsOnSdCard. feJsonPath, dbFilePath and
     * passwordPath are files and are left out.
     */
    public void createMissingDirs() {
        File appPathFile = new File(appPath);
        if (!appPathFile.exists()) {
            createDirs(appPathFile.getPath());
        }

        File snapshotPathFile = new File(snapshotPath);
        if (!snapshotPathFile.exists()) {
            createDirs(snapshotPathFile.getPath());
        }

        File videoRecordFile = new File(videoRecordPath);
        if (!videoRecordFile.exists()) {
            createDirs(videoRecordFile.getPath());
        }

        File upgradeFile = new File(upgradePath);
        if (!upgradeFile.exists()) {
            createDirs(upgradeFile.getPath());
        }

        File tempImagesFile = new File(tempImagesPath);
        if (!tempImagesFile.exists()) {
            createDirs(tempImagesFile.getPath());
        }

        File tempCaptureFile = new File(tempCapturePath);
        if (!tempCaptureFile.exists()) {
            createDirs(tempCaptureFile.getPath());
        }

        File pushDownloadFile = new File(pushDownloadPath);
        if (!pushDownloadFile.exists()) {
            createDirs(pushDownloadFile.getPath());
        }

        File pushImgFile = new File(pushImgPath);
        if (!pushImgFile.exists()) {
            createDirs(pushImgFile.getPath());
        }

        File logFile = new File(logPath);
        if (!logFile.exists()) {
            createDirs(logFile.getPath());
        }

        File tempAdFile = new File(tempAdPath);
        if (!tempAdFile.exists()) {
            createDirs(tempAdFile.getPath());
        }

        File configPathFile = new File(configPath);
        if (!configPathFile.exists()) {
            createDirs(configPathFile.getPath());
        }

        File filesTempPathFile = new File(filesTempPath);
        if (!filesTempPathFile.exists()) {
            createDirs(filesTempPathFile.getPath());
        }
        File fileCfgExternal = new File(configPathExternal);
        if (!fileCfgExternal.exists()) {
            createDirsOnSdCard(fileCfgExternal.getPath());
        }
    }

    public String getAppPath() {
        return appPath;
    }

    public String getConfigPath() {
        return configPath;
    }

    public String getFilesTempPath() {
        return filesTempPath;
    }

    public String getPushDownloadPath() {
        return pushDownloadPath;
    }

    public String getFeJsonPath() {
        return feJsonPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public String getDbFilePath() {
        return dbFilePath;
    }

    public String getLogPath() {
        return logPath;
    }
    /**
     * filePath joins the sd-card path, the app name from English resources and a trailing
     * separator, for example /sdcard/App/ when the sd-card path is /sdcard, so callers append
     * names directly.
     */
    public String getStoragePath(Context context) {
        String str = "";
            String filePath =
                    StringUtils2.getSdCardPath(context) + File.separator + getLocalizedResources(
                            context.getResources(), new Locale("en")).getString(R.string.app_name)
                            + File.separator;
            Boolean bool = FileUtils.exists(str);
            if (bool) {
                return "";
            }
        return filePath;
    }

    public String getPasswordPath() {
        return passwordPath;
    }

    public String getPushImgPath() {
        return pushImgPath;
    }

    public String getTempCapturePath() {
        return tempCapturePath;
    }

    /**
     * get Resources for the given language
     */
    public final Resources getLocalizedResources(Resources mResources, Locale mLocale) {
        // Copying the configuration before changing the locale leaves the caller's Resources
        // untouched; the new Resources shares its assets and display metrics and differs only in
        // locale.
        Configuration config = new Configuration(mResources.getConfiguration());
        config.locale = mLocale;
        return new Resources(mResources.getAssets(), mResources.getDisplayMetrics(), config);
    }

    public String getTempImagesPath() {
        return tempImagesPath;
    }

    public String getUpgradePath() {
        return upgradePath;
    }

    public String getVideoRecordPath() {
        return videoRecordPath;
    }

    public interface OnCompletedListener {
        void onCompleted(boolean flag);
    }

    /**
     * Runs after initPaths because it reads appName. With external root /ext and app name App,
     * configPathExternal is /ext/App/.ConfigPath and passwordPath is
     * /ext/App/.ConfigPath/password.txt.
     */
    public final void initConfigPaths(Context context) {
        // sd card
        externalRootPath = ReceiverUtils.getExternalRootDir(context);
        configPathExternal = externalRootPath + File.separator
                + appName + "/" + ".ConfigPath";
        passwordPath = configPathExternal + File.separator + "password.txt";
    }

    public final void initPaths(Context context) {
        rootDirPath = ReceiverUtils.getRootDir(context);
        // appName comes from English resources, so the directory names stay the same whatever
        // language the device uses.
        appName = getLocalizedResources(
                context.getResources(), new Locale("en")
        ).getString(R.string.app_name);

        appPath = rootDirPath + File.separator + appName;
        snapshotPath = appPath + File.separator + "snapshot" + File.separator;
        videoRecordPath = appPath + File.separator + "videorecord" + File.separator;
        upgradePath = appPath + File.separator + "UpgradeFiles" + File.separator;
        logPath = appPath + File.separator + "log" + File.separator;
        feJsonPath = appPath + File.separator + "fe.json";
        dbFilePath = appPath + File.separator + "DBFile.db";
        tempImagesPath = appPath + File.separator + ".temp_images" + File.separator;
        tempCapturePath = appPath + File.separator + ".temp_capture" + File.separator;
        // These two append .push to appPath with no separator, so with appPath /r/App the download
        // folder is /r/App.push/download/, a sibling of appPath rather than inside it.
        pushDownloadPath = appPath + ".push" + File.separator + "download" + File.separator;
        pushImgPath = appPath + ".push" + File.separator + "img" + File.separator;
        tempAdPath = appPath + File.separator + ".temp_ad" + File.separator;
        configPath = appPath + File.separator + ".ConfigPath" + File.separator;
        filesTempPath = appPath + File.separator + ".FilesTemp" + File.separator;
    }

    public boolean needsMediaMigration(Context context) {
        // 判断移动文件是否成功完成
        boolean isComplete = PrefStore.getInstance(context).getBoolean("is_complete_move_media_path_to_android_path", false);
        // Once the completion flag is true, the disk is not checked again; otherwise any data in
        // the getStoragePath folder, with a size above zero, means a migration is needed.
        if (!isComplete) {
            long mediaDataSize = FileUtils.getDirSize(getStoragePath(context));
            return mediaDataSize > 0;
        }
        return false;
    }


    /**
     * 创建外部存储路径文件目录
     */
    public boolean createDirsOnSdCard(String path) {
        // Same walk as createDirs, but bounded by externalRootPath instead of rootDirPath.
        if (path == null || !path.startsWith(externalRootPath)) {
            return false;
        }

        String[] filePathDirs = path.split(File.separator);
        String tPath = null;
        for (int i = 0; i < filePathDirs.length; i++) {
            if (tPath == null) {
                tPath = filePathDirs[i];
            } else {
                tPath = tPath + File.separator + filePathDirs[i];
            }
            if (StringUtils3.isEmpty(tPath)) {       // 此处判断是为了避免碰到"/"这样的路径而不处理
                continue;
            }
            if (externalRootPath.contains(tPath)) {
                continue;
            }
            File f = new File(tPath);
            if (!f.exists()) {
                if (!f.mkdir()) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * 创建本地存储路径文件目录
     */
    public boolean createDirs(String path) {
        // A null path or one outside rootDirPath is refused with false.
        if (path == null || !path.startsWith(rootDirPath)) {
            return false;
        }

        // The path is rebuilt one segment at a time, and each missing prefix is made with mkdir.
        // With root /r and path /r/App/log/, split gives "", r, App and log, since the trailing
        // empty part is dropped. So the empty prefix and /r are skipped, and /r/App and then
        // /r/App/log are created.
        String[] filePathDirs = path.split(File.separator);
        String tPath = null;
        for (int i = 0; i < filePathDirs.length; i++) {
            if (tPath == null) {
                tPath = filePathDirs[i];
            } else {
                tPath = tPath + File.separator + filePathDirs[i];
            }
            if (StringUtils3.isEmpty(tPath)) {       // 此处判断是为了避免碰到"/"这样的路径而不处理
                continue;
            }
            // This is a substring test, so any prefix that is part of rootDirPath, including the
            // root itself, is left alone rather than created.
            if (rootDirPath.contains(tPath)) {
                continue;
            }
            File f = new File(tPath);
            if (!f.exists()) {
                // The first mkdir failure stops the walk with false and leaves the directories
                // already made in place.
                if (!f.mkdir()) {
                    return false;
                }
            }
        }

        return true;
    }

}
