/*
 * Shows the recordings that a background download service is fetching, keeps a copy of the
 * service's queue, and updates each entry's state as status broadcasts arrive. initLayout binds to
 * DownLoadService and registers a DownloadStatusReceiver. When the connection comes up, the
 * service's DownloadInfo list is copied into fileDataList, with H264_DVR_FINDINFO items converted
 * to file entries, and keyToFileDataMap records each entry under its sign string. Each broadcast
 * carries a sign that findFileIndex turns into a list position, and the onDownload handlers set
 * that entry's downloadType (-1 not started, 0 stopped, 1 started, 2 in progress, 3 complete, 4
 * error) before the list is redrawn. Tapping an active entry asks whether to stop it and then
 * sends a stop request back to the service; the search button clears finished entries.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.DownloadInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.adapter.DownloadAdapter;
import app.player.base.BaseActivity;
import app.player.image.ImageManager;
import app.player.core.utils.StringUtils2;
import app.common.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownLoadActivity extends BaseActivity {

    /**
     * Backing list of the adapter; the indices that findFileIndex returns and refreshItem redraws
     * are positions in this list.
     */
    public List<H264_DVR_FILE_DATA>    fileDataList    = new ArrayList<>();  // 录像文件列表
    /**
     * Keyed by the service's GetStrSign string; the text before the first "_" is used as the
     * device part when stopping or saving. Values are H264_DVR_FILE_DATA stored as Object and cast
     * back in findFileIndex.
     */
    public Map<String, Object>         keyToFileDataMap = new HashMap<>();   // Map sign and FILE_DATA

    public ImageView backButton;    // 返回键
    public ImageView searchButton;  // 编辑键
    public TextView titleView;          // 标题
    public TextView saveButton;
    public ListView listView;

    public DownloadAdapter adapter;     // 下载列表适配器
    /**
     * Stays null until onServiceConnected runs; nothing else in this class reads it.
     */
    public DownLoadService downloadService = null;
    public List<DownloadInfo<?>> downloadInfoList = new ArrayList<>();

    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Called when the connection with the service is established 服务连接成功
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("dlService", "onServiceConnected");
            // Connection callbacks arrive after bindService returns, so the list starts empty and
            // is filled here.
            downloadService = ((DownLoadService.DownloadBinder) service).getService();
            Log.e("dlService", downloadService + "");
            downloadInfoList = downloadService.getDownloadList();
            for (int i = 0; i < downloadInfoList.size(); i++) {
                currentInfo = downloadInfoList.get(i);
                // While lastFindInfo is null, the first FINDINFO item is added without checking
                // the map; later ones are added only if their sign is not already a key.
                if (currentInfo.getObj() instanceof H264_DVR_FINDINFO && (lastFindInfo == null
                        || !keyToFileDataMap.containsKey(currentInfo.GetStrSign()))) {
                    lastFindInfo = (H264_DVR_FINDINFO) currentInfo.getObj();
                    // convertFindInfo is called twice, so the list element and the map value are
                    // separate objects with equal fields; findFileIndex matches them by toString
                    // for this reason.
                    fileDataList.add(convertFindInfo(lastFindInfo));
                    keyToFileDataMap.put(currentInfo.GetStrSign(), convertFindInfo(lastFindInfo));
                }
                if (currentInfo.getObj() instanceof H264_DVR_FILE_DATA) {
                    // contains relies on equals, so a FILE_DATA item already listed is not added a
                    // second time on a reconnect.
                    if (!fileDataList.contains((H264_DVR_FILE_DATA) currentInfo.getObj())) {
                        fileDataList.add((H264_DVR_FILE_DATA) currentInfo.getObj());
                        keyToFileDataMap.put(currentInfo.GetStrSign(), currentInfo.getObj());
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // This refresh also runs when the queue is empty and the loop body never executes.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Called when the connection with the service disconnects unexpectedly 服务停止或崩溃
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("dlService", "onServiceDisconnected");
        }
    };

    public H264_DVR_FINDINFO lastFindInfo = null;
    /**
     * Shortcut for findFileIndex, used only while the element at this index still equals
     * cachedFileData.
     */
    public int cachedIndex = -1;
    public H264_DVR_FILE_DATA cachedFileData = null;
    public BroadcastReceiver downloadReceiver;
    public DownloadInfo<?> currentInfo;
    /**
     * Keeps a second stop dialog from opening while one is visible; cancel, confirm and dismiss
     * all clear it.
     */
    public boolean stopDialogShowing;

    /**
     * Receives only broadcasts that match the filter set up in initLayout and sends each status
     * code to one handler.
     */
    public class DownloadStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String sign = intent.getStringExtra("string_sign");
            // A broadcast without a status defaults to 0 and is handled as a stop.
            int status = intent.getIntExtra("download_status", 0);
            switch (status) {
                case 0:
                    onDownloadStopped(sign);
                    break;
                case 1:
                    onDownloadStarted(sign);
                    break;
                case 2:
                    onDownloadProgress(sign, intent.getStringExtra("download_file"),
                            intent.getDoubleExtra("download_position", 0.0));
                    break;
                case 3:
                    onDownloadComplete(sign, intent.getStringExtra("download_name"));
                    break;
                case 4:
                    // Status 4 reuses the progress path with position -1, which onDownloadProgress
                    // turns into the error state 4.
                    onDownloadProgress(sign, intent.getStringExtra("download_file"), -1);
                    break;
            }
            // Redraws even for status codes that match no case.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Copies channel, type, name, window handle, stream type and both timestamps field by field
     * into a new file entry; the two time structs number their fields differently, so each pairing
     * is written out by hand. downloadType -1 marks the entry as not started, so tapping it opens
     * the stop dialog.
     */
    public H264_DVR_FILE_DATA convertFindInfo(H264_DVR_FINDINFO findInfo) {
        H264_DVR_FILE_DATA fileData = new H264_DVR_FILE_DATA();
        fileData.st_0_ch = findInfo.st_0_nChannelN0;
        fileData.st_1_size = findInfo.st_1_nFileType;
        fileData.st_2_fileName = findInfo.st_4_fileName;
        fileData.st_5_wnd = findInfo.st_5_hWnd;
        fileData.st_6_StreamType = findInfo.st_6_StreamType;
        fileData.st_3_beginTime.st_0_year = findInfo.st_2_startTime.st_0_dwYear;
        fileData.st_3_beginTime.st_1_month = findInfo.st_2_startTime.st_1_dwMonth;
        fileData.st_3_beginTime.st_2_day = findInfo.st_2_startTime.st_2_dwDay;
        fileData.st_3_beginTime.st_4_hour = findInfo.st_2_startTime.st_3_dwHour;
        fileData.st_3_beginTime.st_5_minute = findInfo.st_2_startTime.st_4_dwMinute;
        fileData.st_3_beginTime.st_6_second = findInfo.st_2_startTime.st_5_dwSecond;
        fileData.downloadType = -1;
        fileData.st_4_endTime.st_0_year = findInfo.st_3_endTime.st_0_dwYear;
        fileData.st_4_endTime.st_1_month = findInfo.st_3_endTime.st_1_dwMonth;
        fileData.st_4_endTime.st_2_day = findInfo.st_3_endTime.st_2_dwDay;
        fileData.st_4_endTime.st_4_hour = findInfo.st_3_endTime.st_3_dwHour;
        fileData.st_4_endTime.st_5_minute = findInfo.st_3_endTime.st_4_dwMinute;
        fileData.st_4_endTime.st_6_second = findInfo.st_3_endTime.st_5_dwSecond;
        return fileData;
    }

    // Find index of key, -1 if not found
    public int findFileIndex(String sign) {
        // Null or unknown signs return cachedIndex rather than a literal -1. For a known sign
        // whose stored value has the same toString as element 1 of a three-item list, the scan
        // returns 1.
        if (sign == null) {
            return cachedIndex;
        }
        if (keyToFileDataMap.get(sign) == null) {
            return cachedIndex;
        }
        // First, check cachedIndex and cachedFileData
        if (cachedIndex != -1 && cachedIndex < fileDataList.size()
                && cachedFileData != null) {
            // Removing items shifts positions, so a cached index is kept only if the element now
            // at that index still equals cachedFileData; otherwise it is reset and a full scan
            // follows.
            H264_DVR_FILE_DATA testData = fileDataList.get(cachedIndex);
            if (!cachedFileData.equals(testData)) {
                cachedIndex = -1;
            }
        }
        if (cachedIndex != -1) {
            return cachedIndex;
        }

        //   Cached Index is no good
        //   Search for match
        for (int i = 0; i < fileDataList.size(); i++) {
            H264_DVR_FILE_DATA fileData = fileDataList.get(i);
            if (fileData == null && !keyToFileDataMap.containsKey(sign)) {
                return cachedIndex;
            }

            // Matching by toString lets a list element match its map value even when they are
            // distinct objects, as with the two conversions in onServiceConnected.
            if (((H264_DVR_FILE_DATA) keyToFileDataMap.get(sign)).toString().equals(fileData.toString())) {
                return i;
            }
        }
        return cachedIndex;
    }

    /**
     * Linear search over the map keys with equals; returns the first key whose value equals data,
     * or null. A null key ends the search early.
     */
    public String findKeyByData(H264_DVR_FILE_DATA data) {
        for (String key : keyToFileDataMap.keySet()) {
            if (keyToFileDataMap.containsKey(key) && key != null) {
                if (data.equals(keyToFileDataMap.get(key))) {
                    return key;
                }
            } else {
                break;
            }
        }
        return null;
    }

    @Override
    public void initLayout(Bundle arg0) {
        // The adapter is built right away on the still-empty list; the service callback fills it
        // later and calls notifyDataSetChanged.
        setContentView(R.layout.fragment_downloading_list);
        // Bind to the service
        Intent serviceIntent = new Intent(this, DownLoadService.class);
        // Bind to the service and call getDownloadList and update the list

        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.e("dlService", "bindService");

        // Register the BroadcastReceiver
        downloadReceiver = new DownloadStatusReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach DownloadStatusReceiver.
        filter.addAction("com.mobile.myeye.file_download");
        // Register receiver listening download process broadcast
        ReceiverUtils.registerReceiver(this, downloadReceiver, filter);

        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unbinds first, then unregisters the receiver once; clearing the field makes a repeat
        // call skip the unregister.
        unbindService(serviceConnection);
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dev_video_setting_back_btn:  // 退出
                finish();
                break;
            // Removes stopped (0), complete (3) and error (4) entries. Their keys stay in
            // keyToFileDataMap, so a later broadcast for one of them finds no element in the scan
            // and is ignored.
            case R.id.tv_search:  // 删除已下载好的列表
                Iterator<H264_DVR_FILE_DATA> iter =
                        fileDataList.iterator();
                while (iter.hasNext()) {
                    switch (iter.next().downloadType) {
                        case 0:  // stopped
                        case 3:  // complete
                        case 4:  // error
                            // Iterator.remove is the only way to delete during this loop without a
                            // ConcurrentModificationException.
                            iter.remove();
                            break;
                        default:  // not downloaded, not completed
                            break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    public void initViews() {

        // The adapter holds fileDataList itself, so later changes to the list need only a notify
        // call, not a new adapter.
        adapter = new DownloadAdapter(this, fileDataList);

        titleView = findViewById(R.id.tv_config_title);
        saveButton = findViewById(R.id.iv_dev_video_setting_save_btn);
        listView = findViewById(R.id.file_download_list);
        backButton = findViewById(R.id.iv_dev_video_setting_back_btn);
        searchButton = findViewById(R.id.tv_search);

        saveButton.setVisibility(View.GONE);
        titleView.setText(FunSDK.TS("Download_List"));

        listView.setAdapter(adapter);

        setListeners();
    }

    public final void setListeners() {
        // The activity's own onClick handles both buttons.
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                H264_DVR_FILE_DATA fileData = fileDataList.get(position);
                if (fileData != null) {
                    // Entries that are not started, started or in progress open the stop dialog;
                    // all other states only toggle isChecked.
                    switch (fileData.downloadType) {
                        case -1: // not started
                        case 1: // downloading, 正在下载
                        case 2: // in progress
                            final SweetAlertDialog dialog = new SweetAlertDialog(DownLoadActivity.this)
                                    .setTitleText(FunSDK.TS("Stop_Download"))
                                    .setContentText(FunSDK.TS("Stop_Download_confirm"))
                                    .setConfirmText(FunSDK.TS("OK"))
                                    .setCancelText(FunSDK.TS("Cancel"))
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            stopDialogShowing = false;
                                            sweetAlertDialog.dismiss();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The entry is marked stopped before the request is
                                            // sent. The service gets the text before the first "_"
                                            // of the entry's key as sign, or the current device id
                                            // when the entry has no key; for a key like A_B it
                                            // gets A.
                                            fileData.downloadType = 0;
                                            fileData.isChecked = false;
                                            stopDialogShowing = false;
                                            String sign;
                                            if (findKeyByData(fileData) == null) {
                                                sign = DeviceManager.getInstance().currentDevId;
                                            } else {
                                                sign = findKeyByData(fileData).split("_")[0];
                                            }
                                            DownloadInfo<?> downloadInfo = new DownloadInfo<>(position, sign, fileData);
                                            Intent intent = new Intent(DownLoadActivity.this, DownLoadService.class);
                                            intent.putExtra("download_info", downloadInfo);
                                            intent.putExtra("download_stop", true);
                                            // The full key goes along with the stop flag so the
                                            // service can identify the item.
                                            intent.putExtra("download_key", findKeyByData(fileData));
                                            startService(intent);
                                            // For list view
                                            fileDataList.remove(fileData);
                                            // The map still holds the entry at this point, because
                                            // only the list entry was removed above, so the key
                                            // lookup still succeeds.
                                            keyToFileDataMap.remove(findKeyByData(fileData));
                                            adapter.notifyDataSetChanged();
                                            sDialog.dismiss();
                                        }
                                    });
                            // A dialog is built on every tap but is shown only when none is
                            // already showing.
                            if (!stopDialogShowing) {
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        stopDialogShowing = false;
                                    }
                                });
                                dialog.show();
                                stopDialogShowing = true;
                            }
                            break;
                        default:
                            fileData.isChecked = !fileData.isChecked;
                            break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 下载结束
    public void onDownloadComplete(String sign, String name) {
        // Marks the entry complete, builds its local path from "n-" plus the device part of the
        // sign, and passes that path to ImageManager as message 1.
        if (fileDataList == null || fileDataList.size() <= 0)
            return;
        int index = findFileIndex(sign);
        if (index < 0)
            return;
        else {
            H264_DVR_FILE_DATA currentFileData = fileDataList.get(index);
            currentFileData.downloadType = 3;
            String strPath = "n-" + sign.split("_")[0];
            String filePath = StringUtils2.getFileDataPath(strPath, currentFileData);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ImageManager.getInstance().sendMessage(1, filePath);
        }
    }

    // 结束下载
    public void onDownloadStopped(String sign) {
        // Marks the matching entry stopped; unknown signs and an empty list change nothing.
        if (fileDataList == null || fileDataList.size() <= 0)
            return;
        int index = findFileIndex(sign);
        if (index < 0)
            return;
        else {
            fileDataList.get(index).downloadType = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 开始下载
    public void onDownloadStarted(String sign) {
        // Marks the matching entry as started.
        if (fileDataList == null || fileDataList.size() <= 0)
            return;
        int index = findFileIndex(sign);
        if (index < 0)
            return;
        else {
            fileDataList.get(index).downloadType = 1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 进度更新
    public void onDownloadProgress(String sign, String fileName,
                                   double position) {
        // A negative position puts the entry in the error state, resets its position and clears
        // its check mark. Otherwise the position is stored and the state set to 2 only when
        // fileName equals the begin-time string or starts with "H264_DVR_TIME"; other names leave
        // the entry unchanged.
        if (fileDataList == null || fileDataList.size() <= 0)
            return;
        int index = findFileIndex(sign);
        if (index < 0)
            return;
        else {
            H264_DVR_FILE_DATA currentFileData = fileDataList.get(index);
            if (position < 0.0) {
                currentFileData.currentPos = 0.0;
                currentFileData.isChecked = false;
                currentFileData.downloadType = 4;
            } else {
                if (fileName.equals(currentFileData.st_3_beginTime.toString())) {
                    currentFileData.currentPos = position;
                    currentFileData.downloadType = 2;
                }
                if (fileName.startsWith("H264_DVR_TIME")) {
                    currentFileData.currentPos = position;
                    currentFileData.downloadType = 2;
                }
            }
            // refreshItem redraws only the affected row instead of the whole list.
            if (adapter != null)
                adapter.refreshItem(listView, index);
        }
    }

    /**
     * Receives events but takes no action.
     */
    public void onEvent(int event) {
    }

    /**
     * SDK results are not handled here and always return 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
