/*
 * Plays back recorded video for a chosen calendar day from one or more device channels, with a
 * scrollable timeline, a file-list fragment, speed control, snapshots, local recording and a
 * fisheye control. initLayout creates one PlayInfo from the device and channel currently chosen in
 * DeviceManager, then bindViews and initPlayback build the views, one RecordPlaybackPresenter per
 * window and the timeline adapter. searchRecordFiles asks each presenter for the day's records,
 * and onFilesFound caches each window's canvas, redraws the timeline and seeks that window.
 * Playback times arrive in onPlayInfo and move the timeline through syncTimeline; a user drag sets
 * syncPaused and posts handler messages 0 and 1, which seek and then resume syncing. The players,
 * recordExecutors and recordSeconds arrays are indexed by window position, and control-bar actions
 * act on multiWinLayout.getSelectedId().
 */
package com.mobile.myeye.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.PlayInformation;
import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.widget.HorizontalListView;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import ui.adapter.TimeLineAdapter;
import app.core.main.listener.OnPlayerActionListener;
import common.app.core.listener.OnScrollListener;
import common.app.core.listener.OnTouchListener;
import common.app.core.listener.OnWindowPageListener;
import app.device.model.TimeGridModel;
import app.display.BasePlayPresenter;
import app.player.view.FileSearcher;
import app.player.view.RecordPlaybackPresenter;
import app.player.view.RecordPlayerBase;
import app.player.util.PreferenceUtils;
import app.common.TimeUtils;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import common.ui.widget.dialog.InputDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemotePlayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, NewMultiWinLayout.OnMultiWinClickListener, FileSearcher.FileResultListener, RecordPlayerBase.SearchResultListener, OnWindowPageListener, OnTouchListener, HorizontalListView.OnTimelineScrollListener, OnScrollListener, BasePlayPresenter.OnPlayMessageListener, DeviceListDialog.DeviceListDismissListener, OnPlayerActionListener {
    /**
     * One presenter per playback window, indexed by the window position that multiWinLayout
     * reports; switchWindowMode replaces the whole array.
     */
    public RecordPlayerBase[] players;
    public NewMultiWinLayout multiWinLayout;
    public RadioGroup timeTypeGroup;
    public FrameLayout bannerContainer, fishEyeContainer;
    public DatePickerDialog datePicker;
    public Calendar calendar;
    public TimeLineAdapter timelineAdapter;
    /**
     * Display width in pixels, read only in initLayout; the timeline math divides it by
     * timeGridModel.columns to get the pixel width of one tile.
     */
    public int screenWidth;
    /**
     * Main-thread handler. what 0 seeks to the timeline position, 1 re-enables timeline syncing, 2
     * restores sensor rotation, and 100 + window index refreshes the record timer text.
     */
    public Handler handler;
    public HorizontalListView timeline;
    public DeviceListDialog deviceListDialog;
    public TextView dateText;
    public TextView timeTipText;
    /**
     * 速度显示
     */
    public TextView speedText;
    /**
     * 速度布局
     */
    public LinearLayout speedBar;
    public List<PlayInfo> playInfos;//要播放的列表
    /**
     * Window count at startup; it sizes players, recordExecutors and recordSeconds in initLayout
     * and initPlayback.
     */
    public int playerCount;

    public ScrollView scrollView;

    public ImageView switchWindowIcon;
    /**
     * 1 for the single-window layout and 4 for the four-window layout; the switch_window button
     * toggles it, and switchWindowMode sets it to 1 when a request for 0 resolves to one window.
     */
    public int windowMode = 1;
    /**
     * Id of the window view touched last; onWindowClick compares against it, so a second click on
     * the same view toggles pause. -1 means no view yet.
     */
    public int lastTouchedViewId = -1;

    public SwitchFishEyeView fishEyeView;
    public FrameLayout.LayoutParams fishEyeParams;
    /**
     * 录像计时器
     */
    public ScheduledExecutorService[] recordExecutors;
    /**
     * Seconds of local recording per window. The executor thread increments it, and the handler
     * shows the selected window's value.
     */
    public int[] recordSeconds;
    public WindowManager.LayoutParams windowAttributes;

    /**
     * Holds the timeline tiles and the current position. Its hour field is set to minutes of the
     * day and its minute field to seconds within the minute by syncTimeline, seekStep,
     * onScrollBegin and onScrolling.
     */
    public TimeGridModel timeGridModel;
    /**
     * While true, onPlayInfo ignores reported playback times, so a drag in progress is not
     * overwritten by the player.
     */
    public boolean syncPaused = false;
    public PlayBackByFileFragment playbackFragment;
    public LinearLayout fragmentContainer;
    public RelativeLayout.LayoutParams playerParams;
    public HashMap<String, PlayInformation> playInfoMap;
    /**
     * Record canvas per window index from the last search. searchRecordFiles clears it, and
     * onWindowSelected redraws the timeline from it when the selection changes.
     */
    public Map<Integer, char[][]> timelineCache;

    @Override
    public void initLayout(Bundle bundle) {
        setContentView(R.layout.remote_activity);
        playInfos = new ArrayList<PlayInfo>();

        // With this single entry, playerCount becomes 1 and one window is built.
        PlayInfo mPInfo = new PlayInfo(DeviceManager.getInstance().currentChannel,
                DeviceManager.getInstance().currentDevId);//默认播放当前选中的设备通道
        playInfos.add(mPInfo);//列表只有一个

        playerCount = playInfos.size();//列表大小
        // Both arrays are sized before any player can record, because toggleRecord and stopRecord
        // index them by window position.
        recordExecutors = new ScheduledExecutorService[playerCount];
        recordSeconds = new int[playerCount];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;//获取手机分辨率宽度
        windowAttributes = getWindow().getAttributes();

        // bindViews must run first: initPlayback writes dateText and attaches the adapter to the
        // timeline created here. createFishEyeView then needs players and the selected id that
        // initPlayback sets up.
        bindViews();//所有的findviewbyid放在这
        initPlayback();
        createFishEyeView();
        playerParams = (RelativeLayout.LayoutParams) fishEyeContainer.getLayoutParams();
        // Keeps the player area at a 4:3 ratio in portrait, so a 1080 px width gives 810 px of
        // height; onConfigurationChanged sets the same value when rotating back to portrait.
        playerParams.height = (int) (screenWidth / 1.3333334f);
    }

    public final void bindViews() {
        multiWinLayout = (NewMultiWinLayout) findViewById(R.id.mywndviews);
        timeTypeGroup = (RadioGroup) findViewById(R.id.switch_time_type);
        switchWindowIcon = (ImageView) findViewById(R.id.switch_window);

        // Registered here, so onCheckedChanged can later switch between ten-minute and hour tiles.
        timeTypeGroup.setOnCheckedChangeListener(this);

        bannerContainer = (FrameLayout) findViewById(R.id.banner_fl);
        dateText = (TextView) findViewById(R.id.time_pick);

        fishEyeContainer = (FrameLayout) findViewById(R.id.fl);

        timeTipText = (TextView) findViewById(R.id.tv_tip);
        speedBar = (LinearLayout) findViewById(R.id.control_speed_bar);

        // 代码创建时间轴view添加到container里
        timeline = new HorizontalListView(this, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        timeline.setLayoutParams(lp);

        // Index 0 makes the timeline the first child, drawn beneath any other views in the banner
        // container.
        bannerContainer.addView(timeline, 0);
        timeline.setOnScrollListener(this);

        deviceListDialog = new DeviceListDialog();
        // When the device list closes, onDismiss toggles pause on every player again, undoing the
        // toggle made in showDeviceList.
        deviceListDialog.setDismissListener(this);//listener

        speedText = (TextView) findViewById(R.id.play_speed);

        fragmentContainer = (LinearLayout) findViewById(R.id.remote_activity_ll_fragment);
        // Looked up from the layout by id. initPlayback and searchRecordFiles call it without a
        // null check, while other methods check it first.
        playbackFragment = (PlayBackByFileFragment) getSupportFragmentManager().findFragmentById(R.id.record_by_file_fragment);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Creates the handler, a date picker set to today, one presenter per PlayInfo that searches
     * that day's stream type 0, and the timeline adapter, then hooks up the file-list fragment's
     * listeners.
     */
    @SuppressLint("HandlerLeak")
    public final void initPlayback() {
        handler = new Handler() {//handler用于更新录制时长，和滚动播放之类的
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Dropping any other queued 0 messages folds a burst of seek requests from
                        // seekStep or onScrollStop into one seek.
                        handler.removeMessages(0);
                        seekToCurrentTime();
                        break;
                    case 1:
                        handler.removeMessages(1);
                        // Sent 500 ms after a scroll stops, which gives the seek from message 0
                        // time to run before onPlayInfo moves the timeline again.
                        syncPaused = false;
                        break;
                    case 2:
                        // Sent one second after onBackPressed forces portrait, so sensor rotation
                        // is enabled again once the portrait layout is in place.
                        RemotePlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        break;
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                        // The codes are 100 + window index, but the text shows the selected
                        // window's counter, so a tick from another window only refreshes the
                        // selected one's value.
                        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
                            ((TextView) findViewById(R.id.txt_timer)).setText(recordSeconds[multiWinLayout.getSelectedId()] + "'");
                        } else {
                            ((TextView) findViewById(R.id.txt_timer)).setText("");
                        }
                        break;
                }
            }

        };

        // 获取指定日期
        calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the + 1; the parts are joined without zero
        // padding.
        dateText.setText(calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH));

        // The date callback is null; dateDialogListener reads the chosen date from the dialog's
        // picker when the positive button is pressed.
        datePicker = new DatePickerDialog(this, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, FunSDK.TS("Yes"), dateDialogListener);
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, FunSDK.TS("Cancel"), dateDialogListener);

        // getViewCount gives a one-window layout for one entry and a four-window layout for two to
        // four entries.
        multiWinLayout.setViewCount(getViewCount(playerCount));
        multiWinLayout.setOnMultiWndListener(this);
        players = new RecordPlayerBase[playerCount];
        timelineCache = new HashMap<Integer, char[][]>(4);

        if (playInfos != null && playInfos.size() > 0) {
            for (int i = 0; i < playInfos.size(); ++i) {//初始化player
                // Search filter for the selected day on the window's channel, with stream type 0;
                // the time-of-day fields keep the values the constructor gives them.
                H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
                info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
                info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
                info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
                info.st_6_StreamType = 0;
                info.st_0_nChannelN0 = playInfos.get(i).getChannel();
                players[i] = new RecordPlaybackPresenter(this, 1, null, info, playInfos.get(i).getDevId(), playInfos.get(i).getChannel());
                players[i].setSearchListener(this);
                players[i].setFileListener(this);//文件搜索回调
                players[i].setOnMessageListener(this);
                players[i].setOnStateListener(this);//播放状态监听
            }
        }

        multiWinLayout.setPlayers(players);

        multiWinLayout.setOnMultiWndListener(this);
        multiWinLayout.setOnPageChangeListener(this);

        //初始化时间刻度
        timeGridModel = new TimeGridModel();
        // Each tile is screenWidth / columns pixels wide and covers interval minutes.
        timelineAdapter = new TimeLineAdapter(this, timeGridModel.items, screenWidth, timeGridModel.columns, timeGridModel.interval);
        timeline.setAdapter(timelineAdapter);

        // Set after the adapter because it reads columns and interval from the same model; 180 px
        // tiles on the hour scale give 0.75.
        timeline.setScrollParameter(getScrollParameter());

        playbackFragment.setPlayerListener(this);//给录像文件列表设置监听
        // Reloads the file list only when the fragment reports the selected window; other windows
        // get their list when onWindowSelected selects them.
        playbackFragment.setPositionListener(new PlayBackByFileFragment.PlaybackPositionListener() {
            @Override
            public void onPositionChanged(int position) {
                if (position == multiWinLayout.getSelectedId()) {
                    playbackFragment.getModel().loadFiles(position);
                    playbackFragment.refreshDevice(position);
                    // The list container is hidden when the selected window has no files for the
                    // day.
                    if (playbackFragment.adapter.files.size() > 0) {
                        fragmentContainer.setVisibility(View.VISIBLE);
                    } else {
                        fragmentContainer.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Maps an entry count to a layout size: 1 gives 1 and 2 to 4 give 4. Because the second test
     * is only num <= 4, 0 and negative counts also give 4, and counts above 4 give 0.
     */
    public final int getViewCount(int num) {
        if (num == 1) {
            return 1;
        } else if (num <= 4) {
            return 4;
        }
        return 0;
    }

    /**
     * Dispatches control-bar clicks by view id. Every playback action uses the window selected in
     * multiWinLayout.
     */
    @Override
    public void onViewClick(int resId) {
        if (resId == R.id.btn_back) {
            finish();
        } else if (resId == R.id.btn_device_list) {
            showDeviceList();
        } else if (resId == R.id.control_play) {
            // Ends any local recording on the selected window before its pause state changes.
            stopRecord(multiWinLayout.getSelectedId());
            players[multiWinLayout.getSelectedId()].togglePause(0);
            // Play state 1 is the state that gets the highlighted play icon and has its sound
            // muted here; toggleRecord only starts recording in state 0.
            if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 1) {
                if (players[multiWinLayout.getSelectedId()].isVoiceOpen(0)) {
                    players[multiWinLayout.getSelectedId()].mute(0);
                    updateRecordIcon(R.id.voice_switch, R.drawable.btn_voice_normal);
                }
                updateRecordIcon(R.id.control_play, R.drawable.btn_play_highlighted);
            } else {
                updateRecordIcon(R.id.control_play, R.drawable.btn_play_normal);
            }
        } else if (resId == R.id.capture_picture) {
            // capture returns null when no file was written. The toast names the media directory
            // rather than the file.
            String file = players[multiWinLayout.getSelectedId()].capture(0, MyEyeApplication.mediaDir);
            if (file != null)
                Toast.makeText(RemotePlayActivity.this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.mediaDir, Toast.LENGTH_SHORT).show();

        } else if (resId == R.id.record_video) {
            toggleRecord();
        } else if (resId == R.id.voice_switch) {
            if (players[multiWinLayout.getSelectedId()].isVoiceOpen(0)) {
                players[multiWinLayout.getSelectedId()].mute(0);
                updateRecordIcon(R.id.voice_switch, R.drawable.btn_voice_normal);
            } else {
                players[multiWinLayout.getSelectedId()].unmute(0);
                updateRecordIcon(R.id.voice_switch, R.drawable.btn_voice_selected);
            }
        } else if (resId == R.id.time_pick) {
            // The isShowing check keeps a second show from running while the picker is already
            // open.
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        } else if (resId == R.id.switch_window) {
            // Going to four windows drops the fisheye control and the speed bar. Going back to one
            // window reattaches the control, or builds a new one for the new selected player,
            // through showFishEyeView.
            if (windowMode == 1) {
                switchWindowMode(playInfos, 4);
                switchWindowIcon.setImageResource(R.drawable.remote_playback_four);
                windowMode = 4;
                hideFishEyeView();
            } else {
                switchWindowMode(playInfos, 1);
                switchWindowIcon.setImageResource(R.drawable.remote_playback_single);
                windowMode = 1;
                showFishEyeView();
            }
        } else if (resId == R.id.negative_speed_8) {
            // Speed codes run one step per doubling: -3 is -8x, 0 is 1x and 3 is 8x. J1Speed
            // applies the speed before the label, while the other buttons set the label first.
            J1Speed("-8x", -3);
        } else if (resId == R.id.negative_speed_4) {
            setPlaySpeedText("-4x");
            changePlaySpeed(-2);
        } else if (resId == R.id.negative_speed_2) {
            setPlaySpeedText("-2x");
            changePlaySpeed(-1);
        } else if (resId == R.id.positive_speed_1) {
            setPlaySpeedText("1x");
            changePlaySpeed(0);
        } else if (resId == R.id.positive_speed_2) {
            setPlaySpeedText("2x");
            changePlaySpeed(1);
        } else if (resId == R.id.positive_speed_4) {
            setPlaySpeedText("4x");
            changePlaySpeed(2);
        } else if (resId == R.id.positive_speed_8) {
            setPlaySpeedText("8x");
            changePlaySpeed(3);
        } else if (resId == R.id.play_speed) {
            // Tapping the speed label shows or hides the speed bar.
            if (speedBar.getVisibility() == View.GONE) {
                speedBar.setVisibility(View.VISIBLE);
            } else {
                speedBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the selected player's speed, then shows the label and stores it on the same presenter
     * through setPlaySpeedText.
     */
    private void J1Speed(String text, int speed) {
        changePlaySpeed(speed);
        setPlaySpeedText(text);
    }

    @Override
    public void onFragmentSeek(Class<?> source, int seconds) {//跳转到当天指定秒数处播放
        // Adds the day's seconds to the ToTimeType value for midnight of the chosen date, so 3600
        // lands one hour after midnight. seekToTime receives both the seconds of the day and the
        // absolute value.
        int time = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0}) + seconds;
        players[multiWinLayout.getSelectedId()].seekToTime(seconds, time);
        // Moves the timeline to the same second right away instead of waiting for the player to
        // report its time.
        updateTimeline(seconds);
    }

    /**
     * 切换单画面与多画面
     */
    public void switchWindowMode(List<PlayInfo> infos, int windowCount) {
        // Destroys every current player, ending its recording first, and sets the layout size. It
        // then builds presenters for the first preWindowCount entries of infos and starts a new
        // search.
        playInfos = infos;
        for (int i = 0; i < players.length; ++i) {
            BasePlayPresenter player = players[i];
            if (player.isRecording(0)) {
                stopRecord(i);
            }
            player.destroyPlay(0);
        }
        // windowCount 0 lets getViewCount choose from the list size; 1 and 4 force that layout.
        switch (windowCount) {
            case 1:
                multiWinLayout.setViewCount(1);
                break;
            case 4:
                multiWinLayout.setViewCount(4);
                break;
            case 0:
                multiWinLayout.setViewCount(getViewCount(infos.size()));
                break;
        }

        // One presenter is built in single mode, and one per entry otherwise, so infos must hold
        // at least that many items. For example, four-window mode with a one-entry list builds a
        // single presenter.
        int preWindowCount = windowCount == 1 ? 1 : infos.size();
        if (windowCount == 0 && preWindowCount == 1) {
            switchWindowIcon.setImageResource(R.drawable.remote_playback_single);
            windowMode = 1;
        }
        // All three arrays are replaced together so their indexes stay aligned. The executors of
        // windows that were recording were shut down by stopRecord above.
        players = new RecordPlayerBase[preWindowCount];
        recordExecutors = new ScheduledExecutorService[preWindowCount];
        recordSeconds = new int[preWindowCount];
        for (int i = 0; i < preWindowCount; ++i) {
            H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
            info.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
            info.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
            info.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
            info.st_6_StreamType = 0;
            info.st_0_nChannelN0 = infos.get(i).getChannel();
            players[i] = new RecordPlaybackPresenter(this, 1, null, info, infos.get(i).getDevId(), infos.get(i).getChannel());
            players[i].setSearchListener(this);
            players[i].setFileListener(this);
            players[i].setOnMessageListener(this);
            players[i].setOnStateListener(this);
        }
        multiWinLayout.setPlayers(players);
        multiWinLayout.setOnMultiWndListener(this);
        // Resets the label to 1x, and setPlaySpeedText stores the same text on the new selected
        // presenter.
        setPlaySpeedText("1x");
        // The new presenters hold no records yet, so a fresh search runs; onFilesFound then seeks
        // each window that returns data.
        searchRecordFiles();
    }

    @Override
    public void onDoubleTap() {//双击  进入鱼眼
        // Replaces the fisheye control with a new one bound to the selected player, anchored at
        // the start and bottom of the container, and makes the timer text unclickable.
        findViewById(R.id.txt_timer).setClickable(false);
        fishEyeContainer.removeView(fishEyeView);
        fishEyeView = new SwitchFishEyeView(this);
        fishEyeView.setCurrentPlayer(players[multiWinLayout.getSelectedId()]);
        fishEyeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeContainer.addView(fishEyeView, fishEyeParams);
    }

    /**
     * 切换到单画面时调用此方法
     */
    public void showFishEyeView() {
        // Delegates to resetFishEyeView, which reattaches the control for the selected window or
        // builds a new one.
        resetFishEyeView();
    }

    /**
     * 切换到多画面时调用此方法
     */
    public void hideFishEyeView() {
        // The speed bar and the fisheye control are shown only in single-window mode.
        speedBar.setVisibility(View.GONE);
        fishEyeContainer.removeView(fishEyeView);
    }

    /**
     * 重置鱼眼分屏
     */
    public final void resetFishEyeView() {
        // Removed first because addView fails for a view that still has a parent.
        fishEyeContainer.removeView(fishEyeView);// 从f1层删除
        // Reuses the control when it already belongs to the selected player; otherwise
        // createFishEyeView builds one for that player.
        if (fishEyeView.getPlayer().equals(players[multiWinLayout.getSelectedId()])) {
            fishEyeContainer.addView(fishEyeView);
        } else {
            createFishEyeView();
            fishEyeContainer.addView(fishEyeView);//又把fishEyeView加进去
        }
        fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceId(), players[multiWinLayout.getSelectedId()].getChannel());
    }

    /**
     * 为当前播放窗口创建鱼眼控件
     */
    public void createFishEyeView() {//重新设置一个fishview
        // Reads players and the selected id, so it can only run after initPlayback has filled the
        // array.
        fishEyeView = new SwitchFishEyeView(this, players[multiWinLayout.getSelectedId()]);
        fishEyeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView.setLayoutParams(fishEyeParams);
    }

    public void updateFishEyeLayout(int orientation) {//旋转，1：竖屏，0：横屏
        // Only the vertical gravity changes: bottom in portrait and centred in landscape. Other
        // values, or a fisheye view that is still null, leave the layout as it is.
        if (fishEyeView != null) {
            switch (orientation) {
                case 1:
                    fishEyeParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.START | Gravity.BOTTOM);
                    fishEyeView.setLayoutParams(fishEyeParams);
                    break;
                case 0:
                    fishEyeParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.START | Gravity.CENTER_VERTICAL);
                    fishEyeView.setLayoutParams(fishEyeParams);
                    break;
            }
        }
    }

    @Override
    public boolean onWindowClick(View view, MotionEvent event) {
        // 再次点击同一窗口时切换暂停/播放
        if (view.getId() == lastTouchedViewId) {
            // The selected window's recording is ended before the pause toggle, as the play button
            // does, and the icon follows the new state.
            stopRecord(multiWinLayout.getSelectedId());
            players[multiWinLayout.getSelectedId()].togglePause(0);
            if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 1) {
                updateRecordIcon(R.id.control_play, R.drawable.btn_play_highlighted);
            } else {
                updateRecordIcon(R.id.control_play, R.drawable.btn_play_normal);
            }
            return true;
        }
        // A click on a different view only records its id; the next click on that same view
        // toggles pause.
        lastTouchedViewId = view.getId();
        return false;
    }

    @Override
    public boolean onWindowTouch(View view, MotionEvent event) {
        // Makes the touched window's device and channel the current pair in DeviceManager, which
        // onResume later passes to the fisheye control.
        DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
        DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannel();
        if (fishEyeView != null && fishEyeView.isShown()) {
            fishEyeView.hideMenu();
        }
        // In multi-window mode the speed bar and the fisheye control are removed; in single mode
        // the control is rebuilt for the touched player.
        if (!multiWinLayout.isSingleWnd()) {
            speedBar.setVisibility(View.GONE);
            fishEyeContainer.removeView(fishEyeView);
        } else {
            resetFishEyeView();
        }
        lastTouchedViewId = view.getId();
        return false;
    }

    /**
     * 选中或取消选中某个播放窗口
     *
     * @param position :播放窗口序号 isSelected:是否为选中的窗口
     */
    @Override
    public boolean onWindowSelected(int position, boolean isSelected) {
        // Selecting a window makes its PlayInfo the current device and channel, so playInfos must
        // have an entry at position; deselecting only mutes that player.
        if (isSelected) {
            DeviceManager.getInstance().currentDevId = playInfos.get(position).getDevId();
            DeviceManager.getInstance().currentChannel = playInfos.get(position).getChannel();

//			刷新  “声音”图标  播放按钮图标
            if (players[position].getPlayState(0) == 0) {
                if (players[position].isVoiceOpen(0)) {
                    setViewBackground(R.id.voice_switch, R.drawable
                            .btn_voice_selected);
                } else {
                    players[position].mute(0);
                    setViewBackground(R.id.voice_switch, R.drawable.btn_voice_normal);
                }
                updateRecordIcon(R.id.control_play, R.drawable.btn_play_normal);
            } else {
                updateRecordIcon(R.id.control_play, R.drawable.btn_play_highlighted);
            }
//			有缓存的录像数据时刷新时间轴
            if (timelineCache.get(position) != null) {
                System.out.println("jdoe " + multiWinLayout.getSelectedId());
                timeGridModel.buildTimeline(timelineCache.get(position));
                timelineAdapter.notifyDataSetChanged();
            }

            // Shows this window's own record counter when it is recording; otherwise the text left
            // by earlier calls stays.
            if (players[position].isRecording(0)) {
                ((TextView) findViewById(R.id.txt_timer)).setText(recordSeconds[position] + "'");
            }
            // The cast relies on every window holding a RecordPlaybackPresenter, which is the only
            // type that initPlayback and switchWindowMode create.
            speedText.setText(((RecordPlaybackPresenter) players[position]).getSpeed());
            updateRecordIcon(players[position]);

//			重新设置录像文件列表
            if (playbackFragment != null) {
                playbackFragment.getModel().loadFiles(position);
                playbackFragment.refreshDevice(position);
                if (playbackFragment.adapter.files.size() > 0) {
                    fragmentContainer.setVisibility(View.VISIBLE);
                } else {
                    fragmentContainer.setVisibility(View.GONE);
                }
            }
        } else {
            players[position].mute(0);
        }
        return false;
    }

    @Override
    public void onWindowPageChanged(int previous, int current) {
        // The new page is selected before the old one is deselected, so the old player's mute runs
        // last.
        onWindowSelected(current, true);
        onWindowSelected(previous, false);
        if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 1) {
            updateRecordIcon(R.id.control_play, R.drawable.btn_play_highlighted);
        } else {
            updateRecordIcon(R.id.control_play, R.drawable.btn_play_normal);
        }
        // The fisheye control follows the selected window in single mode and is removed in
        // multi-window mode.
        if (multiWinLayout.isSingleWnd()) {
            resetFishEyeView();
        } else {
            fishEyeContainer.removeView(fishEyeView);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {//切换时间刻度：小时或十分钟
        switch (checkedId) {
            case R.id.minutes:
                // Scale changes are ignored until a search has filled the timeline items.
                if (timeGridModel.items.size() == 0) return;
                // interval is minutes per tile: 10 for the minute scale, 60 for the hour scale.
                changeTimeUnit(10);
                // getTotalMinutes is passed to updateTimeline as seconds of the day, so the same
                // moment stays under the cursor at the new scale.
                updateTimeline(timeGridModel.getTotalMinutes());
                break;
            case R.id.hours:
                if (timeGridModel.items.size() == 0) return;
                changeTimeUnit(60);
                updateTimeline(timeGridModel.getTotalMinutes());
                break;
        }
    }

    // 转换时间显示类型
    public void changeTimeUnit(int type) {
        // Order matters. The model gets the new interval first, then the adapter takes its items,
        // columns and interval, and getScrollParameter reads the updated interval; on 180 px
        // tiles, 10 gives 4.5 px per 15 s.
        timeGridModel.setInterval(type);
        timelineAdapter.updateData(timeGridModel.items, timeGridModel.columns, type);
        timeline.setScrollParameter(getScrollParameter());
        timelineAdapter.notifyDataSetChanged();
    }

    /**
     * 设置录像播放速度
     */
    public void changePlaySpeed(int speed) {
        // Changes only the selected window's speed; setPlaySpeedText stores the label text
        // separately.
        players[multiWinLayout.getSelectedId()].setPlaySpeed(speed);
    }


    public DialogInterface.OnClickListener dateDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Positive reads the picker's date. If it differs from calendar, every player is
            // stopped and searchRecordFiles runs for the new day; choosing the same day only
            // rewrites the label.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    int year = datePicker.getDatePicker().getYear();
                    int month = datePicker.getDatePicker().getMonth();
                    int day = datePicker.getDatePicker().getDayOfMonth();
                    // The picker's month is zero-based like Calendar's, so it is compared directly
                    // and shown + 1.
                    dateText.setText(year + "-" + (month + 1) + "-" + day);
                    if (calendar.get(Calendar.YEAR) != year
                            || calendar.get(Calendar.MONTH) != month
                            || calendar.get(Calendar.DAY_OF_MONTH) != day) {
                        calendar.set(year, month, day);
                        for (int i = 0; i < players.length; ++i) {
                            players[i].stopAll();
                        }
                        searchRecordFiles();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    datePicker.cancel();
                    break;
            }
        }
    };

    /**
     * 开始录像，停止录像
     */
    public final void toggleRecord() {
        // Recording starts only when the window is not already recording and is in play state 0. A
        // one-thread scheduler then increments the window's counter every 1000 ms and posts 100 +
        // index so the handler refreshes the timer text.
        if (!players[multiWinLayout.getSelectedId()].isRecording(0)) {
            if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 0) {
                if (players[multiWinLayout.getSelectedId()].startRecord(0, MyEyeApplication.recordDir)) {
                    // Captured as final so the task keeps counting for the window it started on,
                    // even if the selection changes.
                    final int selected = multiWinLayout.getSelectedId();
                    recordSeconds[selected] = 0;
                    recordExecutors[selected] = Executors.newScheduledThreadPool(1);
                    // The initial delay of 0 runs the first tick at once, so the counter reads 1
                    // almost immediately.
                    recordExecutors[selected].scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            recordSeconds[selected]++;
                            handler.sendEmptyMessage(selected + 100);
                        }
                    }, 0, 1000, TimeUnit.MILLISECONDS);
                }
            }

        } else {
            // Below 4000 the recording keeps running: a toast appears, the method returns, and the
            // executor and icon are left as they are.
            if (players[multiWinLayout.getSelectedId()].getRecordTime() < 4000) {
                Toast.makeText(RemotePlayActivity.this, FunSDK.TS("Record_Time_Too_Short"), 0).show();
                return;
            } else {
                String playVideoHint = players[multiWinLayout.getSelectedId()].stopRecord(0);
                Toast.makeText(RemotePlayActivity.this, FunSDK.TS("Record_success") + ":" + playVideoHint, 0).show();
            }
            // Shutting down the executor stops further ticks, and removing the queued 100 + index
            // messages drops refreshes already posted for this window.
            if (recordExecutors[multiWinLayout.getSelectedId()] != null) {
                recordExecutors[multiWinLayout.getSelectedId()].shutdown();
                recordExecutors[multiWinLayout.getSelectedId()] = null;
                recordSeconds[multiWinLayout.getSelectedId()] = 0;
                ((TextView) findViewById(R.id.txt_timer)).setText("");
                handler.removeMessages(multiWinLayout.getSelectedId() + 100);
            }
        }
        updateRecordIcon(players[multiWinLayout.getSelectedId()]);
    }

    /**
     * 关闭录像并提示录像路径
     */
    public final void stopRecord(int position) {
        // A success toast appears only for durations of 4000 or more.
        boolean isPlaying = (players[position].getRecordTime() >= 4000);

        // endRecord receives the result of the threshold check and is called even when nothing is
        // recording, as onViewClick and onWindowClick do before pausing.
        players[position].endRecord(isPlaying);

        if (isPlaying) {
            Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.recordDir, Toast.LENGTH_SHORT).show();
        }
        // The record button and timer text show only the selected window, so they are reset only
        // when that window is the one stopped.
        if (position == multiWinLayout.getSelectedId()) {
            setViewBackground(R.id.record_video, R.drawable.btn_record);
            ((TextView) findViewById(R.id.txt_timer)).setText("");

        }
        // The executor exists only for windows that toggleRecord started; a null entry skips the
        // cleanup.
        if (recordExecutors[position] != null) {
            recordExecutors[position].shutdown();
            recordExecutors[position] = null;
            recordSeconds[position] = 0;
            handler.removeMessages(position + 100);
        }
    }

    /**
     * 录像开始与停止显示修改
     */
    public final void updateRecordIcon(BasePlayPresenter player) {
        // Clearing the timer text in the not-recording case keeps a stale count from staying on
        // screen.
        if (player.isRecording(0)) {
            setViewBackground(R.id.record_video, R.drawable.btn_recording);
        } else {
            setViewBackground(R.id.record_video, R.drawable.btn_record);
            ((TextView) findViewById(R.id.txt_timer)).setText("");
        }
    }

    public void updateTimeline(long seconds) {
        // seconds is seconds of the day; for 5430 the minute field gets 30, hour is 1 and minute
        // is 30. The model's hour field is not changed here.
        timeGridModel.minute = (int) (seconds % 60);
        int totalMinute = (int) (seconds / 60);
        int hour = (int) (seconds / 3600);
        int minute = (int) (seconds % 3600 / 60);
        timeGridModel.setCurrentSeconds((int) seconds);
        // tilePosition is whole tiles of interval minutes. leftOverInTile is the remainder in
        // fractional minutes. Example with screenWidth 1080, columns 6 and interval 60, at 5430
        // s: totalMinute 90, tile 1, leftover 30.5, tile width 180 px, padding 30.5 * 180 / 60 =
        // 91, position 180 + 91 = 271 px.
        int tilePosition = totalMinute / timeGridModel.interval;//算出对应位置
        float leftOverInTile = (totalMinute % timeGridModel.interval) + timeGridModel.minute / 60.0f;
        // screenWidth / columns is integer division, so the tile width is truncated before
        // scaling.
        int leftPadding = (int) (leftOverInTile * (screenWidth / timeGridModel.columns) / timeGridModel.interval);
        int position = tilePosition * (screenWidth / timeGridModel.columns) + leftPadding;
        timeline.setSelectionFromLeft(position);
        String timeInfo = TimeUtils.formatHms(hour, minute, timeGridModel.minute);
        timeTipText.setText(timeInfo);
        // The fragment gets the same moment as seconds of the day through TimeUtils.toSeconds.
        if (playbackFragment != null) {
            int index = (int) TimeUtils.toSeconds(hour, minute, timeGridModel.minute);
            playbackFragment.setCurrentPosition(index);
        }
    }

    public final void seekToCurrentTime() {
        // Runs from handler message 0. getTotalMinutes, in seconds of the day, goes to seekToTime
        // both alone and added to the ToTimeType value for midnight of the chosen date; the
        // timeline is then redrawn at that point.
        int time = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0}) + timeGridModel.getTotalMinutes();
        players[multiWinLayout.getSelectedId()].seekToTime(timeGridModel.getTotalMinutes(), time);
        updateTimeline(timeGridModel.getTotalMinutes());
    }

    @Override
    public void onScrollStop() {
        // With record data, message 0 seeks at once and message 1 re-enables syncing 500 ms later;
        // with none, syncing resumes immediately.
        if (timeGridModel.items != null && timeGridModel.items.size() > 0) {
            handler.sendEmptyMessage(0);
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            syncPaused = false;
        }
        if (playbackFragment != null)
            playbackFragment.flipToThumb();
        // Turns smooth scrolling back on for the outer ScrollView after onScrollBegin turned it
        // off.
        scrollView.setSmoothScrollingEnabled(true);
    }

    @Override
    public void onScrollBegin() {//本地滑动时间条
        // With no child views there is no tile to measure, so the scroll is ignored.
        if (timeline.getChildCount() == 0)
            return;
        int tilePosition = timeline.getFirstVisiblePosition();
        // How far the first visible tile has scrolled past the left edge, in pixels.
        int offset = -timeline.getChildAt(0).getLeft();
        // timeOffset / screenWidth gives seconds into the first visible tile, not minutes: a tile
        // is screenWidth / columns pixels wide and spans interval * 60 seconds. With screenWidth
        // 1080, columns 6, interval 60 and a 90 px offset: 90 * 6 * 60 * 60 / 1080 = 1800 s.
        int timeOffset = offset * timeGridModel.columns * timeGridModel.interval * 60;
        int totalMinutes = timeOffset / screenWidth;

        // The "Minutes" names hold seconds here. remainMinutes is seconds within the minute, and
        // hours becomes minutes of the day (seconds / 60 plus tilePosition * interval). This
        // matches how syncTimeline and seekStep fill timeGridModel.hour and .minute.
        int remainMinutes = totalMinutes % 60;
        int hours = totalMinutes / 60 + tilePosition * timeGridModel.interval;
        timeGridModel.hour = hours;
        timeGridModel.minute = remainMinutes;
        if (playbackFragment != null) {
            // The fragment's progress follows the drag position in seconds of the day.
            playbackFragment.updateProgress(timeGridModel.getTotalMinutes());
        }
        // Smooth scrolling of the outer ScrollView is off while the timeline is being dragged.
        scrollView.setSmoothScrollingEnabled(false);
    }

    @Override
    public void onPlayInfo(String[] date, String[] time, MsgContent content) {
        // The timeline moves only for times from the selected player's handle, only when no drag
        // is in progress, and only when hour, minute and second are all present.
        if (!syncPaused && time.length >= 3 && content.sender == players[multiWinLayout.getSelectedId()].getPlayHandle()) {
            syncTimeline(time);
        }
    }

    /**
     * 根据回传的播放时间刷新时间轴
     */
    public void syncTimeline(String[] time) {
        int t;
        String hour = time[0];
        String minute = time[1];
        // Only the first two characters of the seconds field are parsed, so trailing text is
        // ignored; a field shorter than two characters makes substring throw.
        String second = time[2].substring(0, 2);
        timeGridModel.minute = Integer.parseInt(second);
        // t is minutes of the day: 13:05:42 gives t 785 and current seconds 785 * 60 + 42 = 47142.
        t = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
        timeGridModel.hour = t;
        timeGridModel.setCurrentSeconds(t * 60 + timeGridModel.minute);
        // Same placement as updateTimeline. With interval 60, columns 6 and width 1080 the tile is
        // 13, the leftover 5.7, the padding 17 and the position 13 * 180 + 17 = 2357.
        int tilePosition = t / timeGridModel.interval;//算出对应位置
        float leftOverInTile = (t % timeGridModel.interval) + timeGridModel.minute / 60.0f;
        int leftPadding = (int) (leftOverInTile * (screenWidth / timeGridModel.columns) / timeGridModel.interval);
        int position = tilePosition * (screenWidth / timeGridModel.columns) + leftPadding;
        timeline.setSelectionFromLeft(position);
        String timeInfo = TimeUtils.formatHmsText(hour, minute, second);
        timeTipText.setText(timeInfo);
        if (playbackFragment != null) {
            int index = (int) TimeUtils.toSeconds(hour, minute, second);
            playbackFragment.setCurrentPosition(index);
        }
    }

    @Override
    public void seekStep(boolean isRight) {// 点击左右移动时间
        if (timeGridModel.items == null || timeGridModel.items.size() == 0) {
            return;
        }
        // getLastSeconds is replaced by the current position when it is more than 1 / (parameter /
        // 15) ahead, which is seconds per pixel; 0.75 px per 15 s gives a bound of 20. A parameter
        // of 0 makes the bound infinite.
        long pos = timeGridModel.getLastSeconds();

        if (pos - timeGridModel.getTotalMinutes() > 1.0f / (getScrollParameter() / 15.0f)) {
            pos = timeGridModel.getTotalMinutes();
        }
        if (isRight) {
            // target is seconds of the day, split into minutes of the day and seconds; 47142 + 15
            // = 47157 gives hour 785 and minute 57.
            int target = (int) (pos + 15);
            timeGridModel.hour = target / 60;
            timeGridModel.minute = target % 60;
        } else {
            int target = (int) (pos - 15);
            timeGridModel.hour = target / 60;
            timeGridModel.minute = target % 60;
        }
        // Queued seeks are dropped, so quick taps lead to one seek through message 0 at the latest
        // position.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public float getScrollParameter() {
        // Returns how many pixels 15 seconds take on the timeline. An hour tile spans 3600 s; a
        // ten-minute tile spans 600 s (tile width / 60 / 10). With a 180 px tile: hours 180 / 3600
        // * 15 = 0.75 px, ten minutes 180 / 600 * 15 = 4.5 px. Any other interval gives 0.
        float postion = screenWidth / timeGridModel.columns;
        float ratio;
        if (timeGridModel.interval == 60) {
            ratio = 3600;
        } else if (timeGridModel.interval == 10) {
            ratio = 10;
            postion = postion / 60;
        } else {
            return 0;
        }
        return postion / ratio * 15;
    }

    @Override
    public void onBuffering(int channelId, boolean abortBuffering) {
    }

    @Override
    public void onDeviceReset(String devId) {
        // A null id is ignored. Each window showing the reset device is stopped and destroyed
        // while other windows keep playing, then DeviceManager's pending ids are cleared.
        if (devId == null) {
            return;
        }
        for (RecordPlayerBase record_play_record_splitWindows : players) {
            if (devId.equals(record_play_record_splitWindows.getDeviceId())) {
                record_play_record_splitWindows.stopPlay(0);
                record_play_record_splitWindows.destroyPlay(0);
            }
        }
        DeviceManager.getInstance().clearPendingIds();
    }

    @Override
    public void onPlayStateChanged(int playerId, int channel, int state) {
        // Each check reads the selected window's player, whichever playerId reported the change.
        // State 0 switches the fisheye mode by video type, and state 10 resets the voice icon.
        if (state == 0) {
            if (players[multiWinLayout.getSelectedId()].isFishEyeVideo(channel)) {
                fishEyeView.showFishEyeMode();
            } else if (players[multiWinLayout.getSelectedId()].isPanoramicVideo(channel)) {
                fishEyeView.showPanoramicMode();
            }
        }
        if (state == 1 && players[multiWinLayout.getSelectedId()].isRecording(channel)) {
            setViewBackground(R.id.record_video, R.drawable.btn_record);
        }
        if (state == 10) {
            setViewBackground(R.id.voice_switch, R.drawable.btn_voice_normal);
        }
    }

    @Override
    public boolean interceptDoubleTap() {
        // This hook and the other intercept hooks return false, so this activity intercepts no
        // gestures.
        return false;
    }

    @Override
    public void onStateSwitch(boolean enabled) {

    }

    @Override
    public boolean interceptSingleTap() {
        return false;
    }

    @Override
    public boolean interceptTouch() {
        return false;
    }

    @Override
    public void onDismiss() {
        // Toggles pause on every player, pairing with the toggle in showDeviceList when the dialog
        // opened.
        for (RecordPlayerBase record_play_record_splitWindows : players) {
            record_play_record_splitWindows.togglePause(0);
        }
    }

    @Override
    public void onConnectFailed() {

    }

    @Override
    public void onBackPressed() {
        int ori = getResources().getConfiguration().orientation;
        // In landscape, Back first returns to portrait and moves the fisheye control; message 2
        // re-enables sensor rotation one second later. Only in portrait does Back leave the
        // activity.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            updateFishEyeLayout(1);
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // SDK results are not handled here; 0 is returned for every message.
        return 0;
    }

    @Override
    public void onError(Message message, MsgContent content) {
        LoadingDialog.dismiss();
        if (message.arg1 == -11301) {
            // 密码错误时弹出输入密码的对话框
            PlayInfo info = playInfos.get(content.seq - 10000);
            final SDBDeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByMac(info.getDevId());
            // No dialog appears when the device is not in DeviceManager's list.
            if (deviceInfo == null) {
                return;
            }
            final InputDialog dialog = InputDialog.create(this);
            dialog.setTitleAndMessage(DataConverter.bytesToString(deviceInfo.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
            dialog.setInputText("");
            dialog.setExtraButton(null, FunSDK.TS("resetPassword"));
            dialog.setInputHint(FunSDK.TS("input_password"));
            dialog.setNegativeText(FunSDK.TS("Cancel"));
            dialog.setPositiveText(FunSDK.TS("OK"));
            dialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.close(false);
                }
            });
            dialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.close(true);
                    String password = dialog.getInputText();
                    // The password is stored locally for the device's MAC and login name, then the
                    // same window repeats the date search with the original seq, so its results
                    // reach onFilesFound for that window.
                    FunSDK.DevSetLocalPwd(DataConverter.bytesToString(deviceInfo.st_0_Devmac), DataConverter.bytesToString(deviceInfo.st_4_loginName), password);
                    int[] date = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
                    int seq = content.seq;
                    players[seq - 10000].searchByDate(date, seq);
                }
            });
            dialog.setOnCheckChangeListener(new InputDialog.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(DialogInterface di, boolean checked) {
                }
            });
            dialog.setCancelable(true);
            dialog.show();
            dialog.focusInput();
        } else {
            // All other errors go to ErrorHandler with the message's what, arg1 and the content
            // text.
            ErrorHandler.getInstance().handleError(message.what, message.arg1, content.str, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait shows the top and bottom bars and restores the 4:3 size; landscape hides them
        // and fills the screen. super runs after the layout parameters are changed.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {// 竖屏
            findViewById(R.id.top_window).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            playerParams.height = (int) (screenWidth / 1.3333334f);
            playerParams.width = screenWidth;
            updateFishEyeLayout(1);
        } else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {// 横屏
            findViewById(R.id.top_window).setVisibility(View.GONE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            playerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            updateFishEyeLayout(0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Destroys every player before the activity is torn down.
        for (RecordPlayerBase player : players) {
            player.destroyPlay(0);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Players in state 1 have any recording ended and their pause toggled, the same toggle the
        // play button uses.
        DeviceManager.getInstance().clearPendingIds();
        for (int i = 0; i < players.length; ++i) {
            BasePlayPresenter player = players[i];
            if (player.getPlayState(0) == 1) {
                if (player.isRecording(0)) {
                    stopRecord(i);
                }
                player.togglePause(0);
            }
        }
        // In single-window mode the fisheye control is pointed at DeviceManager's current device
        // and channel, which window touches and selections keep up to date.
        if (multiWinLayout.isSingleWnd()) {
            fishEyeView.setFishShow(DeviceManager.getInstance().currentDevId, DeviceManager.getInstance().currentChannel);
        }
        // Brightness 1.0 is full brightness, applied to the attributes captured in initLayout.
        if (PreferenceUtils.getInstance(this).getBoolean("is_auto_brightest", false)) {
            windowAttributes.screenBrightness = 1.0f;
            getWindow().setAttributes(windowAttributes);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start runs a new search, which clears timelineCache and reloads every window.
        searchRecordFiles();//重新搜索录像文件
    }

    @Override
    public void onStop() {
        // Stops playback on every window; the search in onStart seeks them again when the activity
        // returns.
        for (RecordPlayerBase player : players) {
            player.stopPlay(0);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // Only the selected window's recording is ended when the activity pauses.
        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            stopRecord(multiWinLayout.getSelectedId());
        }
        super.onPause();
    }

    @Override
    public void onCancel() {// 取消录像文件查询
        // Resumes timeline syncing after a cancelled query and returns the fragment to its
        // thumbnail side.
        syncPaused = false;
        if (playbackFragment != null)
            playbackFragment.flipToThumb();
    }

    /**
     * 录像搜索
     */
    public final void searchRecordFiles() {
        // The loading dialog is dismissed in onFilesFound or onError.
        LoadingDialog.show(FunSDK.TS("Search_File"));
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        int[] startTime = {year, monthOfYear + 1, dayOfMonth};
        for (int i = 0; i < players.length; ++i) {
            // Search sequence numbers are 10000 + window index. onFilesFound, seekAfterSearch
            // and onError subtract 10000 to find the window again.
            players[i].searchByDate(startTime, 10000 + i);
        }
        // Clears the per-window canvases from the previous day so onWindowSelected cannot draw
        // them.
        timelineCache.clear();
        // The fragment gets the same date array and play list, so its file list matches the
        // searched day.
        playbackFragment.setPlayInfos(startTime, playInfos);
    }

    /**
     * 录像文件查询回调
     */
    @Override
    public void onFilesFound(Object obj, int seq) {
        // A result goes into the window's cache and also redraws the shared timeline, even when
        // that window is not selected. A null result clears the timeline and shows a not-found
        // toast.
        LoadingDialog.dismiss();
        if (obj != null) {
            char[][] canvas = (char[][]) obj;
            timelineCache.put(seq - 10000, canvas);//不管是不是当前playwindow，放到map里
            timeGridModel.buildTimeline(canvas);
            timelineAdapter.notifyDataSetChanged();
            seekAfterSearch(seq);
        } else {
            timeGridModel.clearItems();
            timelineAdapter.notifyDataSetChanged();
            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 搜索完成后让对应窗口跳转到当前时间播放
     */
    public final void seekAfterSearch(int seq) {
        // Midnight of the chosen date through ToTimeType, plus the timeline position in seconds of
        // the day, gives the absolute seek time. Only the window whose seq matches 10000 + index
        // seeks.
        int[] time = new int[6];
        time[0] = calendar.get(Calendar.YEAR);
        time[1] = calendar.get(Calendar.MONTH) + 1;
        time[2] = calendar.get(Calendar.DAY_OF_MONTH);
        time[3] = 0;
        time[4] = 0;
        time[5] = 0;
        int duration = FunSDK.ToTimeType(time)
                + timeGridModel.getTotalMinutes();
        for (int i = 0; i < players.length; ++i) {
            if (seq == 10000 + i) {

                players[i].seekToTime(timeGridModel.getTotalMinutes(), duration);
            }
        }
        updateTimeline(timeGridModel.getTotalMinutes());
    }

    @Override
    public boolean interceptLongPress() {
        return false;
    }

    @Override
    public void onScrolling() {//移动时间条时更新时间显示
        if (timeline.getChildCount() == 0)
            return;
        // Set before the position is read so onPlayInfo stops moving the timeline while the
        // user drags. It is cleared again by handler message 1 after onScrollStop, or by onCancel.
        syncPaused = true;
        int tilePosition = timeline.getFirstVisiblePosition();
        int offset = -timeline.getChildAt(0).getLeft();
        int timeOffset = offset * timeGridModel.columns * timeGridModel.interval * 60;
        int totalMinutes = timeOffset / screenWidth;

        // Same split as onScrollBegin, giving hour as minutes of the day and minute as seconds
        // within the minute.
        int remainMinutes = totalMinutes % 60;
        int hours = totalMinutes / 60 + tilePosition * timeGridModel.interval;
        timeGridModel.hour = hours;
        timeGridModel.minute = remainMinutes;
        // Only the tip text follows the drag here; the seek happens after onScrollStop.
        timeTipText.setText(TimeUtils.formatSeconds(timeGridModel.getTotalMinutes()));
    }

    public void savePlayInfo(HashMap<String, PlayInformation> map) {
        // Stores the map by reference; getSavedPlayInfo returns that same map, or null until one
        // is saved.
        playInfoMap = map;
    }

    public HashMap<String, PlayInformation> getSavedPlayInfo() {
        return playInfoMap;
    }

    public final void setPlaySpeedText(String speed) {
        // Keeps the label and the selected presenter's speed text in step; onWindowSelected reads
        // the text back with getSpeed.
        speedText.setText(speed);
        ((RecordPlaybackPresenter) players[multiWinLayout.getSelectedId()]).setSpeed(speed);
    }

    @Override
    public void showDeviceList() {
        // The isAdded check keeps the dialog from being shown twice. Opening it toggles pause on
        // every player, and onDismiss toggles them back.
        if (!deviceListDialog.isAdded()) {
            deviceListDialog.show(getSupportFragmentManager(), "mDeviceListDialog");
            for (RecordPlayerBase player : players) {
                player.togglePause(0);
            }
        }
    }

}
