/*
 * Lists the recorded files found on the current device for one chosen day, and lets the user check
 * files to download or stop downloads already running. On create it sends a FunSDK file search for
 * the range set in onAttach, which is the current day from 00:00:00 to 23:59:59. OnFunSDKResult
 * fills the shared fileDataList, adds a trailing null and refreshes the adapter. Checked rows go
 * to DownLoadService by Intent. The onDownload* callbacks find each row by its sign (device id +
 * "_" + the file's toString()) and update its downloadType and currentPos. The date picker runs
 * the search again for the picked day.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.DownloadInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.player.image.ImageManager;
import app.player.core.utils.StringUtils2;
import app.player.adapter.FileListAdapter;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.Collections;

/**
 * 通过文件列表下载文件
 */
public class DownloadByFileListFragment extends DownloadFragment implements View.OnClickListener {

    public RelativeLayout downloadLayout;
    public TextView downloadButton;


    public CheckBox checkAllBox;
    public ListView fileListView;
    public ImageView checkDateIcon;


    public FileListAdapter adapter;
    public Calendar calendar;
    public DatePickerDialog datePickerDialog;

    /**
     * Set while the stop-download confirmation is on screen, so repeated taps don't stack dialogs;
     * cancel, confirm and dismiss all clear it.
     */
    public boolean dialogShowing;

    /**
     * Cached row index for findIndexBySign, checked against selectedFileData; -1 means no cached
     * hit. This class only ever resets them to -1.
     */
    public int selectedIndex = -1;
    public H264_DVR_FILE_DATA selectedFileData = null;

    /**
     * Handles both date picker buttons. Positive builds a query for the whole picked day and
     * searches again; negative just closes the picker.
     */
    public DialogInterface.OnClickListener dateDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    datePickerDialog.cancel();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    int year = datePickerDialog.getDatePicker().getYear();
                    // DatePicker months are zero-based, so month index 2 becomes 3 here, matching
                    // the 1-based months that setQueryRange writes.
                    int month = datePickerDialog.getDatePicker().getMonth()+1;
                    int day = datePickerDialog.getDatePicker().getDayOfMonth();
                    setQueryRange(year,month,day,0,0,0,year,month,day,23,59,59);
                    queryFileList();
                    break;
            }
        }
    };

    /**
     * Sends clicks on the download area, download button, check-all box and date icon to onClick.
     * The adapter's item action and a row tap both go to onListItemCheckChanged, so the two routes
     * behave the same. Needs the views and the adapter to exist, so it runs from onCreateView
     * after setAdapter.
     */
    public final void bindListeners() {
        downloadLayout.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        checkDateIcon.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        //单项被选中
        adapter.setOnItemActionListener(new FileListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {
                onListItemCheckChanged(position);
            }
        });
        //选中或取消下载项
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemCheckChanged(position);
            }
        });
    }


    /**
     * Toggles a row's check. For rows that are preparing (-1), started (1) or downloading (2) it
     * asks whether to stop instead. The trailing null row gives null here and only triggers a
     * refresh.
     */
    public final void onListItemCheckChanged(int position) {
        final H264_DVR_FILE_DATA fileData = fileDataList.get(position);
        if (fileData != null) {
            switch (fileData.downloadType) {
                case -1://正在准备
                case 1://已开始
                case 2://正在下载中
                    Dialog dialog = new SweetAlertDialog(devActivity)
                            .setTitleText(FunSDK.TS("Stop_Download"))
                            .setContentText(FunSDK.TS("Stop_Download_confirm"))
                            .setConfirmText(FunSDK.TS("OK"))
                            .setCancelText(FunSDK.TS("Cancel"))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialogShowing = false;
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialogShowing = false;
                                    // Marks the row stopped and unchecked at once instead of
                                    // waiting for onDownloadStopped. It then sends the same
                                    // download_info with download_stop set to true.
                                    fileData.downloadType = 0;
                                    fileData.isChecked = false;
                                    DownloadInfo<H264_DVR_FILE_DATA> downloadInfo = new DownloadInfo<>(position, DeviceManager.getInstance().currentDevId, fileData);
                                    Intent intent = new Intent(devActivity, DownLoadService.class);
                                    intent.putExtra("download_info", downloadInfo);
                                    intent.putExtra("download_stop", true);
                                    devActivity.startService(intent);
                                    adapter.notifyDataSetChanged();
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            dialogShowing = false;
                        }
                    });
                    // The dialog is built on every tap but shown only when none is already up.
                    if (!dialogShowing) {
                        dialog.show();
                        dialogShowing = true;
                    }
                    break;
                default:
                    fileData.isChecked = !fileData.isChecked;
                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the "n-"-prefixed local path from the device id and file data, and only a size above
     * 0 there counts as already saved; that case shows a toast and nothing starts. Otherwise the
     * row is marked preparing (-1) and the index, device id and file go to DownLoadService.
     */
    public final void startDownload(final int index, final H264_DVR_FILE_DATA fileData) {
        String sFileName = StringUtils2.getFileDataPath("n-" + DeviceManager.getInstance().currentDevId, fileData);
        long size = StringUtils2.getFileSize(sFileName);
        if (size > 0L) {
            Toast.makeText(devActivity, FunSDK.TS("File_Exists"), Toast.LENGTH_SHORT).show();
        } else {
            fileData.downloadType = -1;
            DownloadInfo<H264_DVR_FILE_DATA> downloadInfo = new DownloadInfo<>(index, DeviceManager.getInstance().currentDevId, fileData);
            Intent intent = new Intent(devActivity, DownLoadService.class);
            intent.putExtra("download_info", downloadInfo);
            devActivity.startService(intent);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a file search for the range held in findInfo; the loading dialog stays up until
     * OnFunSDKResult dismisses it. The dialog is first bound to devActivity when it has no live
     * activity, then its text is set. checkAllBox can be null because onCreate calls this before
     * onCreateView builds the views.
     */
    public final void queryFileList() {
        //显示菊花
        if (LoadingDialog.getActivity() == null
                || LoadingDialog.getActivity().isFinishing()) {
            LoadingDialog.show(devActivity);
        }
        LoadingDialog.show(FunSDK.TS("Wait"));

        if (checkAllBox != null) {
            checkAllBox.setChecked(false);
        }
        // findInfo is turned into bytes for the SDK; the result comes back through OnFunSDKResult
        // for the handle registered in onAttach.
        FunSDK.DevFindFile(sdkHandle, DeviceManager.getInstance().currentDevId,
                DataConverter.toBytes(findInfo), 999, 3000, 0);

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        //隐藏菊花
        LoadingDialog.dismiss();
        // A negative arg1 is an error for that message. It is passed to ErrorHandler, and the list
        // keeps its old contents.
        if (msg.arg1 < 0) {
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            case 5101://媒体文件查询, 文件总数为 arg1
                // The old results are cleared before the count is checked, so an empty search
                // leaves an empty list and a toast.
                fileDataList.clear();
                int count = msg.arg1;
                if (count == 0) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(devActivity, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                // Each element must be constructed before bytesToObj fills the array from pData;
                // with arg1 = 3 the array holds three structs.
                final H264_DVR_FILE_DATA[] filedatas = new H264_DVR_FILE_DATA[count];
                for (int i = 0; i < count; i++) {
                    filedatas[i] = new H264_DVR_FILE_DATA();
                }
                DataConverter.bytesToObj(filedatas, msgContent.pData);
                Collections.addAll(fileDataList, filedatas);
                //补空白视图
				fileDataList.add(null);
                adapter.notifyDataSetChanged();
                break;
        }
        return 0;
    }

    /**
     * 列表item的各个状态
     * -1：正在准备
     *  0：已停止
     *  1：已开始
     *  2：正在下载中
     *  3：已完成
     */
    @Override
    public void onDownloadStarted(String sign) {
        // Finds the row for the sign and marks it started (1); a sign with no matching row is
        // ignored.
        if (fileDataList != null && fileDataList.size() >0) {
            int index = findIndexBySign(sign);
            if (index < 0) {
                return;
            }
            H264_DVR_FILE_DATA fileData = fileDataList.get(index);
            fileData.downloadType = 1;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadStopped(String sign) {
        // Marks the matched row stopped (0); an unmatched sign is ignored.
        if (fileDataList != null && fileDataList.size() >0) {
            int index = findIndexBySign(sign);
            if (index < 0) {
                return;
            }
            H264_DVR_FILE_DATA fileData = fileDataList.get(index);
            fileData.downloadType = 0;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadProgress(String sign, String beginTime, double currentPos) {
        if (fileDataList != null && fileDataList.size() >0) {
            int index = findIndexBySign(sign);
            if (index < 0) {
                return;
            }
            H264_DVR_FILE_DATA fileData = fileDataList.get(index);
            // A negative position resets progress to 0, unchecks the row and sets downloadType to
            // 4.
            if (currentPos < 0) {//小于0代表下载出错
                fileData.currentPos = 0;
                fileData.isChecked = false;
                fileData.downloadType = 4;
            } else {
                // Progress and state 2 are applied only when beginTime equals the row's begin time
                // string; otherwise the row is left unchanged but still redrawn.
                if (beginTime.equals(fileData.st_3_beginTime.toString())) {
                    fileData.currentPos = currentPos;
                    fileData.downloadType = 2;
                }
            }
            // Redraws only this row through the adapter, not the whole list.
            adapter.refreshItem(fileListView, index);
        }
    }

    @Override
    public void onDownloadFinished(String sign, String saveFileName) {
        if (fileDataList != null && fileDataList.size() >0) {
            int index = findIndexBySign(sign);
            if (index < 0) {
                return;
            }
            H264_DVR_FILE_DATA fileData = fileDataList.get(index);
            fileData.downloadType = 3;
            // The device id is the text before the first underscore in the sign. It rebuilds the
            // same "n-" path that startDownload checks.
            String devId = sign.split("_")[0];
            String fileName = StringUtils2.getFileDataPath("n-" + devId, fileData);//以n-开头的文件名
            adapter.notifyDataSetChanged();
            // Passes the finished file's path to ImageManager.
            ImageManager.getInstance().sendMessage(1, fileName);
        }
    }

    /**
     * Returns the index of the row whose sign (current device id + "_" + the row's toString())
     * equals sign, or -1 if none does. A cached selectedIndex is kept only if the row at that
     * index still equals selectedFileData; otherwise it is dropped and the list is scanned. The
     * scan stops at the first null, which is the trailing blank row, and returns -1. Because the
     * sign is built from the current device id, signs from another device never match.
     */
    public int findIndexBySign(String sign) {
        //查找代码优化，加入index缓存
        if (selectedIndex != -1 && selectedIndex < fileDataList.size()
                && selectedFileData != null) {
            H264_DVR_FILE_DATA tmp = fileDataList.get(selectedIndex);
            if (!selectedFileData.equals(tmp)) {
                //如果不相同，则恢复成未命中状态
                selectedIndex = -1;
            }
        }
        if (selectedIndex == -1) {
            for (int i = 0; i < fileDataList.size(); i++) {
                H264_DVR_FILE_DATA cur = fileDataList.get(i);
                if (cur == null) {
                    return selectedIndex;
                }
                String devId = DeviceManager.getInstance().currentDevId;
                String startTime = cur.toString();
                String curSign = devId + "_" + startTime;
                if (curSign.equals(sign)) {
                    return i;
                }
            }
        }
        return selectedIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_by_file_list, container, false);
        fileListView = (ListView) view.findViewById(R.id.file_download_list);
        checkDateIcon = (ImageView) view.findViewById(R.id.ib_check_date);
        downloadLayout = (RelativeLayout) view.findViewById(R.id.rl_download_layout);
        downloadButton = (TextView) view.findViewById(R.id.tv_download);
        checkAllBox = (CheckBox) view.findViewById(R.id.cb_is_checked_all);
        // The adapter already exists here because onCreate runs before onCreateView.
        fileListView.setAdapter(adapter);
        bindListeners();
        BaseActivity.adjustLayout(findLayoutRoot(view));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // super.onAttach must run first: it assigns devActivity and creates findInfo and
        // fileDataList, which setQueryRange below and onCreate both use.
        super.onAttach(activity);
        //禁止取消菊花可见
        LoadingDialog.setCancelable(false);
        //初始化日历控件
        calendar = Calendar.getInstance();
        // The default query covers the whole current day, 00:00:00 to 23:59:59, with Calendar's
        // zero-based month shifted up by one.
        setQueryRange(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        // The picker takes Calendar's zero-based month unchanged. No date-set callback is passed;
        // the buttons set below read the picker directly.
        datePickerDialog = new DatePickerDialog(activity, null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, FunSDK.TS("Yes"), dateDialogListener);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, FunSDK.TS("Cancel"), dateDialogListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter shares fileDataList, so filling that list in OnFunSDKResult and then calling
        // notifyDataSetChanged is what updates the rows.
        adapter = new FileListAdapter(devActivity, fileDataList);
        //查询文件
        queryFileList();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onEvent() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_download_layout:
            case R.id.tv_download://开始下载
                boolean hasDownload = false;
                // A row starts only if it is non-null and checked, has no progress yet (currentPos
                // <= 0), and is not preparing (-1) or downloading (2). The toast shows only if at
                // least one row started.
                for (int i = 0; i < fileDataList.size(); i++) {
                    H264_DVR_FILE_DATA fileData = fileDataList.get(i);
                    if (fileData != null && fileData.isChecked) {
                        if (fileData.currentPos <= 0.0) {
                            switch (fileData.downloadType) {
                                case -1://正在准备
                                case 2://正在下载中
                                    break;
                                default:
                                    startDownload(i, fileData);
                                    hasDownload = true;
                                    break;
                            }
                        }
                    }
                }
                if (hasDownload) {
                    Toast.makeText(devActivity, FunSDK.TS("Start_Download"), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cb_is_checked_all://全选或全不选
                if (adapter != null) {
                    // Applies the box's new checked state to every row through the adapter.
                    adapter.setAllChecked(checkAllBox.isChecked());
                }
                break;
            case R.id.ib_check_date://选择日期进行查询
                datePickerDialog.show();
                break;
        }
    }
}
