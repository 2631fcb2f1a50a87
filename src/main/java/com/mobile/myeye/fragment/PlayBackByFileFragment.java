/*
 * Shows the recorded files of a device as a gallery of cards, and flips to a single thumbnail with
 * a time label while the user scrubs through playback time. FileSearchModel runs the searches and
 * reports back through onFilesFound and onError. The gallery then selects a file and the
 * OnPlayerActionListener is asked to play or seek. Player time arrives through setCurrentPosition
 * and seekToTime, which are ignored while the touching flag is set. Touching is set on touch down
 * and cleared 2 seconds after release. Thumbnail downloads and cloud deletions finish in
 * OnFunSDKResult, and createView must run before any other method because the others use gallery,
 * adapter and model.
 */
package com.mobile.myeye.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.myeye.widget.FixedGallery;
import com.mobile.optimus.connect.R;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;

import app.player.DeviceManager;
import app.core.main.adapter.FileGalleryAdapter;
import app.core.main.listener.OnDeleteDoneListener;
import app.core.main.listener.OnPlayerActionListener;
import app.device.model.FileSearchModel;
import app.core.main.search.record.RecordFileSearcher;
import app.core.util.BitmapUtils;
import app.player.core.utils.StringUtils2;
import app.common.TimeUtils;
import app.ui.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 配置回放文件列表
 */
public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener,
        AdapterView.OnItemSelectedListener, FileGalleryAdapter.OnItemActionListener,
        RecordFileSearcher.OnSearchResultListener, AdapterView.OnItemLongClickListener, IFunSDKResult {

    /**
     * Handler message codes: MSG_AUTO_FLING carries the target gallery index in arg1, and
     * MSG_SET_TOUCH clears the touching flag.
     */
    private static final int MSG_AUTO_FLING = 0;
    private static final int MSG_SET_TOUCH = 1;

    public FixedGallery gallery;
    public FileGalleryAdapter adapter;
    /**
     * True from a touch down until 2 seconds after release; always read and written under
     * touchLock, because player updates and the handler both check it.
     */
    public boolean touching;
    public byte[] touchLock = new byte[1];
    public ImageTextView thumbView;
    public PlaybackPositionListener positionListener;
    public int callbackId;
    /**
     * Nonzero while one thumbnail download is running, and zero when idle; only one download is in
     * flight at a time.
     */
    public int downloadTaskId;
    /**
     * Latest second asked for while a download was busy; zero means none, so a busy-time request
     * for second 0 is dropped.
     */
    public int pendingIndex;
    public FileSearchModel model;
    public AnimatorSet rightOutAnim;
    public AnimatorSet rightInAnim;
    public AnimatorSet leftOutAnim;
    public AnimatorSet leftInAnim;
    /**
     * Set when the gallery-to-thumbnail flip starts and cleared when its first half ends, so
     * repeated updateProgress calls do not restart the flip.
     */
    public boolean transitioning;
    public OnPlayerActionListener playerListener;
    public OnDeleteDoneListener deleteListener;
    public View contentView;
    /**
     * False after an empty search; updateProgress and flipToThumb do nothing while it is false.
     */
    public boolean hasRecords = true;
    public List<PlayInfo> playInfos = new ArrayList<PlayInfo>();
    /**
     * Last play time in seconds, compared against the first file's start in onItemAction.
     */
    public int lastPosition;
    /**
     * Queue of cloud file names, consumed head first, one per delete result in OnFunSDKResult.
     */
    public ArrayList<String> pendingDeleteFiles;

    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued fling and touch messages are removed first so they cannot reach the adapter after
        // it is released.
        handler.removeCallbacksAndMessages(null);
        if (downloadTaskId != 0) {
            FunSDK.CancelDownloadRecordImage(model.devId, downloadTaskId);
            downloadTaskId = 0;
        }
        if (adapter != null) {
            adapter.release();
        }
        FunSDK.UnRegUser(callbackId);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters: findViews sets gallery and thumbView, which initGallery and
        // initAnimations then use.
        contentView = inflater.inflate(R.layout.fragment_record_by_file, container, false);
        findViews();
        initGallery();
        initAnimations();
        return contentView;
    }

    @Override
    public void onEvent() {
    }

    /**
     * Loads two flip pairs: the right pair turns the gallery into the thumbnail, and the left pair
     * turns it back. Their targets are set just before each start in updateProgress and
     * flipToThumb.
     */
    public final void initAnimations() {
        rightOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.right_out_animation);
        rightInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.right_in_animation);
        leftOutAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.left_out_animation);
        leftInAnim = (AnimatorSet) AnimatorInflater.loadAnimator(attachedActivity, R.animator.left_in_animation);
        // 缩放翻转动画
        float scale = getResources().getDisplayMetrics().density * 16000;
        // Camera distance is density times 16000, e.g. 32000 at density 2; a distant camera keeps
        // the 3D flip from distorting the view.
        thumbView.setCameraDistance(scale);
        gallery.setCameraDistance(scale);
        rightOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The views swap only once the outgoing half has ended, and then the incoming half
                // starts; transitioning is cleared here, before that second half finishes.
                gallery.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.VISIBLE);
                rightInAnim.start();
                transitioning = false;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        leftOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The return flip does not touch transitioning, since flipToThumb never sets it.
                gallery.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.INVISIBLE);
                leftInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    public final void initGallery() {
        // Registers this fragment for FunSDK results; the id is needed by thumbnail downloads and
        // cloud deletes.
        callbackId = FunSDK.GetId(callbackId, this);
        // The model keeps the playInfos list itself, which is why setPlayInfos refills that list
        // instead of replacing it.
        model = new FileSearchModel(getActivity(), playInfos, this);
        adapter = new FileGalleryAdapter(getActivity(), model.fileList, gallery);
        adapter.setItemWidth(screenWidth);
        adapter.setOnItemActionListener(this);
        adapter.setOnItemSelectListener(this);
        gallery.setOnItemLongClickListener(this);
        gallery.setAdapter(adapter);
        gallery.setUnselectedAlpha(0.5f);
        // Selection callbacks fire only once a fling settles, not for every item passed.
        gallery.setCallbackDuringFling(false);
        setSearchFinished(true);
    }

    public final void findViews() {
        gallery = (FixedGallery) contentView.findViewById(R.id.record_file_fg);
        gallery.setOnTouchListener(this);
        thumbView = (ImageTextView) contentView.findViewById(R.id.thumb_by_time_it);
    }

    /**
     * 设置设备
     * 
     * @param position
     */
    public void refreshDevice(int position) {
        // Position indexes playInfos; an index outside the list throws.
        adapter.setDevice(playInfos.get(position).getDevId(), playInfos.get(position).getChannel());
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取界面model对象
     * 
     * @return
     */
    public FileSearchModel getModel() {
        return model;
    }

    /**
     * 根据时间搜索录像文件
     * 
     * @param id
     *            设备ID
     * @param date
     *            限定时间
     * @param recordType
     *            录像类型
     */
    public void searchByDate(String id, Date date, int recordType) {
        model.searchByDate(id, date, 0, recordType);
    }

    public void searchWithFlags(String devId, Date bDate, int channel, int... flags) {
        model.searchWithFlags(devId, bDate, 0, channel, flags);
    }

    /**
     * 跳转到指定时间上<br />
     * 
     * @param d
     */
    public void seekToTime(String[] d) {
        // Runs under touchLock so a user drag that starts now wins over this seek.
        synchronized (touchLock) {
            if (touching) {
                return;
            }
            int seekPosition = model.findPositionByTime(d);
            // The reported play time is the last position, as in setCurrentPosition.
            lastPosition = (int) TimeUtils.toSeconds(d[0], d[1], d[2].substring(0, 2));
            // The model can return an index past the gallery's end, and such an index is skipped.
            if (seekPosition < gallery.getCount()) {
                gallery.setSelection(seekPosition);
                adapter.selectPosition(seekPosition, true, isPlayerActive());
                if (d != null) {
                    adapter.setPlayDate(seekPosition, TimeUtils.parseDate(d[0], d[1], d[2].substring(0, 2)));
                }
            }
        }
    }

    /**
     * 跳转到指定的时间点并以秒为单位
     * 
     * @param pos
     */
    public void setCurrentPosition(int pos) {
        // Player ticks are dropped while the user touches the gallery, so the user's choice is not
        // overwritten.
        synchronized (touchLock) {
            // 未触摸
            if (!touching) {
                int seekPosition = model.findPosition(pos);
                // 记录上次和应该跳转到的位置
                lastPosition = pos;
                if (seekPosition < gallery.getCount()) {
                    // The selection is posted rather than done here so it runs on the handler's
                    // thread and can still be cancelled by pauseAutoScroll.
                    Message msg = Message.obtain();
                    msg.what = MSG_AUTO_FLING;
                    msg.arg1 = seekPosition;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void setPlayInfos(int[] types, List<PlayInfo> infos) {
        // The list is refilled in place, so the model sees the new entries; null infos leaves it
        // empty.
        this.playInfos.clear();
        if (infos != null) {
            this.playInfos.addAll(infos);
        }
        // Mode 0 is the playback mode that onItemAction checks, so selections to delete end when a
        // new search starts.
        adapter.setMode(0);
        model.startSearch(types, this.playInfos);
    }

    public H264_DVR_FILE_DATA getCurrentFile() {
        return model.currentFile;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed, so the gallery still handles it.
        if (attachedActivity instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).setSnapshotFlag(true);
        }
        return false;
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemAction(View view, int position, boolean execute) {
        // In mode 0 a tap plays a file, and in any other mode it toggles the file's selection for
        // deletion.
        if (position < model.fileList.size()) {
            if (adapter.getMode() == 0) {
                if (model.fileList.get(position) == null) {
                    // A null slot in the file list pauses the player instead of seeking.
                    setPlayerPaused(true);
                } else if (execute) {// 执行
                    // The file's long start time is cast to int seconds before the seek.
                    int nextStartTime = (int) model.fileList.get(position).getLongStartTime();
                    if (playerListener != null) {
                        playerListener.onFragmentSeek(getClass(), nextStartTime);
                        model.findPosition(nextStartTime);
                        setPlayerPaused(false);
                    }
                } else {// 切换
                    // Swiping only acts on the first file: if play time is before its start,
                    // playback jumps forward, e.g. lastPosition 100 and start 120 seeks to 120.
                    if (position == 0) {
                        int curTime = (int) model.fileList.get(position).getLongStartTime();
                        if (lastPosition < curTime) {
                            if (playerListener != null) {
                                playerListener.onFragmentSeek(getClass(), curTime);
                                model.findPosition(curTime);
                                setPlayerPaused(false);
                            }
                        }
                    }
                }
            } else {
                // 选择 要删除的文件
                adapter.toggleItem(position);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onFilesFound(Object files, int totalFiles) {
        // Search results can arrive after the fragment is gone; views are left untouched then.
        if (isDetachedOrDestroyed()) {
            return;
        }
        if (positionListener != null) {
            // The listener receives the total file count even when the list is empty.
            positionListener.onPositionChanged(totalFiles);
        }
        if (files == null || ((List) files).size() <= 0) {
            showNoRecord();
        } else {
            hasRecords = true;
            thumbView.setVisibility(View.INVISIBLE);
            gallery.setVisibility(View.VISIBLE);
            // After a fresh result the adapter goes back to index 0 before the listener picks the
            // first or last file.
            adapter.resetPosition(0);
            OnPlayerActionListener listener = playerListener;
            if (listener != null) {
                if (listener.canPlayFiles()) {
                    if (listener.isPlayFromEnd()) {
                        selectLastFile();
                    } else {
                        listener.playFirstFile();
                    }
                }
            }
        }
    }

    @Override
    public void onError(Message msg, MsgContent msgContent) {
        if (isDetachedOrDestroyed()) {
            return;
        }
        if (positionListener != null) {
            // On error the listener receives msgContent.seq in place of a count.
            positionListener.onPositionChanged(msgContent.seq);
        }
        // An empty list or error code -400010 shows the empty state; a null list with another code
        // keeps the gallery visible.
        if ((model.fileList != null && model.fileList.size() == 0) || msg.arg1 == -400010) {
            // 数组空, 表明表明搜索的时候没有录像文件
            showNoRecord();
        } else {
            hasRecords = true;
            thumbView.setVisibility(View.INVISIBLE);
            gallery.setVisibility(View.VISIBLE);
        }
    }

    public void showNoRecord() {
        // Marks the search empty and replaces the gallery with a placeholder card.
        Log.d("kln------", "无录像显示");
        hasRecords = false;
        thumbView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.INVISIBLE);
        thumbView.setText(FunSDK.TS("NO_Record"));
        thumbView.setImageResource(R.color.thumbnail_bg_color);
        thumbView.invalidate();
        adapter.notifyDataSetChanged();
    }

    public void clearFiles() {
        // The adapter and the model's list are both cleared, so the gallery and later index
        // lookups agree.
        adapter.clear();
        model.fileList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 当前拖动时刻的时间点
     * 
     * @param second
     *            当前的时间点
     */
    public void updateProgress(int second) {
        if (hasRecords) {// 选择日期后查询到有文件
            // 切换显示gallery
            if (gallery.getVisibility() == View.VISIBLE && !transitioning) {
                gallery.setVisibility(View.VISIBLE);
                thumbView.setVisibility(View.INVISIBLE);
                rightOutAnim.setTarget(gallery);
                rightInAnim.setTarget(thumbView);
                rightOutAnim.start();
                transitioning = true;
            }
            // 设置时间
            int h = second / 3600;
            int m = (second % 3600) / 60;
            int s = second % 60;
            String text = TimeUtils.formatHms(h, m, s);
            thumbView.setText(text);
            thumbView.setImageResource(R.color.thumbnail_bg_color);
            loadThumbnail(second);
        }
    }

    public final void setPlayerPaused(boolean b) {
        OnPlayerActionListener listener = playerListener;
        if (listener != null) {
            listener.setPaused(b);
        }
    }

    public final boolean isPlayerActive() {
        OnPlayerActionListener listener = playerListener;
        return listener == null ? (false) : listener.isPlaying();
    }

    /**
     * 
     * 根据缩略图中的标签, 切换到gallery 中的gallery 界面
     */
    public void flipToThumb() {
        if (hasRecords) {
            thumbView.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.INVISIBLE);
            leftOutAnim.setTarget(thumbView);
            leftInAnim.setTarget(gallery);
            leftOutAnim.start();
        }
    }

    public final boolean loadThumbnail(int newPosition) {
        // A new download starts only when idle; otherwise this second replaces any earlier pending
        // one, so fast scrubbing fetches just the newest frame.
        if (downloadTaskId == 0) {
            // The cache file is named after the second, e.g. 3725.jpg.
            String path = MyEyeApplication.imageCacheDir + File.separator + newPosition + ".jpg";
            downloadTaskId = FunSDK.DownloadRecordBImage(callbackId, model.devId, 0, newPosition, path, 0, 0);
            if (newPosition != 0) {
                // True only when a download started for a nonzero second; a busy or zero request
                // returns false.
                return true;
            }
        } else {
            pendingIndex = newPosition;
        }
        return false;
    }

    /**
     * Drops a pending move of the gallery to the playing file, while the time bar is being
     * scrolled.
     */
    public void pauseAutoScroll() {
        handler.removeMessages(MSG_AUTO_FLING);
    }

    public void setPositionListener(PlaybackPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public final void selectLastFile() {
        // Skipped while the user touches the gallery or when no player is attached.
        synchronized (touchLock) {
            if (touching || playerListener == null) {
                return;
            }
            int lastIndex = gallery.getCount() - 1;
            if (lastIndex >= 0) {
                gallery.setSelection(lastIndex);
                adapter.selectPosition(lastIndex, true, isPlayerActive());
                // While a search is still running, the selection is made but nothing further
                // happens.
                if (model.searching) {
                    return;
                }
                model.fileList.get(lastIndex).getLongStartTime();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every branch returns 0.
        switch (msg.what) {
        // 缩略图
        case 5535:
            // A result with no download running is ignored, and its image is not shown.
            if (thumbView != null && downloadTaskId != 0) {
                // 刷新背景图
                thumbView.setImageBitmap(BitmapUtils.decodeSampledBitmap(msgContent.str, StringUtils2.dpToPx(getContext(), 160), StringUtils2.dpToPx(getContext(), 90)));
                downloadTaskId = 0;
                // Clearing the task id first lets the pending second start its own download right
                // away.
                if (pendingIndex != 0) {
                    loadThumbnail(this.pendingIndex);
                    pendingIndex = 0;
                }
            }
            break;
        // 逐个删除云端录像文件
        case 6012:
            LoadingDialog.dismiss();
            // Any failure empties the queue, so the chain of deletes stops at the first error.
            if (msg.arg1 < 0) {
                if (pendingDeleteFiles != null)
                    pendingDeleteFiles.clear();
                Toast.makeText(getContext(), FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
            } else {
                if (pendingDeleteFiles != null && !pendingDeleteFiles.isEmpty()) {
                    // Each success sends the next delete and pops it, so files go one request at a
                    // time; an empty queue means every file succeeded.
                    MpsClient.DeleteMediaFile(callbackId, model.devId, "VIDEO", pendingDeleteFiles.get(0).toString(),-1);
                    pendingDeleteFiles.remove(0);
                } else {
                    // 完成
                    Toast.makeText(getContext(), FunSDK.TS("Delete_S"), Toast.LENGTH_LONG).show();
                    if (deleteListener != null) {
                        deleteListener.onDeleteDone(true);
                    }
                }
            }
            break;
        default:
            break;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A down cancels any pending clear, so a second touch within the 2-second window keeps
            // the flag set.
            handler.removeMessages(MSG_SET_TOUCH);
            synchronized (touchLock) {
                touching = true;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            handler.removeMessages(MSG_SET_TOUCH);
            Message msg = Message.obtain();
            msg.what = MSG_SET_TOUCH;
            // The flag stays set for 2000 ms after release, so the player does not yank the
            // gallery back while it settles.
            handler.sendMessageDelayed(msg, 2000);
            break;
        }
        // 不拦截，否则无法长按
        return false;
    }

    /**
     * No Looper is passed, so messages run on the looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_AUTO_FLING:// 自动跳到制定位置
                gallery.setSelection(msg.arg1);
                adapter.selectPosition(msg.arg1, true, isPlayerActive());
                break;
            case MSG_SET_TOUCH:
                synchronized (touchLock) {
                    touching = false;
                }
                break;
            }
        }
    };

    public void setPlayerListener(OnPlayerActionListener player) {
        playerListener = player;
    }

    public void setProgressListener(SquareProgressBar.ProgressListener listener) {
        adapter.setProgressListener(listener);
    }

    public void setContentVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setSearchFinished(boolean finished) {
        // The same flag goes to the model's search state and to the adapter's progress display.
        model.onSearchEnd(finished);
        adapter.setShowProgress(finished);
    }

    public void onThumbSourceChanged(String devId, int mode) {
        // Later thumbnail downloads and cloud deletes use this device id.
        model.devId = devId;
        // Mode 0 caps the device thumbnail queue, mode 1 the cloud one, both at 20; other modes
        // cap neither.
        if (mode == 0) {
            FunSDK.SetDownRBImageQueueSize(devId, 20);
        } else if (mode == 1) {
            CloudDirectory.SetDownloadThumbnailMaxQueue(20);
        }
        adapter.setMode(mode);
        // Shows the cached snapshot named devId_channel.jpg as the thumbnail's starting image.
        String path = MyEyeApplication.imageCacheDir + File.separator + model.devId + "_" + DeviceManager.getInstance().currentChannel + ".jpg";
        thumbView.setImageBitmap(BitmapUtils.decodeSampledBitmap(path, StringUtils2.dpToPx(getContext(), 160), StringUtils2.dpToPx(getContext(), 90)));
    }

    /**
     * Receives the file count from onFilesFound, or msgContent.seq from onError.
     */
    public interface PlaybackPositionListener {
        void onPositionChanged(int position);
    }

    public void setDeleteListener(OnDeleteDoneListener listener) {
        deleteListener = listener;
    }

}
