/*
 * Plays back recorded video for one device channel and one day, and keeps a time bar, a file list
 * and a progress bar in step with it. initLayout builds everything in a fixed order: views, then
 * the RecordPlaybackPresenter, then the fish-eye overlay, then the time callbacks, and finally a
 * first search by the checked record types. Search results come back through onFilesFound. During
 * playback, onPlayInfo moves the time bar, the file list and the progress bar. User seeks from
 * either fragment or the progress bar all end in seekTo. That method turns a seconds-of-day value
 * into an absolute time using the day held in the shared calendar field. The activity also handles
 * snapshots, clip recording, playback speed, and the portrait and landscape layouts.
 */
package com.mobile.myeye.setting.faceremoteplay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.mobile.myeye.fragment.PlayBackByTimeFragment;
import com.mobile.myeye.widget.RingProgressView;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.mobile.optimus.connect.R;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.player.listener.ChannelListener;
import app.common.main.controls.FishEyeHelper;
import app.common.main.dialog.SnapshotDialog;
import app.core.main.listener.OnPlayerActionListener;
import common.app.core.listener.OnWindowPageListener;
import app.common.main.listener.PlaySpeedListener;
import app.common.main.listener.RecordSeekListener;
import app.player.view.FileSearcher;
import app.player.view.RecordPlaybackPresenter;
import app.player.view.RecordPlayerBase;
import common.PrefStore;
import app.common.TimeUtils;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PlayBackActivity extends BaseActivity implements
        FileSearcher.FileResultListener,
        OnPlayerActionListener,
        RecordPlayerBase.SearchResultListener,
        ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener,
        OnWindowPageListener, VideoWndCtrl.OnGestureListener, SnapshotDialog.OnDialogListener, ChannelListener,
        RecordSeekListener, SquareProgressBar.ProgressListener, PlaySpeedListener {

    public String devId;
    public int channel;
    /**
     * Start time as year, zero-based month, day, hour, minute and second, in the order
     * Calendar.set takes them in initPlayback; missing extras default to the current time.
     */
    public int[] startTimeParts;
    public FragmentManager fragmentManager;
    public PlayBackByFileFragment fileFragment;
    public PlayBackByTimeFragment timeFragment;
    public TextView noticeView;
    public CheckBox regularCheck;
    public CheckBox alarmCheck;
    /**
     * Set when the snapshot dialog opens, from whether the player state was 0 at that moment, just
     * before playback is paused.
     */
    public boolean wasPaused;
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    /**
     * Shared date and time source: searches read the day from it, seekTo uses its midnight as the
     * base, and playFirstFile reads its time of day.
     */
    public Calendar calendar;

    public SwitchFishEyeView fishEyeView;
    public FishEyeHelper fishEyeHelper;
    public SeekBar progressSeekBar;
    /**
     * Last percent (0 to 100) reported by the progress bar; onStopTrackingTouch turns it back into
     * a seek time.
     */
    public int progressValue;
    public CheckBox smartPlaySwitch;
    /**
     * Tracks which time bar scale is active: true after switching to 10, false after switching
     * back to 60.
     */
    public boolean isFastMode;
    public ImageView intervalIv;
    public TextView speedText;
    public RecordPlaybackPresenter player;
    public RelativeLayout wndViews;

    public ButtonCheck voiceButton;

    public ButtonCheck takePhotoButton;
    public ButtonCheck stopButton;
    public RingProgressView montageProgress;    // Ringbutton for montage
    public ButtonCheck screenButton;
    public ButtonCheck voiceButtonScr;
    public ButtonCheck takePhotoButtonScr;
    public ButtonCheck stopButtonScr;
    public RingProgressView montageProgressScr; // Ringbutton for montage on Screen
    public ButtonCheck screenButtonScr;

    public FrameLayout wndContainer;

    public ViewGroup.LayoutParams wndLayoutParams;
    /**
     * Time in milliseconds of the last handled playback completion, or -1 when none is being
     * tracked; onPlayCompleted uses it to ignore repeat completions within a minute.
     */
    public long lastCompletedTime = -1;

    /**
     * Updated only by the layout methods run from onConfigurationChanged; toggleOrientation and
     * the title bar's back action read it.
     */
    public boolean isLandscape = false;

    public LinearLayout controlsLayoutScr;
    public XTitleBar titleBar;
    public Handler handler = new Handler();
    public String snapshotPath;
    /**
     * Seconds of the day at the last play info update; initPlayback seeks there instead of
     * searching when it is above 0, and onDestroy resets it.
     */
    public int seekPosition = 0;


    /**
     * Both voice buttons toggle the same audio. After toggling, each copies the player's new voice
     * state to its twin so the portrait and landscape panels agree. The voice cases return true
     * and the other cases return false. Taking a photo shows a loading dialog that onSnapshot
     * dismisses when the capture result arrives.
     */
    @Override
    public boolean onButtonClick(ButtonCheck btn, boolean isCheck) {
        switch (btn.getId()) {
            case R.id.playback_voice:
                toggleVoice();
                voiceButtonScr.setBtnValue(player.isVoiceOpen(0) ? 1 : 0);
                return true;
            case R.id.playback_voice_scr:
                toggleVoice();
                voiceButton.setBtnValue(player.isVoiceOpen(0) ? 1 : 0);
                return true;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                player.togglePause(0);
                break;
            case R.id.playback_scr:
            case R.id.playback_scr_scr:
                toggleOrientation();
                break;
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                LoadingDialog.show(this);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                player.capture(0, MyEyeApplication.mediaDir);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Switches audio on window 0 from its current state: muted becomes unmuted and the reverse.
     */
    public final void toggleVoice() {
        if (player.isVoiceOpen(0)) {
            player.mute(0);
        } else {
            player.unmute(0);
        }
    }

    /**
     * Opens the snapshot dialog for the current calendar time and pauses window 0. The prior play
     * state is recorded first, before the pause changes it.
     */
    public void showSnapshotDialog() {
        SnapshotDialog dialog = new SnapshotDialog(this, calendar, "h264", 0, 0);
        dialog.setListener(this);
        dialog.show();
        wasPaused = player.getPlayState(0) == 0;
        player.pause(0);
    }

    public void setSnapshotFlag(boolean isSnapshot) {
    }

    @Override
    public void onStateChanged(boolean isSuccess) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    public void stopPlayback() {
        player.togglePause(0);
    }

    public void resumePlayback() {
        player.resume(0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    /**
     * The -70153 code shows the No_SDcard message and closes the screen; every other error goes to
     * ErrorHandler with the message type, code and text.
     */
    @Override
    public void onError(Message msg, MsgContent ex) {
        if (msg.arg1 == -70153) {
            Toast.makeText(getApplicationContext(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remoteplayback);
        calendar = Calendar.getInstance();
        readIntentExtras();
        initViews();
        initPlayer();
        initFishEye();
        initTimeCallbacks();
        initPlayback();
        isInitializing = false;
    }

    public final void initFishEye() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView = new SwitchFishEyeView(getApplication(), player);
        fishEyeView.setLayoutParams(layoutParams);
        wndContainer.addView(fishEyeView);
    }

    @Override
    public boolean isSpeedChanged() {
        return player.getPlaySpeed() != 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void changeSpeed(int type) {
        int speed = player.getPlaySpeed();
        if (type == 0) {
            speed = 0;
            speedText.setVisibility(View.GONE);
        }
        if (type == 2) {
            if (speed < 0 && speed > -2) {
                speed--;
            } else {
                speed = -1;
            }
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_slow_play") + speed * 2 + "x");
        } else if (type == 1) {
            if (speed > 0 && speed < 2) {
                speed++;
            } else {
                speed = 1;
            }
            speedText.setVisibility(View.VISIBLE);
            speedText.setText(FunSDK.TS("speed_fast_play") + speed * 2 + "x");
        }
        player.setPlaySpeed(speed);
    }


    /**
     * Moves the landscape control panel out of the overlay helper, sizes the video area to the
     * screen width at 4:3, and removes the fullscreen and no-limits window flags. With a width of
     * 1080 the height becomes 810.
     */
    public final void setPortraitLayout() {
        fishEyeHelper.hide();
        fishEyeHelper.detachView(controlsLayoutScr);
        fishEyeHelper.show();

        //According to the 4:3 ratio to set the width and height of the wndViews
        wndLayoutParams.height = (int) (screenWidth / 1.3333334F);
        wndLayoutParams.width = (int) screenWidth;
        getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(getWindow().getAttributes());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isLandscape = false;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        fishEyeView.setLayoutParams(layoutParams);
    }

    /**
     * Puts the landscape control panel under the overlay helper, stretches the video area to fill
     * its parent, and sets the window fullscreen. The fish-eye switch is moved to the vertical
     * center of the left edge.
     */
    public final void setLandscapeLayout() {
        fishEyeHelper.attachView(controlsLayoutScr);
        fishEyeHelper.show();
        wndLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wndLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isLandscape = true;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
        fishEyeView.setLayoutParams(layoutParams);
    }

    /**
     * Reads only the start time from the intent. The device id and channel used by the rest of the
     * screen are taken from DeviceManager's current selection.
     */
    public final void readIntentExtras() {
        // Year, month, day, and the current local time
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        startTimeParts = new int[6];

        startTimeParts[0] = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
        startTimeParts[1] = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
        startTimeParts[2] = intent.getIntExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        startTimeParts[3] = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        startTimeParts[4] = intent.getIntExtra("min", calendar.get(Calendar.MINUTE));
        startTimeParts[5] = intent.getIntExtra("sec", calendar.get(Calendar.SECOND));

        devId = intent.getStringExtra("devId");

        devId = DeviceManager.getInstance().currentDevId;
        channel = DeviceManager.getInstance().currentChannel;
        intent.getStringExtra("fromActivity");
    }

    //初始化View
    public final void initViews() {
        // The overlay helper shows and hides attached views together; the title bar is attached
        // here, and the landscape panel is attached by setLandscapeLayout.
        fishEyeHelper = new FishEyeHelper();
        fragmentManager = getSupportFragmentManager();
        fileFragment = (PlayBackByFileFragment) fragmentManager.findFragmentById(R.id.record_by_file_fragment);
        timeFragment = (PlayBackByTimeFragment) fragmentManager.findFragmentById(R.id.record_by_time_fragment);
        fileFragment.onThumbSourceChanged(devId, 0);
        fileFragment.setPlayerListener(this);
        fileFragment.setProgressListener(this);
        timeFragment.setCallback(this);

        //Init panel layout and voice button
        LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.playback_controls_layout);
        voiceButton = (ButtonCheck) findViewById(R.id.playback_voice);
        voiceButton.setOnButtonClick(this);

        noticeView = (TextView) findViewById(R.id.show_notice_message);
        noticeView.setBackgroundColor(Color.argb(76, 0, 0, 0));
        noticeView.setOnClickListener(this);
        regularCheck = (CheckBox) findViewById(R.id.record_regular);
        alarmCheck = (CheckBox) findViewById(R.id.record_alarm);
        // Each record-type box has a touch listener and a checked listener: onTouch can block a
        // touch before it toggles, and onCheckedChanged starts a new search after a change.
        alarmCheck.setOnTouchListener(this);
        alarmCheck.setOnCheckedChangeListener(this);
        regularCheck.setOnTouchListener(this);
        regularCheck.setOnCheckedChangeListener(this);

        takePhotoButton = (ButtonCheck) findViewById(R.id.playback_takephoto);
        takePhotoButton.setOnButtonClick(this);
        stopButton = (ButtonCheck) findViewById(R.id.playback_stop);//停止
        stopButton.setOnButtonClick(this);
        montageProgress = (RingProgressView) findViewById(R.id.playback_montage);//录制
        montageProgress.setOnClickListener(this);
        screenButton = (ButtonCheck) findViewById(R.id.playback_scr);//全屏
        screenButton.setOnButtonClick(this);

        voiceButtonScr = (ButtonCheck) findViewById(R.id.playback_voice_scr);
        voiceButtonScr.setOnButtonClick(this);

        takePhotoButtonScr = (ButtonCheck) findViewById(R.id.playback_takephoto_scr);
        takePhotoButtonScr.setOnButtonClick(this);
        stopButtonScr = (ButtonCheck) findViewById(R.id.playback_stop_scr);
        stopButtonScr.setOnButtonClick(this);
        montageProgressScr = (RingProgressView) findViewById(R.id.playback_montage_scr);
        montageProgressScr.setOnClickListener(this);
        screenButtonScr = (ButtonCheck) findViewById(R.id.playback_scr_scr);
        screenButtonScr.setOnButtonClick(this);
        controlsLayoutScr = (LinearLayout) findViewById(R.id.playback_controls_layout_scr);


        titleBar = (XTitleBar) findViewById(R.id.playback_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                // In landscape, back rotates to portrait instead of closing the screen.
                if (isActivityLandscape(PlayBackActivity.this)) {
                    toggleOrientationOf(PlayBackActivity.this);

                } else {
                    finish();
                }
            }
        });
        titleBar.setRightIvClick(titleRightListener);
        fishEyeHelper.attachView(titleBar);

        intervalIv = (ImageView) findViewById(R.id.remoteplay_interval_iv);
        intervalIv.setOnClickListener(this);

        wndContainer = (FrameLayout) findViewById(R.id.layout_wnd);//单独设置VideoWnd的LayoutParams
        // This is the layout params object of the video container itself, so the portrait and
        // landscape methods resize the container by changing its fields.
        wndLayoutParams = (RelativeLayout.LayoutParams) wndContainer.getLayoutParams();
        wndLayoutParams.height = (int) (screenWidth / 1.3333334F); //4:3

        //Get the VideoWnd to add objects on the interface
        wndViews = (RelativeLayout) findViewById(R.id.mywndviews);

        int orientation = getRequestedOrientation();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // If the screen already starts in landscape, or the 4:3 height fills the whole display
        // height, the overlay controls start hidden.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || wndLayoutParams.height == displayMetrics.heightPixels) {
            fishEyeHelper.hide();
        }
        smartPlaySwitch = (CheckBox) findViewById(R.id.smart_play_switch);
        smartPlaySwitch.setOnClickListener(this);

        progressSeekBar = (SeekBar) findViewById(R.id.playback_progress_sb);

        speedText = (TextView) findViewById(R.id.change_play_speed_tv);
    }

    public static void toggleOrientationOf(PlayBackActivity activity) {
        activity.toggleOrientation();
    }

    /**
     * Forces the opposite orientation, then after 3 seconds hands rotation back to the sensor so
     * the device can turn it again. The layout itself changes in onConfigurationChanged, which
     * also updates isLandscape.
     */
    public final void toggleOrientation() {
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);
    }

    public static boolean isActivityLandscape(PlayBackActivity activity) {
        return activity.isLandscape;
    }

    public XTitleBar.OnRightClickListener titleRightListener = new XTitleBar.OnRightClickListener() {
        @Override
        public void onRightClick() {
            showSnapshotDialog();
        }
    };

    // 初始化播放器
    public final void initPlayer() {
        // calendar still holds the current date here, because initPlayback sets the requested
        // start only later. Calendar months are zero-based, so 1 is added for the device request.
        H264_DVR_FINDINFO request = new H264_DVR_FINDINFO();
        request.st_2_startTime.st_0_dwYear = calendar.get(Calendar.YEAR);
        request.st_2_startTime.st_1_dwMonth = calendar.get(Calendar.MONTH) + 1;
        request.st_2_startTime.st_2_dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        request.st_0_nChannelN0 = DeviceManager.getInstance().currentChannel;
        request.st_6_StreamType = 0;//0: 主码流 1 辅码流

        // The presenter reports back to this activity through each listener set below: file
        // results, search results, play events, window paging, SDK messages, gestures and speed.
        player = new RecordPlaybackPresenter(this, 1, wndViews, request, devId, channel);
        player.setFileListener(this);
        player.setSearchListener(this);
        player.setPlayerActionListener(this);
        player.setWindowPageListener(this);
        player.setHandler(this);
        player.setGestureListener(this);
        player.setSpeedListener(this);

    }

    @Override
    public void onDateSelected(int day, Date theDate) {
        // Stops the current playback before searching the new day. The Date getters are
        // year-since-1900 and zero-based month, which matches what Calendar.set expects once 1900
        // is added.
        player.stopPlay(0);
        calendar.set(theDate.getYear() + 1900, theDate.getMonth(), theDate.getDate());
        if (alarmCheck.isChecked() && regularCheck.isChecked()) {
            searchByType(0, 0, 12, 8, 18, 17, 7);
        } else if (alarmCheck.isChecked()) {
            searchByType(0, 0, 12, 8, 18);
        } else if (regularCheck.isChecked()) {
            searchByType(0, 17, 7);
        }
        timeFragment.setDateText(calendar);
    }

    @Override
    public void onFilesFound(Object files, int theDay) {
        timeFragment.resetTimeBar();
        fileFragment.clearFiles();
        if (files == null) {
            fishEyeView.hide();
            fishEyeView.reset();
            player.stopAll();
            timeFragment.setViewVisible(true);
            timeFragment.setCalendarData(calendar, timeFragment.getRecordTime().createEmptyGrid());
            timeFragment.resetPlayback();
            fileFragment.clearFiles();
            fileFragment.setContentVisible(true);

            Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_LONG).show();
        } else {
            timeFragment.setCalendarData(calendar, ((char[][]) files));
            timeFragment.setViewVisible(true);
            fileFragment.setContentVisible(true);
            PrefStore.getInstance(this).refresh();
            fishEyeView.setFishShow(devId, DeviceManager.getInstance().currentChannel);
        }
    }

    @Override
    public boolean onDoubleTap(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public boolean onScroll(View arg0, MotionEvent arg1, MotionEvent arg2, float arg3,
                            float arg4) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    public boolean onSingleTap(View arg0, MotionEvent arg1) {
        if (fishEyeHelper.isShowing()) {
            fishEyeHelper.hide();
        } else {
            fishEyeHelper.show();
        }
        fishEyeView.show();
        return false;
    }

    @Override
    public boolean onDown(View arg0, MotionEvent arg1) {
        fishEyeView.show();
        return false;
    }

    @Override
    public void onLongPress(View v, MotionEvent event) {
    }

    @Override
    public boolean onFling(View view, MotionEvent arg1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onPlayInfo(String[] strings, String[] time, MsgContent msgContent) {

        // Skipped while the user drags the time bar (syncEnabled), so playback does not move the
        // bar under the user.
        if (timeFragment.syncEnabled)
            return;
        // The time array needs hour, minute and second strings; only the first two characters of
        // the seconds are used below.
        if (time.length < 3)
            return;

        timeFragment.scrollToTimeStrings(time);
        fileFragment.seekToTime(time);

        H264_DVR_FILE_DATA selectedFileData = fileFragment.getCurrentFile();
        if (selectedFileData != null) {
            // Converts the played time to seconds of the day and then to a percent of the selected
            // file. With a file from 3600 to 7200 and playback at 5400, the bar is set to 50. The
            // et > st check avoids dividing by zero for an empty file.
            seekPosition = (int) TimeUtils.toSeconds(time[0], time[1], time[2].substring(0, 2));
            long st = selectedFileData.getLongStartTime();
            long et = selectedFileData.getLongEndTime();
            if (et > st) {
                int p = (int) ((seekPosition - st) * 100 / (et - st));
                progressSeekBar.setProgress(p);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int n, int state, int lastState) {
        if (player.getPlayState(0) == 0) {
            stopButton.setBtnValue(0);
            stopButtonScr.setBtnValue(0);
            if (player.isPanoramicVideo(0)) {
                fishEyeView.showPanoramicMode();
            } else if (player.isFishEyeVideo(0)) {
                fishEyeView.showFishEyeMode();
            }
            if (!(lastState == 9 || lastState == 10)) {
                voiceButtonScr.setBtnValue(player.isVoiceOpen(0) ? 1 : 0);
                voiceButton.setBtnValue(player.isVoiceOpen(0) ? 1 : 0);
            }
        } else {
            stopButton.setBtnValue(1);
            stopButtonScr.setBtnValue(1);
            montageProgress.stopProgress();
            montageProgressScr.stopProgress();
            if (player.getPlayState(0) != 1) {
                player.setPlaySpeed(0);
                speedText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPlayCompleted() {
        if (lastCompletedTime == -1) {
            lastCompletedTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastCompletedTime < 60 * 1000) {
                return;
            } else {
                lastCompletedTime = -1;
            }
        }
        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        fishEyeView.reset();
        fishEyeView.hide();

        player.stopAll();
        voiceButton.setBtnValue(0);
        voiceButtonScr.setBtnValue(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekFromCallback(PlayBackActivity.this, 0);
            }
        }, 1000);
    }

    public static void seekFromCallback(PlayBackActivity PlayBackActivity, int i) {
        PlayBackActivity.seekTo(i);
    }

    @Override
    public void onVideoBufferEnd(MsgContent msg) {
        Log.i("dev---------", "videoBufferEnd");
        stopButton.setBtnValue(0);
        stopButtonScr.setBtnValue(0);
        if (player.isPanoramicVideo(0)) {
            fishEyeView.showPanoramicMode();
        } else if (player.isFishEyeVideo(0)) {
            fishEyeView.showFishEyeMode();
        }
    }

    public static TextView getNoticeView(PlayBackActivity PlayBackActivity) {
        return PlayBackActivity.noticeView;
    }

    /**
     * The text is passed through FunSDK.TS before it is shown, and a delayed task hides the notice
     * 3 seconds after each call.
     */
    public final void showNotice(String string) {
        noticeView.setText(FunSDK.TS(string));
        noticeView.getVisibility();
        noticeView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNoticeView(PlayBackActivity.this).setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void onSnapshot(int result, String filePath, int sourceType) {
        LoadingDialog.dismiss();
        snapshotPath = filePath;
        if (StringUtils.isNotEmpty(filePath) && result >= 0) {
            showNotice("snapshot_notice");
        }
    }

    @Override
    public boolean canPlayFiles() {
        return true;
    }

    // Found files play from the time the screen was started with (its day's time in calendar).
    @Override
    public void playFirstFile() {
        seekTo(calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60
                + calendar.get(Calendar.SECOND));
    }

    @Override
    public boolean isPlaying() {
        return player.getPlayState(0) == 0;
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            player.pause(0);
        } else {
            player.resume(0);
        }
    }

    @Override
    public void onFragmentSeek(Class<?> fileOrTimeFragment, int time) {
        if (isFinishing())
            return;
        seekTo(time);
        if (fileOrTimeFragment == fileFragment.getClass()) {
            progressSeekBar.setProgress(0);
            timeFragment.scrollToTime(time);
        } else {
            fileFragment.setCurrentPosition(time);
        }
    }

    /**
     * time is in seconds since midnight of calendar's day; t0 is that midnight in the SDK's time
     * type. The player gets both the offset and the absolute sum. Changing calendar's date before
     * a seek therefore moves the seek to another day.
     */
    public final void seekTo(int time) {
        timeFragment.setScrolling(true);
        int t0 = FunSDK.ToTimeType(new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0});
        int tTime = t0 + time;
        player.seekToTime(time, tTime);
        timeFragment.setSecond(0);
    }

    public final void initPlayback() {
        // If the player is in state 1 it is passed to stopPlayback. Otherwise it seeks to the last
        // played position if one is set, or starts a search from the requested start time.
        player.setDevId(devId);
        fishEyeView.setFishShow(devId, DeviceManager.getInstance().currentChannel);
        fishEyeHelper.show();
        if (player.getPlayState(0) == 1) {
            stopPlayback();
        } else {
            if (seekPosition > 0) {
                seekTo(seekPosition);
            } else {
                // Positions calendar at the requested start. When both types are checked this path
                // calls searchByTime, not searchByType with every type.
                calendar.set(startTimeParts[0], startTimeParts[1], startTimeParts[2], startTimeParts[3], startTimeParts[4], startTimeParts[5]);
                if (alarmCheck.isChecked() && regularCheck.isChecked()) {
                    searchByTime(0);

                } else if (alarmCheck.isChecked()) {
                    searchByType(0, 0, 12, 8, 18);
                } else if (regularCheck.isChecked()) {
                    searchByType(0, 17, 7);
                }
            }
        }
    }

    /**
     * Searches the whole day in calendar through both the player and the file list; the player
     * receives {year, month + 1, day}, because Calendar months start at 0.
     */
    public final void searchByTime(int channelOffset) {
        LoadingDialog.show(FunSDK.TS("Searching"));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int[] daysInMonth = {selectedYear, selectedMonth + 1, selectedDay};
        player.searchByTime(daysInMonth);
        fileFragment.searchByDate(devId, calendar.getTime(), channelOffset);
    }

    /**
     * Same as searchByTime, but limited to the given record types, which are passed to both the
     * player and the file list.
     */
    public final void searchByType(int channelOffset, int... recordTypes) {
        LoadingDialog.show(FunSDK.TS("Searching"));
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int days[] = {selectedYear, selectedMonth + 1, selectedDay};
        player.searchByTimeAndType(days, recordTypes);
        fileFragment.searchWithFlags(devId, calendar.getTime(), channelOffset, recordTypes);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only reacts when the other box is checked. Both checked searches with every type,
        // alarm alone with 0, 12, 8, 18, regular alone with 17, 7. The same mapping is used in
        // onDateSelected and initPlayback.
        if (button.getId() == R.id.record_regular) {//普通
            if (checked && alarmCheck.isChecked()) {
                player.stopPlay(0);
                searchByType(0, 0, 12, 8, 18, 17, 7);
            } else if (!checked && alarmCheck.isChecked()) {
                player.stopPlay(0);
                searchByType(0, 0, 12, 8, 18);
            }
        } else if (button.getId() == R.id.record_alarm) {//报警
            if (checked && regularCheck.isChecked()) {
                player.stopPlay(0);
                searchByType(0, 0, 12, 8, 18, 17, 7);
            } else if (!checked && regularCheck.isChecked()) {
                player.stopPlay(0);
                searchByType(0, 17, 7);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            // The only checked record type can't be unchecked
            if (id == R.id.record_alarm) {
                // A touch that would uncheck the only checked box shows Cancel_Tip and consumes
                // ACTION_DOWN, so the box never toggles and no search starts.
                if (!(regularCheck.isChecked() & alarmCheck.isChecked()) && alarmCheck.isChecked()) {
                    Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else if (id == R.id.record_regular && !(regularCheck.isChecked() & alarmCheck.isChecked())
                    && regularCheck.isChecked()) {
                Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.playback_montage: // Montage
            case R.id.playback_montage_scr:
                doMontage();
                break;
            case R.id.remoteplay_interval_iv:
                // Switches the time bar between the two scales passed to updateTimeBar, 10 and 60,
                // and swaps the icon to match.
                if (!isFastMode) {
                    isFastMode = true;
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_min);
                    timeFragment.updateTimeBar(10);
                } else {
                    intervalIv.setBackgroundResource(R.drawable.remoteplay_hrs);
                    timeFragment.updateTimeBar(60);
                    isFastMode = false;
                }
                break;

            default:
        }
    }

    public final void doMontage() {
        // While recording, a stop is refused with a minimum-time message until either ring reports
        // at least 4 cuts. The path returned by stopRecord is kept in snapshotPath, and the notice
        // is shown only for an .mp4 file. A new recording starts the rings only if startRecord
        // reports success.
        if (player.isRecording(0)) {
            if (montageProgress.getCutTimes() < 4 && montageProgressScr.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            } else {
                snapshotPath = player.stopRecord(0);
                if (snapshotPath != null) {
                    if (snapshotPath.endsWith(".mp4")) {
                        showNotice("montage_notice");
                    }
                    montageProgress.stopProgress();
                    montageProgressScr.stopProgress();
                }
            }
        } else {
            if (player.startRecord(0, MyEyeApplication.recordDir)) {
                montageProgress.startProgress();
                montageProgressScr.startProgress();
            }
        }
    }

    @Override
    public boolean isScaleEnabled() {
        return true;
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return true;
    }

    public final void initTimeCallbacks() {
        // Moving the time bar updates the file list's position, and starting a drag pauses the
        // file list's automatic scrolling.
        timeFragment.setListener(new PlayBackByTimeFragment.PlaybackTimeListener() {
            @Override
            public void onTimeChanged(int timeSec) {
                getFileFragment(PlayBackActivity.this).setCurrentPosition(timeSec);
            }

            @Override
            public void onScrollStart() {
                getFileFragment(PlayBackActivity.this).pauseAutoScroll();
            }

            @Override
            public void onScrollIdle() {
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(this);
    }

    public static PlayBackByFileFragment getFileFragment(PlayBackActivity remoteActivity) {
        return remoteActivity.fileFragment;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the progress bar is dragged, its bubble is shown and overlay auto-hide is turned
        // off; onStopTrackingTouch turns auto-hide back on.
        if (seekBar.getId() == R.id.playback_progress_sb) {
            ((BubbleSeekBar) seekBar).showBubble(0);
            fishEyeHelper.setAutoHide(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            H264_DVR_FILE_DATA selectedFileData = fileFragment.getCurrentFile();
            if (selectedFileData != null) {
                // Maps the last percent from onProgressChanged back to seconds of the day. With st
                // 3600, et 7200 and progressValue 25 this seeks to 4500. No seek happens while no
                // file is selected.
                int progress = (int) ((selectedFileData.getLongEndTime() - selectedFileData.getLongStartTime())
                        * progressValue / 100 + selectedFileData.getLongStartTime());
                seekTo(progress);
            }
            fishEyeHelper.setAutoHide(true);
            fishEyeHelper.show();
            ((BubbleSeekBar) seekBar).hideBubble();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        progressValue = progress;
        if (fromUser) {
            H264_DVR_FILE_DATA selectedFileData = fileFragment.getCurrentFile();
            if (selectedFileData != null) {
                progress = (int) (progress * (selectedFileData.getLongEndTime() - selectedFileData.getLongStartTime())) / 100;
                ((BubbleSeekBar) seekBar).setBubbleText(TimeUtils.formatSeconds((int) selectedFileData.getLongStartTime() + progress));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Playback is paused when the screen leaves the foreground and stopped in onStop.
        player.pause(0);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        player.stopPlay(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the saved position, releases the player, and removes pending handler tasks. This
        // stops the delayed orientation reset, notice hide and restart seek from running after
        // destruction.
        seekPosition = 0;
        if (player != null) {
            player.stopAll();
            player.destroyPlay(0);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
