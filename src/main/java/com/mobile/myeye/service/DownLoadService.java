/*
 * Queues recording downloads from devices and runs them one at a time, reporting through
 * notification 233 and broadcasts on DOWNLOAD_RECEIVER_ACTION. Requests arrive through
 * onStartCommand or a bound DownloadBinder. addDownloadTask puts each new DownloadInfo into
 * downloadList (the tasks to show) and pendingQueue (the tasks not yet started). startNextDownload
 * polls the queue, sets currentInfo and gets downloadHandle from FunSDK. OnFunSDKResult handles
 * callbacks for that handle only. On completion or failure it removes the task and calls
 * finishCurrentDownload, which starts the next task. After each list change, the size of
 * downloadList is written to the "Downloading" key of the "test" shared preferences.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.entity.DownloadInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.setting.DownLoadActivity;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.core.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 录像下载服务
 *
 */
public class DownLoadService extends Service implements IFunSDKResult {


    /**
     * 待添加显示的下载文件
     **/
    public List<DownloadInfo<?>> downloadList = new ArrayList<DownloadInfo<?>>();
    /**
     * 当前下载句柄
     **/
    public int downloadHandle;
    /**
     * 当前下载文件信息
     */
    public DownloadInfo<?> currentInfo;
    /* 是否正在下载 */
    public boolean downloading = false;
    /**
     * 发起下载请求队列
     **/
    public Queue<DownloadInfo<?>> pendingQueue;

    /* 下载结果标识 */
    public int downloadResult = 0;
    /**
     * Shared by several methods that each set the title and progress. The last call to notify
     * decides what is shown.
     */
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;


    /**
     * 广播字符串
     **/
    final static String DOWNLOAD_RECEIVER_ACTION = "com.mobile.myeye.file_download";

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Used as a FIFO queue: offer adds at the tail and poll takes from the head.
        pendingQueue = new LinkedBlockingDeque<DownloadInfo<?>>();
        // userHandle is passed to both download calls and is unregistered in onDestroy.
        userHandle = FunSDK.RegUser(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon).setAutoCancel(true);

    }

    /**
     * These throttle progress callbacks. A value of 0 means no callback has been processed yet.
     */
    public long lastUpdateTime;
    public long lastEventTime;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Callbacks for any other handle are ignored. This includes a stopped download, whose
        // handle has been zeroed. Callbacks are also ignored when no task is current.
        if (downloadHandle != ex.sender) {
            return 0;
        }
        if (currentInfo == null) {
            return 0;
        }

        //限制下载进度回调的处理频率
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        } else {
            lastEventTime = System.currentTimeMillis();
            // A 5118 progress event that arrives within 800 ms of the last processed event is
            // dropped unless it reaches 100%. For example, with arg1 1000 and arg2 500, the value
            // is 50.0, so an event 300 ms later is dropped. With arg2 1000 the value is 100.0, so
            // the event passes. Any other message type is always processed and resets the clock.
            if (lastEventTime - lastUpdateTime < 800
                    && msg.what == 5118
                    && msg.arg2 * 100.0 / msg.arg1 < 100.0) {
                return 0;
            } else {
                lastUpdateTime = lastEventTime;
            }
        }

        // One intent is built for each processed event. It carries the sign, the download type (-1
        // for time-based, 0 for file-based) and the DownloadInfo itself.
        Intent it = new Intent();
        it.setAction(DOWNLOAD_RECEIVER_ACTION);
        SharedPreferences preferences = getSharedPreferences("test",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String tempSign = currentInfo.GetStrSign();
        it.putExtra("string_sign", tempSign);
        it.putExtra("download_type", currentInfo.getObj() instanceof H264_DVR_FINDINFO ? -1 : 0);
        it.putExtra("DownLoadInfo", currentInfo);
        // A negative arg1 means failure for any message type and is checked before the switch. The
        // intent is broadcast here with status 4, and the early return skips the common broadcast
        // at the end.
        if (msg.arg1 < 0) {
            // When finishCurrentDownload calls updateNotification, it shows the failed title once
            // and then resets this value to 0.
            downloadResult = -1;
            // 下载失败
            notificationBuilder
                    .setContentTitle(FunSDK.TS("Download_Failed"));
            notificationManager.notify(233,
                    notificationBuilder.build());
            it.putExtra("download_status", 4);
            sendBroadcast(it);
            //从等待下载表中移除此任务
            removeTaskBySign(tempSign);
            editor.putInt("Downloading", downloadList.size());
            editor.commit();
            finishCurrentDownload();
            return 0;
        }

        switch (msg.what) {
            // Status 1 with an indeterminate bar. Only this case saves the list size without
            // changing the list.
            case 5116:
                //开始下载
                notificationBuilder.setContentTitle(
                        FunSDK.TS("Start_Download")).setProgress(100, 0,
                        true);
                notificationManager.notify(233,
                        notificationBuilder.build());
                it.putExtra("download_status", 1);
                editor.putInt("Downloading", downloadList.size());
                editor.commit();
                break;
            case 5118:
                //显示下载条
                double value = (msg.arg2 * 100.0) / msg.arg1;
                // The class name decides which start-time field is reported as download_file.
                String type = currentInfo.getObj().getClass().getName()
                        .toString();
                updateNotification((int) value);
                if ("com.lib.sdk.struct.H264_DVR_FINDINFO".equals(type)) {
                    it.putExtra("download_file",
                            ((H264_DVR_FINDINFO) currentInfo.getObj()).st_2_startTime
                                    .toString());
                } else {
                    it.putExtra("download_file",
                            ((H264_DVR_FILE_DATA) currentInfo.getObj()).st_3_beginTime
                                    .toString());

                }
                it.putExtra("download_status", 2);
                it.putExtra("download_position", value);
                break;
            case 5117:
                // Makes the next updateNotification call show the completion title.
                downloadResult = 1;
                //下载完成
                notificationBuilder.setContentTitle(
                        FunSDK.TS("Download_Complete")).setProgress(100, 100,
                        false);
                notificationManager.notify(233,
                        notificationBuilder.build());
                it.putExtra("download_status", 3);
                // download_name is taken before the rename, so it holds the temporary "temp_"
                // path.
                it.putExtra("download_name", currentInfo.getFileName());
                // Data was written under the "temp_" name set in addDownloadTask and is renamed to
                // the final "n-" name here. File downloads take the serial from the part of the
                // sign before the first "_". Time downloads use the task's serial.
                String tempFileName = currentInfo.getFileName();

                File tempFile = new File(tempFileName);
                String fileNewName = tempFileName;
                if (currentInfo.getObj() instanceof H264_DVR_FILE_DATA) {
                    fileNewName = StringUtils2
                            .getFileDataPath("n-" + tempSign.split("_")[0],
                                    (H264_DVR_FILE_DATA) currentInfo.getObj());
                } else if (currentInfo.getObj() instanceof H264_DVR_FINDINFO) {
                    fileNewName = StringUtils2
                            .getFindInfoPath("n-" + currentInfo.getSn(),
                                    (H264_DVR_FINDINFO) currentInfo.getObj());
                }

                tempFile.renameTo(new File(fileNewName));
                // The task is removed and the next download may already have started before the
                // status 3 broadcast at the end is sent.
                removeTaskBySign(tempSign);
                editor.putInt("Downloading", downloadList.size());
                editor.commit();
                finishCurrentDownload();
                break;
            default:
                break;
        }
        // Broadcasts for 5116, 5118, 5117 and any other message from the current handle. Other
        // messages leave download_status unset.
        sendBroadcast(it);
        return 0;
    }

    /**
     * Rejects a task whose sign is already in downloadList, or whose final "n-" file already has a
     * non-zero size. File downloads are also rejected when they equal currentInfo or are already
     * queued. An accepted task writes to a "temp_n-<sn>" path until 5117 renames it. A task object
     * of any other type is neither listed nor queued, but still reaches the start check and the
     * notification refresh.
     */
    public final void addDownloadTask(DownloadInfo<?> file) {
        if (findTaskBySign(file.GetStrSign()) != null) {
            return;
        }
        Object obj = file.getObj();
        if (obj instanceof H264_DVR_FILE_DATA) {
            String temp = "n-" + file.getSn();
            if (StringUtils2.getFileSize(StringUtils2
                    .getFileDataPath(temp, (H264_DVR_FILE_DATA) obj)) > 0) {
                // 文件已经存在;
                return;
            }
            if (file.equals(currentInfo)) {
                // 已在任务队列中;
                return;
            }

            if (pendingQueue.contains(file)) {
                return;
            }

            // The partial data never occupies the final name, so the size check above only matches
            // finished files.
            file.setFileName(StringUtils2.getFileDataPath("temp_" + temp,
                    (H264_DVR_FILE_DATA) obj));
            //加到待显示下载列表
            downloadList.add(file);
            pendingQueue.offer(file);
        } else if (obj instanceof H264_DVR_FINDINFO) {
            String temp = "n-" + file.getSn();
            if (StringUtils2.getFileSize(StringUtils2
                    .getFindInfoPath(temp, (H264_DVR_FINDINFO) obj)) > 0) {
                // 文件已经存在;
                return;
            }
            file.setFileName(StringUtils2.getFindInfoPath("temp_" + temp,
                    (H264_DVR_FINDINFO) obj));
            //加到待显示下载列表
            downloadList.add(file);
            pendingQueue.offer(file);
        }
        // Starts at once when idle. Otherwise the task waits for finishCurrentDownload.
        if (!downloading) {
            startNextDownload();
        }
        updateNotification(0);
    }


    //获取待下载列表
    public List<DownloadInfo<?>> getDownloadList() {
        // Returns the service's own list, so callers share all later changes.
        return downloadList;
    }

    /**
     * 根据标识uid获取下载对象
     */
    public final DownloadInfo<?> findTaskBySign(String sign) {
        // Linear search that returns the first entry whose sign matches, or null.
        DownloadInfo<?> ret = null;
        for (int i = 0; i < downloadList.size(); ++i) {
            DownloadInfo<?> info = downloadList.get(i);
            if (sign.equals(info.GetStrSign())) {
                ret = info;
                break;
            }
        }
        return ret;
    }

    /**
     * 取消指定下载
     */
    public final void stopDownload(DownloadInfo<?> info, String tempSign) {
        if (info == null) {
            return;
        }

        // 获取存储在手机本地的，正处于下载中的文件记录
        SharedPreferences prefs = getSharedPreferences("test",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The running-download path applies only when a handle is live and the sign matches the
        // current task. Every other request is treated as a pending task.
        if (currentInfo != null
                && downloadHandle > 0
                && tempSign.equals(currentInfo.GetStrSign())) {
            // 当前正在下载中
            int handle = downloadHandle;
            downloadHandle = 0;
            FunSDK.DevStopDownLoad(handle);
            downloading = false;
            Intent it = new Intent();
            it.setAction(DOWNLOAD_RECEIVER_ACTION);
            int downloadType = info.getObj() instanceof H264_DVR_FINDINFO ? -1
                    : 0;
            it.putExtra("download_status", 0);
            it.putExtra("string_sign", tempSign);
            DownloadInfo<?> dic = findTaskBySign(tempSign);
            if (dic != null) {
                downloadList.remove(dic);
            }

            // If a time-based download is running but the passed info is file-based, the type is
            // forced to -1 so the broadcast describes what was actually stopped.
            if (currentInfo.getObj() instanceof H264_DVR_FINDINFO) {
                // 停止当前下载
                if (info.getObj() instanceof H264_DVR_FILE_DATA) {
                    // 停止按时间下载
                    downloadType = -1;
                }
            }
            it.putExtra("download_type", downloadType);

            editor.putInt("Downloading", downloadList.size());
            editor.commit();
            sendBroadcast(it);

            currentInfo = null;

            // Waits one second off the main thread. onPostExecute then runs on the main thread,
            // starts the next task only if nothing else started in the meantime (for example, a
            // task added during that second), and resets the notification progress.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    SystemClock.sleep(1000);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (!downloading) {
                        triggerStartNext(DownLoadService.this);
                    }
                    triggerUpdateProgress(DownLoadService.this, 0);
                }
            }.execute();
        } else {
            // 尚未下载,从待下载列表里移除
            DownloadInfo<?> dic = findTaskBySign(tempSign);
            // The pending path removes the task from both the queue and the list and sends no
            // broadcast.
            if (dic != null) {
                pendingQueue.remove(dic);
                if (downloadList.contains(dic))
                    downloadList.remove(dic);

            }
            updateNotification(0);
            editor.putInt("Downloading", downloadList.size());
            editor.commit();
        }
    }

    public void cancelNotification() {
        notificationManager.cancel(233);
    }

    /**
     * Gives bound clients direct access to the service instance.
     */
    public final class DownloadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * Rebuilds each entry's sign as sn + "_" + obj.toString() and compares it with the given sign,
     * instead of calling GetStrSign.
     */
    public void removeTaskBySign(String sign) {
        for (int i = 0; i < downloadList.size(); ++i) {
            DownloadInfo<?> dic = downloadList.get(i);
            Object obj = dic.getObj();
            String sn = dic.getSn();
            String recodFile = sn + "_" + obj.toString();
            if (sign.equals(recodFile)) {
                downloadList.remove(dic);
            }
        }
    }

    /**
     * 开始下载
     */
    public final void startNextDownload() {
        // With an empty queue nothing happens and downloading is left unchanged.
        if (pendingQueue.size() <= 0) {
            return;
        }
        // Set before the request, so addDownloadTask calls made during the start do not start a
        // second download.
        downloading = true;
        DownloadInfo<?> info = pendingQueue.poll();
        currentInfo = info;
        Object obj = info.getObj();
        SharedPreferences prefs = getSharedPreferences("test",
                Context.MODE_PRIVATE);
        if (obj instanceof H264_DVR_FILE_DATA) {
            // The object is serialized with DataConverter.toBytes and written to the temporary
            // file name chosen in addDownloadTask.
            downloadHandle = FunSDK.DevDowonLoadByFile(userHandle, info.getSn(),
                    DataConverter.toBytes(obj), info.getFileName(), 0);
        } else if (obj instanceof H264_DVR_FINDINFO) {
            downloadHandle = FunSDK.DevDowonLoadByTime(userHandle,
                    info.getSn(), DataConverter.toBytes(obj), info.getFileName(), -1);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The "Download" key is set to 5 on each start, whatever the outcome.
        editor.putInt("Download", 5); //标识
        editor.commit();
    }


    /**
     * currentInfo is cleared before the next task is polled. The notification is refreshed
     * afterwards, so the title counts the new queue.
     */
    public final void finishCurrentDownload() {
        currentInfo = null;
        downloading = false;
        startNextDownload();
        updateNotification(0);
    }


    public final void updateNotification(int progress) {
        // downloadResult works once: the completion or failure title is shown once and then reset
        // to 0.
        if (downloadResult == 1) {
            // 下载完成
            notificationBuilder.setContentTitle(FunSDK.TS("Download_Complete"))
                    .setProgress(0, 0, false);
            downloadResult = 0;
        } else if (downloadResult == -1) {
            // 下载失败
            notificationBuilder.setContentTitle(FunSDK.TS("Download_Failed"))
                    .setProgress(0, 0, false);
            downloadResult = 0;
        } else {
            // Nothing running and nothing queued gives the stop title with no bar.
            if (!downloading && pendingQueue.size() == 0) {
                // 停止下载
                notificationBuilder.setContentTitle(FunSDK.TS("Stop_Download"))
                        .setProgress(0, 0, false);
            } else {
                // 正在下载
                String str = String.valueOf(pendingQueue.size() + 1);
                // The count includes the running task. For example, one running task and three
                // queued tasks give "4".
                notificationBuilder.setContentTitle(
                        String.format(FunSDK.TS("Downloading"), str))
                        .setProgress(100, progress, false);
            }
        }

        // Channel "1002" is created on every call. Creating a channel again with the same id does
        // not add a new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "1002";
            String CHANNEL_NAME = FunSDK.TS("Download");
            int importance = NotificationManager.IMPORTANCE_LOW;
            //创建通道实例
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            //将通知渠道设置到通知管理器中
            notificationBuilder.setChannelId(CHANNEL_ID);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationBuilder.setAutoCancel(true);
        // Tapping the notification opens DownLoadActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, DownLoadActivity.class), PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(233, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The active download is stopped before the user handle is unregistered.
        if (downloadHandle > 0) {
            int handle = downloadHandle;
            downloadHandle = 0;
            FunSDK.DevStopDownLoad(handle);
        }
        downloading = false;
        FunSDK.UnRegUser(userHandle);
        cancelNotification();
    }

    public int userHandle;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reads the "download_info" extra. "download_key" overrides the sign, and "download_stop"
        // chooses stopping over adding.
        if (intent != null && intent.hasExtra("download_info")) {
            DownloadInfo<?> info = (DownloadInfo<?>) intent
                    .getSerializableExtra("download_info");
            String tempSign = intent.getStringExtra("download_key");
            if (tempSign == null) {
                tempSign = info.GetStrSign();
            }
            boolean stop = intent.getBooleanExtra("download_stop", false);
            if (stop) {
                // 停止下载
                stopDownload(info, tempSign);
            } else {
                // 添加下载
                addDownloadTask(info);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A static wrapper so the anonymous AsyncTask in stopDownload can start the next task through
     * the service reference.
     */
    public static void triggerStartNext(DownLoadService service) {
        service.startNextDownload();
    }

    public static void triggerUpdateProgress(DownLoadService service, int progress) {
        service.updateNotification(progress);
    }
}
