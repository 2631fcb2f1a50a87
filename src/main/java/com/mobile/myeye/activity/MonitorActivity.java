/*
 * Runs a live-view screen that plays a list of device channels in a grid of FishEyePlayPresenter
 * windows. For a device in multichannel mode it plays one stream instead and asks the device to
 * compose the split view with an OPMultiChannelSplit command. initLayout reads the list from the
 * intent, loadPlayList decides the mode and may rebuild the list, and setupPlayers then builds the
 * views, presenters and window layout in that order. The players, timers and timerSeconds arrays
 * are indexed by the window id that multiWinLayout reports as selected, and most buttons act on
 * that selected presenter. Device replies arrive later in OnFunSDKResult, keyed by message code
 * and config name, and update the cached encode, split, image and light state.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AVEncMultiChannelEncode;
import com.lib.bean.DeviceInfo;
import com.lib.bean.GeneralLocation;
import com.lib.bean.HandleConfigData;
import com.lib.bean.MultiChannel;
import com.lib.bean.OPMultiChannelSplit;
import com.lib.bean.SystemInfoBean;
import com.lib.entity.DigitalLightAbility;
import com.lib.entity.ImageConfig;
import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.data.fisheye.SpecialFunction;
import com.mobile.myeye.dialog.NumberPickDialog;
import com.mobile.myeye.setting.DevEncodeSettingActivity;
import com.mobile.myeye.setting.DevModifyPwd;
import com.mobile.myeye.setting.DevSettingActivity;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.myeye.widget.SplitRelativeLayout;
import com.mobile.myeye.widget.SwitchFishEyeView;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import lib.myeye.core.control.OnTimePickerListener;
import app.core.PlayStateController;
import app.core.SlidePanelController;
import app.preview.fisheye.FishEyePlayPresenter;
import lib.myeye.core.light.DoubleLightListener;
import lib.myeye.core.light.WhiteLightListener;
import lib.myeye.core.listener.OnDeviceStateListener;
import lib.myeye.core.listener.OnDialogListener;
import lib.myeye.core.listener.OnRetryListener;
import lib.myeye.core.listener.OnSplitListener;
import common.app.core.listener.OnWindowPageListener;
import app.display.BasePlayPresenter;
import lib.myeye.core.ptz.preset.TourController;
import lib.myeye.core.split.OnSplitWndListener;
import app.player.util.ConfigFlagHelper;
import lib.myeye.core.util.DeviceUtils;
import app.player.core.utils.StringUtils2;
import app.player.util.PreferenceUtils;
import app.player.util.StringUtils;
import app.ui.dialog.DialogUtils;
import app.common.ReceiverUtils;
import lib.widget.dialog.simple.MessageDialog;
import app.ui.dialog.LoadingDialog;
import lib.widget.render.FishEyeFrameInfo;
import lib.widget.render.FrameType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the listener interfaces of the presenters, window layouts, split layout, dialogs and
 * number picker, so all of their callbacks land in this one activity and share its public fields.
 * Click listeners registered with this are matched by view id in onViewClick.
 */
public class MonitorActivity extends BaseActivity implements OnDeviceStateListener,
        NewMultiWinLayout.OnMultiWinClickListener, OnDialogListener, OnWindowPageListener,
        BasePlayPresenter.OnPlayMessageListener, SplitRelativeLayout.OnSimpleGestureListener,
        CompoundButton.OnCheckedChangeListener, OnSplitWndListener, OnSplitListener, OnRetryListener,
        BasePlayPresenter.OnLoadingListener, OnTimePickerListener {
    /**
     * Compared with content.str in OnFunSDKResult to recognise replies to the image config
     * requests that fetchImageConfig and the reversal button send under the same name.
     */
    public static String cameraParamName = "Camera.Param";
    /**
     * Created in initLayout and reused to parse every SystemInfo reply into systemInfo.
     */
    public HandleConfigData<SystemInfoBean> systemInfoConfig;
    public SystemInfoBean systemInfo;
    /**
     * hardWare, buildTime and serialNo are copied from the last parsed SystemInfo and passed to
     * SpecialFunction to decide whether the device's video is dewarped.
     */
    public String hardWare;
    public String buildTime;
    public String serialNo;
    /**
     * Set in loadPlayList from the device's usable channel count; when it is above 1, the play
     * list is replaced by one entry per usable channel.
     */
    public int usedChannelCount;
    public RelativeLayout bottomLayout;
    public FrameLayout bottomFrame;
    public RelativeLayout talkBackLayout;
    public RelativeLayout ptzLayout;
    public WindowManager.LayoutParams windowParams;
    public OrientationObserver orientationObserver;
    /**
     * One scheduler per window slot, created when that slot starts recording and shut down by
     * stopTimer or stopAllTimers. An empty slot means the window has no running record timer.
     */
    public ScheduledExecutorService[] timers;
    /**
     * Elapsed recording seconds per window slot, incremented by the slot's scheduler and shown by
     * timerHandler while the selected window records.
     */
    public int[] timerSeconds;
    /**
     * True when the device composes the split view itself. Window buttons then send split requests
     * instead of rebuilding presenters, and the stream button edits the device's encode config.
     * Decided in loadPlayList.
     */
    public boolean multiChannel;
    /**
     * Split request body sent to the first play-list device whenever the layout or visible
     * channels change; it holds the window type, channel count and channel numbers.
     */
    public OPMultiChannelSplit split;
    /**
     * Last AVEnc.MultiChannelEncode config read from the device. switchResolution edits it in
     * place before sending it back, and a failed send reverts it.
     */
    public AVEncMultiChannelEncode encodeConfig;
    public MultiChannel multiChannelConfig;
    public GeneralLocation location;
    /**
     * Window count the device last accepted for its split. It is restored into split when a split
     * request fails.
     */
    public int splitWinCount;
    /**
     * Window count being asked for. It is remembered while a single channel is zoomed so the grid
     * can be restored afterwards.
     */
    public int pendingWinType;
    /**
     * True between a split request from startSplitMode or loadPlayList and its reply. On failure
     * it makes pendingWinType fall back to splitWinCount.
     */
    public boolean splitPending;
    /**
     * Set when a stream switch is requested before the encode config is known; the
     * AVEnc.MultiChannelEncode reply then runs switchResolution and clears it.
     */
    public boolean pendingStreamSwitch;
    public RelativeLayout intercomTypeLayout;
    /**
     * With isBroadcast true, a talkChannel of -1 enables talk on every window of the selected
     * device, and any other value enables it on the selected window only.
     */
    public boolean isBroadcast;
    public int talkChannel;
    public int connectType;
    public ImageConfig imageConfig;
    public int fishEyeMode;
    public CheckBox lightSwitch;
    /**
     * Number of windows in the grid, one of 1, 4, 9 or 16, as set by initViews, computeViewCount
     * or setWindowCount.
     */
    public int viewCount;
    public LinearLayout extendView;
    public FrameLayout container;
    public NumberPickDialog numberPicker;
    public RelativeLayout.LayoutParams containerParams;
    public RelativeLayout presetLayout;
    public int screenWidth;
    public TourController tourController;
    public FishEyePlayPresenter[] players;
    public NewMultiWinLayout multiWinLayout;
    public SplitRelativeLayout splitLayout;
    /**
     * Number of play-list entries that can be paged through. It is playList.size() when not in
     * multichannel mode and 1 in multichannel mode, where one stream carries all channels.
     */
    public int channelTotal;
    public WifiManager wifiManager;
    public ImageView talkBackButton;
    public boolean networkChanged;
    public ImageView streamIcon;
    public ControlPanel panel;
    public boolean isFullScreen;
    /**
     * Raw screen coordinates of the previous touch on the centre button, used to turn each move
     * into a scroll delta for the PTZ panel.
     */
    public int touchX;
    public int touchY;
    public SwitchFishEyeView fishEyeView;
    public String lastFilePath;
    public List<PlayInfo> playList = new ArrayList<>();
    /**
     * Channel values of the play list when every entry belongs to one device. createPlayers uses
     * these values as positions in playList, which works because the rebuilt list holds channel i
     * at position i.
     */
    public List<Integer> channelIndexes = new ArrayList<>();
    /**
     * Set in loadPlayList when all entries share one device that is not being set up for a device
     * split. createPlayers then takes its windows from channelIndexes.
     */
    public boolean singleDevGroup = false;
    public boolean isTalkActive = false;
    /**
     * Mixed channel reported for the device, or -1 when there is none. When it is 0 or more, the
     * split layout is applied after a 2000 ms delay once the device accepts a split.
     */
    public int dssMixedChannel = -1;
    /**
     * True until the first split reply arrives or reloadPlayList runs. While it is true, the first
     * successful play of any presenter sends the split prepared in loadPlayList.
     */
    public boolean initialLoad = true;
    /**
     * Channel numbers currently shown by the device split, in window order. onSplitChange and
     * onPageSelected map a window index to a channel through this list.
     */
    public List<Integer> selectedChannels = new ArrayList<>();

    /**
     * Refreshes the record-time labels. It always reads the selected window, not msg.what, so
     * ticks from any window's timer show the selected window's count. It is also the handler
     * OrientationObserver posts to, so its callbacks run on the thread that created the activity.
     */
    public final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While recording, the label shows the seconds followed by an apostrophe, e.g. "12'";
            // otherwise it is blanked.
            if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
                ((TextView) findViewById(R.id.txt_timer))
                        .setText(timerSeconds[multiWinLayout.getSelectedId()] + "'");
                ((TextView) findViewById(R.id.txt_timer_fullscreen))
                        .setText(timerSeconds[multiWinLayout.getSelectedId()] + "'");
            } else {
                ((TextView) findViewById(R.id.txt_timer)).setText("");
                ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
            }
        }
    };

    /**
     * Press-and-hold PTZ: pressing starts the movement mapped from the button id and releasing
     * stops it. Returning false leaves the event to the view's own handling.
     */
    public View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // ACTION_DOWN starts the movement; handlePtzAction maps the view id to the
                    // action code.
                    handlePtzAction(view.getId(), false);
                    break;
                case MotionEvent.ACTION_UP:
                    handlePtzAction(view.getId(), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Finger left the button: stop the movement
                    if (Math.abs(motionEvent.getX()) > view.getWidth()
                            || Math.abs(motionEvent.getY()) > view.getHeight()) {
                        handlePtzAction(view.getId(), true);
                    }
                    break;
                default:
                    break;
            }
            // Not consuming the event keeps the button's own press and click behaviour working.
            return false;
        }
    };

    /**
     * Drags the full-screen PTZ panel with the centre button. Example: a press at (100,200) then a
     * move to (110,190) calls scrollBy(-10,10), and (110,190) becomes the new reference point.
     */
    public View.OnTouchListener panTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) motionEvent.getRawX();
                    touchY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) motionEvent.getRawX();
                    int y = (int) motionEvent.getRawY();
                    // The delta is previous minus current, so the scrolled content follows the
                    // finger.
                    panel.ptzLayout.scrollBy(touchX - x, touchY - y);
                    touchX = x;
                    touchY = y;
                    break;
                default:
                    break;
            }
            // Consuming the whole gesture keeps ACTION_MOVE events coming to this listener.
            return true;
        }
    };

    /**
     * Push-to-talk on the bottom talk button. Holding it starts talk on the selected presenter,
     * and releasing it returns the window to listening. Without the microphone permission the
     * first press only asks for it.
     */
    public View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                // Request code 1 is the one checked in onRequestPermissionsResult. After granting,
                // the user has to press again to talk.
                if (ContextCompat.checkSelfPermission(MonitorActivity.this, Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MonitorActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    return false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Starts talk on the selected window with the broadcast flag and talk channel
                    // chosen through the intercom menu.
                    players[multiWinLayout.getSelectedId()].applyPlayState(isBroadcast, talkChannel);
                    talkBackButton.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_selected));
                    isTalkActive = true;
                    // Playback sound is muted while talking and turned back on when the button is
                    // released.
                    setAudioEnabled(false);
                    // The screen is locked to its current orientation during talk, so a rotation
                    // does not switch layouts mid-gesture.
                    if (!isFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    if (isBroadcast) {
                        // Broadcast to the whole device: every window showing the same device id
                        // gets talk enabled, and all others get it disabled.
                        if (talkChannel == -1) {
                            String broadcastId = players[multiWinLayout.getSelectedId()].getDeviceId();
                            for (int i = 0; i < players.length; i++) {
                                if (players[i].getDeviceId().equals(broadcastId)) {
                                    players[i].setTalkEnabled(true);
                                } else {
                                    players[i].setTalkEnabled(false);
                                }
                            }
                        } else {
                            players[multiWinLayout.getSelectedId()].setTalkEnabled(true);
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTalkActive = false;
                    players[multiWinLayout.getSelectedId()].enableTalkMode();
                    setAudioEnabled(true);
                    talkBackButton.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_normal));
                    // Sensor rotation is given back only when the system auto-rotate setting is
                    // on; otherwise the locked orientation stays.
                    if (isAutoRotateOn() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    if (isBroadcast) {
                        for (int i = 0; i < players.length; i++) {
                            players[i].setTalkEnabled(false);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure also clears isTalkActive, because onViewClick ignores every click
                // while it is true.
                isTalkActive = false;
            }
            return false;
        }
    };

    /**
     * Registered only in mode 3 (see registerNetworkReceiver). On a connectivity change it passes
     * the network state, type and current Wi-Fi SSID to handleNetworkState.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Without Wi-Fi connection info the broadcast is ignored and networkChanged is not
                // set.
                if (wifiInfo == null) {
                    return;
                }
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                handleNetworkState(networkInfo.getState(), networkInfo.getType(), wifiInfo.getSSID());
                networkChanged = true;
            }
        }
    };

    /**
     * Pages the grid backwards (direction 0) or forwards (direction 1) by a group of count
     * windows, starting from the selected presenter's play-list position. In multichannel mode the
     * paging is passed to onStartSplit, which moves the device split instead.
     */
    public NewMultiWinLayout.OnLoadNextGroupListener multiWinCallback = new NewMultiWinLayout.OnLoadNextGroupListener() {
        @Override
        public void onLoadNextGroup(BasePlayPresenter player, int direction, int count) {
            int windowIndex = player.getWindowIndex();
            int i = 0;
            if (direction == 0) {
                if (multiChannel && split != null) {
                    onStartSplit(0, split.getSplitChannel()[0]);
                    return;
                }
                // The first entry is already at the start, so there is nothing to page back to.
                if (windowIndex <= 0) {
                    return;
                }
                computeViewCount(count);
                // The old presenters are stopped, and their recordings finished, before the array
                // is replaced.
                stopAllTimers();
                int loadCount = channelTotal > count ? count : channelTotal;
                players = new FishEyePlayPresenter[loadCount];
                // Backward example with 10 channels and count 4: from position 2 the first group
                // 0..3 is loaded, since 3 <= 4. From position 7, entries 3..6 are loaded (7-4+i),
                // the group just before the selected one.
                if (windowIndex + 1 <= count) {
                    for (; i < loadCount; i++) {
                        players[i] = createPlayer(playList.get(i).getDevId(), playList.get(i).getChannel(), i);
                    }
                } else {
                    for (; i < loadCount; i++) {
                        int index = windowIndex - loadCount + i;
                        players[i] = createPlayer(playList.get(index).getDevId(),
                                playList.get(index).getChannel(), index);
                    }
                }
                multiWinLayout.setViewCount(viewCount);
                multiWinLayout.setPlayers(players);
                refreshPlayers(players);
            } else if (direction == 1) {
                if (multiChannel && split != null) {
                    onStartSplit(1, split.getSplitChannel()[0]);
                    return;
                }
                // The last entry is already selected, so there is nothing to page forward to.
                if (windowIndex >= channelTotal - 1) {
                    return;
                }
                computeViewCount(count);
                stopAllTimers();
                int loadCount = channelTotal > count ? count : channelTotal;
                players = new FishEyePlayPresenter[loadCount];
                // Forward example with 10 channels and count 4: from position 3, entries 4..7
                // follow it. From position 7 only 2 entries remain, so the last full group 6..9 is
                // loaded instead.
                if (channelTotal - (windowIndex + 1) < count) {
                    for (; i < loadCount; i++) {
                        int index = channelTotal - loadCount + i;
                        players[i] = createPlayer(playList.get(index).getDevId(),
                                playList.get(index).getChannel(), index);
                    }
                } else {
                    for (; i < loadCount; i++) {
                        int index = windowIndex + i + 1;
                        players[i] = createPlayer(playList.get(index).getDevId(),
                                playList.get(index).getChannel(), index);
                    }
                }
                multiWinLayout.setViewCount(viewCount);
                multiWinLayout.setPlayers(players);
                refreshPlayers(players);
            }
            // The fisheye switch view is shown only in single-window mode and is taken off the
            // container otherwise.
            highlightWindowButtons(viewCount);
            if (multiWinLayout.isSingleWnd()) {
                refreshFishEyeView();
            } else {
                container.removeView(fishEyeView);
            }
        }
    };

    public static void start(Context context, List<PlayInfo> playList) {
        Intent intent = new Intent(context, MonitorActivity.class);
        Bundle bundle = new Bundle();
        // The list is cast to ArrayList for the bundle, so callers must pass an ArrayList. It is
        // read back under "bundle"/"devIds" in initLayout and reloadPlayList.
        bundle.putParcelableArrayList("devIds", (ArrayList<PlayInfo>) playList);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Zooms the device split into one channel (isSelected true) or returns to the grid (false).
     * Example: with a 4-window split of channels [0,1,2,3], selecting index 2 sends split [2] with
     * window type 1 and remembers 4 in pendingWinType. Going back sends [0,1,2,3] with window type
     * 4.
     */
    @Override
    public void onSplitChange(boolean isSelected, int selectedChannel) {
        if (split == null) {
            return;
        }
        int winType = 1;
        // With no remembered grid (pendingWinType 1) there is nothing to go back to, so only the
        // layout's double-click state is updated.
        if (pendingWinType == 1 && !isSelected) {
            splitLayout.setDoubleClickBack(!isSelected);
            return;
        }
        // Only an index inside selectedChannels sends a request. Any other index just resets the
        // current channel to the first split channel.
        if (selectedChannel >= 0 && selectedChannel <= selectedChannels.size() - 1) {
            DeviceManager.getInstance().currentChannel = selectedChannels.get(selectedChannel);
            if (isSelected) {
                split.setSplitChannel(new int[]{selectedChannels.get(selectedChannel)});
                pendingWinType = splitWinCount;
            } else {
                int[] selectedChannelsArray = new int[selectedChannels.size()];
                for (int i = 0; i < selectedChannels.size(); i++) {
                    selectedChannelsArray[i] = selectedChannels.get(i);
                }
                split.setSplitChannel(selectedChannelsArray);
                winType = pendingWinType;
            }
            // A running recording of the selected window is finished and its timer stopped before
            // the device changes what the stream shows.
            if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
                finishRecording(multiWinLayout.getSelectedId());
                stopTimer();
            }
            split.setSplitWinType(winType);
            split.setChannelNumber(split.getSplitChannel().length);
            LoadingDialog.show(FunSDK.TS("Waiting2"));
            // The request goes to the first play-list device; its reply is handled by the
            // OPMultiChannelSplit branch of OnFunSDKResult, which dismisses the loading dialog.
            FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000,
                    HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", split).getBytes(), 0, 0);
            return;
        }
        splitLayout.setDoubleClickBack(!isSelected);
        DeviceManager.getInstance().currentChannel = selectedChannels.get(0);
    }

    /**
     * Looks up the bottom bar: push-to-talk button, stream icon, PTZ buttons, intercom type
     * chooser and preset panel. It also binds the loading dialog to this layout. Must run after
     * setContentView, since every view is found by id.
     */
    @SuppressLint("NewApi")
    public final void initBottomBar() {
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_rl);
        LoadingDialog.bindView(bottomLayout, this);
        BaseActivity.adjustLayout(bottomLayout);
        bottomFrame = (FrameLayout) bottomLayout.findViewById(R.id.bottomView);
        talkBackLayout = (RelativeLayout) bottomLayout.findViewById(R.id.talk_back_layout);
        talkBackButton = (ImageView) bottomLayout.findViewById(R.id.talk_back_btn);
        talkBackButton.setBackground(getResources().getDrawable(R.drawable.voice_mail_talk_normal));
        talkBackButton.setOnTouchListener(talkTouchListener);
        streamIcon = (ImageView) bottomLayout.findViewById(R.id.stream);
        ptzLayout = (RelativeLayout) bottomLayout.findViewById(R.id.ptz_layout);
        // Each PTZ direction button in this layout starts moving on press and stops on release
        // through ptzTouchListener.
        LoadingDialog.bindTouchListener(ptzLayout, ptzTouchListener);
        intercomTypeLayout = (RelativeLayout) findViewById(R.id.rl_intercom_type);
        intercomTypeLayout.setOnClickListener(this);
        findViewById(R.id.tv_dev_intercom).setOnClickListener(this);
        findViewById(R.id.tv_ipc_intercom).setOnClickListener(this);
        findViewById(R.id.tv_broadcast).setOnClickListener(this);
        findViewById(R.id.tv_cancel_intercom).setOnClickListener(this);
        presetLayout = (RelativeLayout) findViewById(R.id.preset_layout);
        findViewById(R.id.preset_close).setOnClickListener(this);
    }

    /**
     * Stops and restarts the players of a device that has to be reconnected
     */
    @Override
    public void onStopDevice(String devId) {
        if (devId == null) {
            return;
        }
        // Every window showing the device is stopped and restarted after a delay; windows of other
        // devices keep playing.
        for (FishEyePlayPresenter player : players) {
            if (devId.equals(player.getDeviceId())) {
                player.stopPlayback();
                player.delayedRealPlay();
            }
        }
        DeviceManager.getInstance().clearPendingIds();
    }

    /**
     * Portrait (btn_) and full-screen (fl_) versions of each tool share one case in onViewClick,
     * so both act the same way on the selected window.
     */
    public final void initToolbarButtons() {
        ((ImageButton) findViewById(R.id.btn_menu)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.intercom)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fl_record)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_record)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fl_sound)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_voice)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.fl_capture)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_capture)).setOnClickListener(this);
    }

    /**
     * Returns 0 for the main (HD) stream and 1 for the extra (SD) stream
     */
    public int getDefaultStreamType(DeviceInfo info, int count) {
        // In multichannel mode the main stream is always used.
        if (multiChannel) {
            return 0;
        }
        // Devices not in the device list get the extra stream.
        SDBDeviceInfo sdbDeviceInfo = DeviceManager.getInstance().findDeviceByMac(info.devDevId);
        if (sdbDeviceInfo == null) {
            return 1;
        }
        byte[] searchResult = new byte[244];
        // For a device found by local search: the main stream is used when its stored fisheye flag
        // is true or its type is 10, 9, 17 or 5. Otherwise the "auto_dl_stream_type" preference
        // decides, where 2 picks the main stream and the default 1 the extra stream.
        if (FunSDK.DevIsSearched(info.devDevId, searchResult) == 1) {
            if (!PreferenceUtils.getInstance(this).getBoolean("is_fish" + info.devDevId, false)) {
                int devType = sdbDeviceInfo.st_7_nType;
                if (devType != 10 && devType != 9 && devType != 17 && devType != 5) {
                    if (PreferenceUtils.getInstance(this).getInt("auto_dl_stream_type", 1) == 2) {
                        return 0;
                    }
                    return 1;
                }
            }
            return 0;
        }
        // Devices not found by local search always get the extra stream.
        return 1;
    }

    /**
     * Creates a new fisheye switch view bound to the selected presenter and adds it at the bottom
     * start corner of the video container. Call it only when no earlier view is still attached, or
     * remove that view first, as refreshFishEyeView does.
     */
    public final void addFishEyeView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        fishEyeView = new SwitchFishEyeView(this, players[multiWinLayout.getSelectedId()]);
        fishEyeView.setLayoutParams(params);
        container.addView(fishEyeView);
    }

    /**
     * Central click handler for every button registered with this activity. All clicks are ignored
     * while push-to-talk is held, and nearly every action targets the presenter of the selected
     * window.
     */
    @Override
    public void onViewClick(int viewId) {
        if (isTalkActive) {
            return;
        }
        switch (viewId) {
            case R.id.back_btn:
                // In mode 3 leaving also brings the main activity forward, clearing the activities
                // above it.
                if (DeviceManager.getInstance().getSettings().getMode() == 3) {
                    finish();
                    Intent intent = new Intent(this, MyEyeMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                }
                finish();
                break;
            case R.id.btnWndSelect1:
                // In multichannel mode each window-count button asks the device for a new split
                // through startSplitMode, and only when that count is not already shown.
                if (multiChannel) {
                    if (splitWinCount != 1) {
                        findViewById(R.id.btnWndSelect1).setPressed(true);
                        startSplitMode(1);
                    }
                    return;
                }
                // The selected device and channel become current before the grid shrinks to one
                // window around the selected presenter.
                DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
                DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannel();
                if (viewCount != 1) {
                    setWindowCount(1);
                }
                refreshFishEyeView();
                break;
            case R.id.btnWndSelect16:
                if (multiChannel) {
                    if (splitWinCount != 16) {
                        startSplitMode(16);
                    }
                    return;
                }
                if (viewCount != 16) {
                    setWindowCount(16);
                    container.removeView(fishEyeView);
                }
                break;
            case R.id.btnWndSelect4:
                if (multiChannel) {
                    if (splitWinCount != 4) {
                        startSplitMode(4);
                    }
                    return;
                }
                if (viewCount != 4) {
                    setWindowCount(4);
                    container.removeView(fishEyeView);
                }
                break;
            case R.id.btnWndSelect9:
                if (multiChannel) {
                    if (splitWinCount != 9) {
                        startSplitMode(9);
                    }
                    return;
                }
                if (viewCount != 9) {
                    setWindowCount(9);
                    container.removeView(fishEyeView);
                }
                break;
            case R.id.btn_capture:
            case R.id.fl_capture:
                // Capture and recording act on one stream, so they are refused while a
                // multichannel split shows several windows.
                if (multiChannel) {
                    if (splitLayout != null && !splitLayout.isSingleWnd()) {
                        LoadingDialog.showTip(FunSDK.TS("multichannel_not_support"));
                        break;
                    }
                }
                capturePicture();
                break;
            case R.id.btn_menu:
                DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
                if (!multiChannel) {
                    DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannel();
                }
                startActivity(new Intent(this, DevSettingActivity.class));
                break;
            case R.id.btn_record:
            case R.id.fl_record:
                if (multiChannel) {
                    if (splitLayout != null && !splitLayout.isSingleWnd()) {
                        LoadingDialog.showTip(FunSDK.TS("multichannel_not_support"));
                        break;
                    }
                }
                toggleRecord();
                break;
            case R.id.btn_voice:
            case R.id.fl_sound:
                // Sound cannot be toggled while the talk panel is open, since talking manages
                // sound itself.
                if (talkBackLayout.getVisibility() != View.VISIBLE) {
                    toggleAudio();
                }
                break;
            case R.id.fl_hd_sd:
            case R.id.stream:
                // In single-window mode any recording is finished and the sound muted before
                // switching. In multichannel mode the encode config is fetched first, and the
                // switch runs when its reply arrives because pendingStreamSwitch is set.
                if (multiWinLayout.isSingleWnd()) {
                    if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
                        finishRecording(multiWinLayout.getSelectedId());
                        stopTimer();
                    }
                    if (players[multiWinLayout.getSelectedId()].isSoundEnabled()) {
                        players[multiWinLayout.getSelectedId()].muteSound();
                    }
                    if (multiChannel) {
                        pendingStreamSwitch = true;
                        fetchEncodeConfig();
                        break;
                    }
                    switchResolution();
                    break;
                }
                // In a grid only a main-to-extra switch is allowed: it stops the presenter and
                // sets stream type 1. A request for the main stream there only shows a toast.
                if (players[multiWinLayout.getSelectedId()].getStreamType(0) == 0) {
                    players[multiWinLayout.getSelectedId()].stopPlayback();
                    players[multiWinLayout.getSelectedId()].setStreamType(1);
                    streamIcon.setImageResource(R.drawable.btn_sd);
                    updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    break;
                }
                Toast.makeText(this, FunSDK.TS("Can_not_use_HD_in_this_mode"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.fl_ptz:
                panel.ptzLayout.setVisibility(
                        panel.ptzLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.fl_reversal:
                // The loading dialog is first bound to this activity if it has no live activity.
                if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
                    LoadingDialog.show(this);
                }
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                // Flip and mirror are toggled together, and the edited Camera.Param config is sent
                // only if ImageConfig produced a message. The reply updates the reversal icon in
                // OnFunSDKResult.
                imageConfig.setPictureFlip(imageConfig.getPictureFlip() == 0 ? 1 : 0);
                imageConfig.setPicureMirror(imageConfig.getPicureMirror() == 0 ? 1 : 0);
                if (imageConfig.getSendMsg() != null && imageConfig.getSendMsg().length() > 0) {
                    FunSDK.DevSetConfigByJson(getUserId(), players[multiWinLayout.getSelectedId()].getDeviceId(),
                            "Camera.Param", imageConfig.getSendMsg(),
                            players[multiWinLayout.getSelectedId()].getChannel(), 5000, 100);
                }
                break;
            case R.id.full_wnd_btn:
                // Going full screen forces landscape and reloads the image config for the reversal
                // button. With auto-rotate on, sensor rotation is restored after 3000 ms so the
                // user can rotate back.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fetchImageConfig();
                if (isAutoRotateOn() == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 3000L);
                }
                break;
            case R.id.img_back:
                if (isFullScreen) {
                    restorePortraitLayout();
                }
                // On tablets the back button also forces portrait, because rotation alone may
                // leave it in landscape; sensor rotation returns after 3000 ms when auto-rotate is
                // on.
                if (DeviceUtils.isTablet(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (isAutoRotateOn() == 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 3000L);
                }
                break;
            case R.id.intercom: {
                SDBDeviceInfo device = DeviceManager.getInstance()
                        .findDeviceByMac(players[multiWinLayout.getSelectedId()].getDeviceId());
                if (device != null) {
                    // SupportIPCTalk has one flag per channel. When the selected channel's flag is
                    // 1, the user chooses the intercom type; otherwise plain device talk opens at
                    // once.
                    int[] talkChannels = device.SupportIPCTalk;
                    if (talkChannels != null && talkChannels.length > players[multiWinLayout.getSelectedId()].getChannel()
                            && device.SupportIPCTalk[players[multiWinLayout.getSelectedId()].getChannel()] == 1) {
                        intercomTypeLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                isBroadcast = false;
                setIntercomMode(true);
                break;
            }
            case R.id.playback:
                DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
                if (!multiChannel) {
                    DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannel();
                }
                startActivity(new Intent(this, RemotePlayActivity.class));
                break;
            case R.id.preset:
                presetLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.preset_close:
                presetLayout.setVisibility(View.GONE);
                break;
            case R.id.ptz:
                bottomFrame.setVisibility(View.GONE);
                ptzLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ptz_close:
                bottomFrame.setVisibility(View.VISIBLE);
                ptzLayout.setVisibility(View.GONE);
                break;
            case R.id.rl_intercom_type:
            case R.id.tv_cancel_intercom:
                isBroadcast = false;
                intercomTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.talk_back_close:
                setIntercomMode(false);
                setAudioEnabled(false);
                isBroadcast = false;
                break;
            case R.id.tv_broadcast:
                // Broadcast to the whole device: talkChannel -1 makes talkTouchListener enable
                // talk on every window of that device.
                isBroadcast = true;
                talkChannel = -1;
                setIntercomMode(true);
                intercomTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_dev_intercom:
                // Device intercom: no broadcast, with talk channel 0.
                isBroadcast = false;
                talkChannel = 0;
                setIntercomMode(true);
                intercomTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_get_tour:
                // The TourController is created on first use and reused; onDestroy releases it.
                if (tourController == null) {
                    tourController = new TourController(this);
                }
                tourController.prepareGetTour();
                tourController.loadTour(players[multiWinLayout.getSelectedId()].getDeviceId(),
                        players[multiWinLayout.getSelectedId()].getChannel());
                tourController.show(true);
                break;
            case R.id.tv_ipc_intercom:
                // Intercom with the camera on the selected channel: broadcast flag with that
                // channel number.
                isBroadcast = true;
                talkChannel = players[multiWinLayout.getSelectedId()].getChannel();
                setIntercomMode(true);
                intercomTypeLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_set_preset:
                if (tourController == null) {
                    tourController = new TourController(this);
                }
                tourController.preparePreset();
                tourController.loadPreset(players[multiWinLayout.getSelectedId()].getDeviceId(),
                        players[multiWinLayout.getSelectedId()].getChannel());
                tourController.show(true);
                break;
            case R.id.tv_set_tour:
                if (tourController == null) {
                    tourController = new TourController(this);
                }
                tourController.prepareSetTour();
                tourController.loadTour(players[multiWinLayout.getSelectedId()].getDeviceId(),
                        players[multiWinLayout.getSelectedId()].getChannel());
                tourController.loadPreset(players[multiWinLayout.getSelectedId()].getDeviceId(),
                        players[multiWinLayout.getSelectedId()].getChannel());
                tourController.show(false);
                break;
            case R.id.tv_stop_tour:
                if (tourController == null) {
                    tourController = new TourController(this);
                }
                tourController.stopTour();
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the full-screen overlay views in a ControlPanel and wires the full-screen tool
     * buttons. The panel's PTZ buttons use the same press-and-hold listener as the bottom bar, and
     * its centre button drags the panel.
     */
    public final void initPtzPanel() {
        panel = new ControlPanel(this);
        LoadingDialog.bindTouchListener(panel.ptzLayout, ptzTouchListener);
        panel.centerButton.setOnTouchListener(panTouchListener);
        findViewById(R.id.full_wnd_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.fl_reversal).setOnClickListener(this);
        findViewById(R.id.fl_ptz).setOnClickListener(this);
        findViewById(R.id.fl_hd_sd).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    /**
     * Hands the current players array and viewCount to the multi-window layout and registers this
     * activity for window clicks, group paging and page changes. players must already exist, which
     * setupPlayers ensures by calling createPlayers first.
     */
    public final void initMultiWindow() {
        extendView = (LinearLayout) findViewById(R.id.extend_view_content);
        lightSwitch = (CheckBox) findViewById(R.id.light_switch);
        lightSwitch.setOnCheckedChangeListener(this);
        numberPicker = new NumberPickDialog();
        numberPicker.setListener(this);
        splitLayout = (SplitRelativeLayout) findViewById(R.id.relative_split);
        splitLayout.setSimpleGestureLs(this);
        multiWinLayout = (NewMultiWinLayout) findViewById(R.id.mywndviews);
        multiWinLayout.setViewCount(viewCount);
        multiWinLayout.setPlayers(players);
        multiWinLayout.setOnMultiWndListener(this);
        multiWinLayout.setOnLoadNextGroupListener(multiWinCallback);
        multiWinLayout.setOnPageChangeListener(this);
    }

    /**
     * Builds the first presenters, at most 4, and fresh timer arrays of the same size. Example:
     * channelIndexes [0,1,2,3,4,5] gives 4 presenters for play-list positions 0..3. Every
     * presenter is told the multichannel flag and mixed channel.
     */
    public final void createPlayers(int count) {
        if (singleDevGroup && channelIndexes.size() > 0) {
            int loadCount = channelIndexes.size() > 4 ? 4 : channelIndexes.size();
            players = new FishEyePlayPresenter[loadCount];
            timers = new ScheduledExecutorService[loadCount];
            timerSeconds = new int[loadCount];
            for (int i = 0; i < loadCount; i++) {
                int index = channelIndexes.get(i);
                players[i] = createPlayer(playList.get(index).getDevId(), playList.get(index).getChannel(), index);
                players[i].configure(multiChannel, dssMixedChannel);
            }
        } else {
            // The count is capped at 4, matching the 4-window grid that initViews starts with.
            count = count > 4 ? 4 : count;
            players = new FishEyePlayPresenter[count];
            timers = new ScheduledExecutorService[count];
            timerSeconds = new int[count];
            for (int i = 0; i < count; i++) {
                players[i] = createPlayer(playList.get(i).getDevId(), playList.get(i).getChannel(), i);
                players[i].configure(multiChannel, dssMixedChannel);
            }
        }
    }

    /**
     * Hides the reversal button and asks the selected window's device and channel for
     * Camera.Param. A successful reply parsed into imageConfig shows the button again when the
     * config flag allows it and the grid shows one window.
     */
    public final void fetchImageConfig() {
        findViewById(R.id.fl_reversal).setVisibility(View.GONE);
        imageConfig = new ImageConfig("Camera.Param", players[multiWinLayout.getSelectedId()].getDeviceId(),
                players[multiWinLayout.getSelectedId()].getChannel());
        FunSDK.DevGetConfigByJson(getUserId(), players[multiWinLayout.getSelectedId()].getDeviceId(),
                "Camera.Param", 4096, players[multiWinLayout.getSelectedId()].getChannel(), 5000, 100);
    }

    /**
     * Starts with one window for a single channel and four otherwise. Then it wires the bottom
     * bar, PTZ panel and toolbar, all of which need the content view already set.
     */
    public final void initViews() {
        container = (FrameLayout) findViewById(R.id.fl);
        if (singleDevGroup) {
            viewCount = channelIndexes.size() == 1 ? 1 : 4;
        } else {
            viewCount = channelTotal == 1 ? 1 : 4;
        }
        initBottomBar();
        initPtzPanel();
        initToolbarButtons();
    }

    @Override
    public void reloadPlayList() {
        if (splitLayout != null) {
            splitLayout.setVisibility(View.GONE);
        }
        // The intent list is read again, and loadPlayList runs with flag false, so no device split
        // is prepared and a device with channel info is treated as a single-device group.
        ArrayList<PlayInfo> list = getIntent().getBundleExtra("bundle").getParcelableArrayList("devIds");
        playList.clear();
        playList.addAll(list);
        loadPlayList(playList, false);
        setupPlayers();
        refreshPlayers(players);
        // Clearing initialLoad stops the first successful play from sending a split request.
        initialLoad = false;
    }

    public final void registerNetworkReceiver() {
        // Only in mode 3 are Wi-Fi and connectivity broadcasts watched; onDestroy unregisters
        // under the same condition.
        if (DeviceManager.getInstance().getSettings().getMode() == 3) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ReceiverUtils.registerReceiver(this, networkReceiver, filter);
        }
    }

    /**
     * Marks the button for the given window count as selected and the other three as not; any
     * other count clears all four.
     */
    public final void highlightWindowButtons(int count) {
        switch (count) {
            case 1:
                findViewById(R.id.btnWndSelect1).setSelected(true);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
            case 4:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(true);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
            case 9:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(true);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
            case 16:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(true);
                break;
            default:
                findViewById(R.id.btnWndSelect1).setSelected(false);
                findViewById(R.id.btnWndSelect4).setSelected(false);
                findViewById(R.id.btnWndSelect9).setSelected(false);
                findViewById(R.id.btnWndSelect16).setSelected(false);
                break;
        }
    }

    /**
     * Starts or stops recording on the selected window. A stop is refused, with a toast, while the
     * recording is shorter than 4000 as getRecordTime reports it, so the recording keeps running.
     */
    public final void toggleRecord() {
        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            if (players[multiWinLayout.getSelectedId()].getRecordTime() < 4000L) {
                Toast.makeText(this, FunSDK.TS("Record_Time_Too_Short"), Toast.LENGTH_SHORT).show();
                return;
            }
            lastFilePath = players[multiWinLayout.getSelectedId()].stopRecord(0);
            if (lastFilePath != null) {
                Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.recordDir,
                        Toast.LENGTH_SHORT).show();
            }
            // Once stopped, the full-screen panel may auto-hide again; while recording it stays
            // visible.
            panel.getHelper().setAutoHide(true);
            stopTimer();
        } else if (players[multiWinLayout.getSelectedId()].startRecord(0, MyEyeApplication.recordDir)) {
            panel.getHelper().setAutoHide(false);
            final int pageCode = multiWinLayout.getSelectedId();
            // The scheduler belongs to the slot captured in pageCode. Ticks keep counting that
            // slot even if the user selects another window.
            timers[pageCode] = Executors.newScheduledThreadPool(1);
            timers[pageCode].scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    timerSeconds[pageCode]++;
                    timerHandler.sendEmptyMessage(pageCode);
                }
            }, 0L, 1000L, TimeUnit.MILLISECONDS);
        }
        updateRecordButtons(players[multiWinLayout.getSelectedId()]);
    }

    /**
     * Maps portrait and full-screen direction buttons to the same action code and the zoom, focus
     * and aperture buttons to their own codes; unknown ids give -1. The code and the stop flag go
     * to the selected presenter.
     */
    public final void handlePtzAction(int viewId, boolean isStop) {
        int action;
        switch (viewId) {
            case R.id.ptz_up:
            case R.id.fl_up:
                action = 0;
                break;
            case R.id.ptz_down:
            case R.id.fl_down:
                action = 1;
                break;
            case R.id.ptz_left:
            case R.id.fl_left:
                action = 2;
                break;
            case R.id.ptz_right:
            case R.id.fl_right:
                action = 3;
                break;
            case R.id.ptz_addn_zoom:
                action = 8;
                break;
            case R.id.ptz_add_zoom:
                action = 9;
                break;
            case R.id.ptz_add_focus:
                action = 10;
                break;
            case R.id.ptz_addn_focus:
                action = 11;
                break;
            case R.id.ptz_add_aperture:
                action = 12;
                break;
            case R.id.ptz_addn_aperture:
                action = 13;
                break;
            default:
                action = -1;
                break;
        }
        players[multiWinLayout.getSelectedId()].controlPtz(action, isStop);
    }

    public void handleNetworkState(NetworkInfo.State state, int type, String ssid) {
        // Losing Wi-Fi in mode 3 ends the session: it opens the login screen, resets the mode to 0
        // and closes this screen.
        if (state == NetworkInfo.State.DISCONNECTED && DeviceManager.getInstance().getSettings().getMode() == 3
                && type == ConnectivityManager.TYPE_WIFI) {
            Toast.makeText(this, FunSDK.TS("Equipment_Break"), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginPageActivity.class));
            DeviceManager.getInstance().getSettings().setMode(0);
            finish();
        } else if (state == NetworkInfo.State.CONNECTED && type == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(this, FunSDK.TS("Notice_Flow"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the latest state in fishEyeMode, which onPageSelected compares with 13. For states 0
     * and 7 in single-window mode, the fisheye menu switches to the fisheye or panoramic layout
     * that the presenter reports for the stream.
     */
    @Override
    public void onPlayStateChanged(int sender, int index, int state) {
        this.fishEyeMode = state;
        if ((state == 0 || state == 7) && multiWinLayout.isSingleWnd()) {
            if (players[multiWinLayout.getSelectedId()].isFishEyeVideo(index)) {
                fishEyeView.showFishEyeMode();
            } else if (players[multiWinLayout.getSelectedId()].isPanoramicVideo(index)) {
                fishEyeView.showPanoramicMode();
            }
        }
    }

    /**
     * Returns from full screen: it shows the portrait bars, hides the floating tools, stream
     * chooser and PTZ panel, and sizes the video container. The light switch reappears only in
     * single-window mode for channels cached as supporting white light.
     */
    public final void restorePortraitLayout() {
        if (multiWinLayout.isSingleWnd() && PreferenceUtils.getInstance(this).getInt("support_white_light"
                + players[multiWinLayout.getSelectedId()].getDeviceId()
                + players[multiWinLayout.getSelectedId()].getChannel(), -1) == 1) {
            lightSwitch.setVisibility(View.VISIBLE);
        }
        isFullScreen = false;
        panel.titleLayout.setVisibility(View.VISIBLE);
        panel.centerMenu.setVisibility(View.VISIBLE);
        panel.bottomLayout.setVisibility(View.VISIBLE);
        panel.bottomView.setVisibility(View.VISIBLE);
        panel.topView.setVisibility(View.VISIBLE);
        panel.floatScroll.setVisibility(View.GONE);
        panel.streamLayout.setVisibility(View.GONE);
        panel.ptzLayout.setVisibility(View.GONE);
        // The height is width divided by 1.3333334, i.e. a 4:3 box. A 1080-pixel-wide screen gives
        // 810.
        containerParams.height = (int) (screenWidth / 1.3333334F);
        containerParams.width = screenWidth;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The slide helper is disabled, since panels only slide in full screen.
        panel.getHelper().enabled = isFullScreen;
        panel.getHelper().resetViews();
    }

    /**
     * Shows the fisheye switch view for the selected presenter. A view bound to another presenter
     * is replaced by a new one; otherwise the same view is re-added.
     */
    public final void refreshFishEyeView() {
        // The view is removed first, because Android throws when a view that already has a parent
        // is added again.
        container.removeView(fishEyeView);
        if (!fishEyeView.getPlayer().equals(players[multiWinLayout.getSelectedId()])) {
            addFishEyeView();
        } else {
            container.addView(fishEyeView);
        }
        fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceId(),
                players[multiWinLayout.getSelectedId()].getChannel());
    }

    /**
     * Handles device replies by message code and config name; every path returns 0. Code 5128
     * carries config data read back, 5129 follows a config that was sent, and 5131 follows the
     * split and MultiChannel commands. A negative arg1 marks a failed request in each branch.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent content) {
        int what = msg.what;
        if (what == 5128) {
            FishEyePlayPresenter presenter = null;
            // Of the failed 5128 replies, only NetUse.DigitalLightAbility is acted on. The
            // presenter whose channel equals content.seq is cached as not supporting white light.
            if (msg.arg1 < 0) {
                if (!content.str.equals("AVEnc.MultiChannelEncode") && content.str.equals("NetUse.DigitalLightAbility")) {
                    for (FishEyePlayPresenter player : players) {
                        if (player.getChannel() == content.seq) {
                            presenter = player;
                            break;
                        }
                    }
                    if (presenter == null) {
                        return 0;
                    }
                    PreferenceUtils.getInstance(this).putInt("support_white_light"
                            + DeviceManager.getInstance().currentDevId + presenter.getChannel(), 0);
                    return 0;
                }
                return 0;
            }
            if (cameraParamName.equals(content.str)) {
                byte[] data = content.pData;
                if (data != null) {
                    String jsonData = DataConverter.bytesToString(data);
                    // When parsing succeeds (onParse returns 100) and fisheye is off, the reversal
                    // button is shown in single-window mode if the config flag is set. Its icon is
                    // highlighted when the picture is flipped.
                    if (imageConfig.onParse(jsonData) == 100 && !DeviceManager.getInstance().isFishEyeEnabled(this)) {
                        if (ConfigFlagHelper.isFlagEnabled(this) && multiWinLayout.isSingleWnd()) {
                            findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
                        }
                        updateRecordIcon(R.id.fl_reversal, imageConfig.getPictureFlip() == 0
                                ? R.drawable.btn_tool_reversal : R.drawable.btn_tool_reversal_highlighted);
                    }
                    return 0;
                }
            }
            if (content.pData != null) {
                if (content.str.equals("SystemInfo")) {
                    // content.seq is the pageCode createPlayer sent with the request, and it is
                    // used here as a position in playList.
                    if (systemInfoConfig.getDataObj(DataConverter.bytesToString(content.pData), SystemInfoBean.class)) {
                        systemInfo = systemInfoConfig.getObj();
                        if (systemInfo != null) {
                            hardWare = systemInfo.getHardWare();
                            buildTime = systemInfo.getBuildTime();
                            serialNo = systemInfo.getSerialNo();
                            SpecialFunction.getInstance().checkDontDewarpDevice(hardWare, buildTime, serialNo);
                            // Caching the result as 1 or 2 stops createPlayer from requesting
                            // SystemInfo for this device again.
                            if (SpecialFunction.getInstance().isDontDewarpDevice(hardWare, buildTime)) {
                                // Caching the device id + "is_no_correct" as 1 or 2 makes createPlayer
                                // skip the SystemInfo request for this device from then on, since
                                // it only asks while the value is 0.
                                PreferenceUtils.getInstance(this).putInt(playList.get(content.seq).getDevId() + "is_no_correct", 1);
                            } else {
                                PreferenceUtils.getInstance(this).putInt(playList.get(content.seq).getDevId() + "is_no_correct", 2);
                            }
                            // A serial number that must not be dewarped switches the window
                            // showing that device to general video frames, and only the first
                            // matching window.
                            if (SpecialFunction.getInstance().isDontDewarp(serialNo)) {
                                for (int i = 0; i < players.length; i++) {
                                    if (serialNo.equals(players[i].getDeviceId())) {
                                        FishEyeFrameInfo frameInfo = new FishEyeFrameInfo(FrameType.GENERAL_VIDEO);
                                        players[i].applyFishEyeFrame(frameInfo);
                                        return 0;
                                    }
                                }
                                return 0;
                            }
                        }
                    }
                } else if (content.str.equals("AVEnc.MultiChannelEncode")) {
                    HandleConfigData<AVEncMultiChannelEncode> configData = new HandleConfigData<>();
                    if (configData.getDataObj(DataConverter.bytesToString(content.pData), AVEncMultiChannelEncode.class)) {
                        encodeConfig = configData.getObj();
                        // "720P" is shown as HD and any other resolution as SD.
                        if ("720P".equals(encodeConfig.getVidoe().getResolution())) {
                            streamIcon.setImageResource(R.drawable.btn_hd);
                            updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                        } else {
                            streamIcon.setImageResource(R.drawable.btn_sd);
                            updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                        }
                        // MultiChannel and General.Location are requested while no MultiChannel
                        // config is held; switchResolution needs both for the bitrate.
                        if (multiChannelConfig == null) {
                            FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 1360, "MultiChannel",
                                    4096, 5000, null, 0, 0);
                            FunSDK.DevGetConfigByJson(getUserId(), playList.get(0).getDevId(), "General.Location",
                                    4096, -1, 20000, 0);
                        }
                        // Finishes a stream switch the user asked for before the encode config was
                        // known.
                        if (pendingStreamSwitch) {
                            switchResolution();
                            pendingStreamSwitch = false;
                        }
                    }
                } else if (content.str.equals("General.Location")) {
                    HandleConfigData<GeneralLocation> configData = new HandleConfigData<>();
                    if (configData.getDataObj(DataConverter.bytesToString(content.pData), GeneralLocation.class)) {
                        location = configData.getObj();
                    }
                } else if (content.str.equals("NetUse.DigitalLightAbility")) {
                    DigitalLightAbility lightAbility = new DigitalLightAbility("NetUse.DigitalLightAbility");
                    for (FishEyePlayPresenter player : players) {
                        // Here the presenter is found by window index equal to content.seq, the
                        // pageCode sent with the request.
                        if (player.getWindowIndex() == content.seq) {
                            presenter = player;
                            break;
                        }
                    }
                    if (presenter == null) {
                        return 0;
                    }
                    if (lightAbility.onParse(DataConverter.bytesToString(content.pData), presenter.getChannel()) == 100
                            && lightAbility.isSupportCameraWhiteLight()) {
                        PreferenceUtils.getInstance(this).putInt("support_white_light"
                                        + DeviceManager.getInstance().currentDevId + presenter.getChannel(),
                                lightAbility.isSupportCameraWhiteLight() ? 1 : 0);
                        if (multiWinLayout.isSingleWnd()) {
                            lightSwitch.setVisibility(View.VISIBLE);
                        }
                        // The control view is chosen in order: double light, then music light
                        // (which gets no view here), then white light. A view is attached only
                        // when the presenter has a play handle other than 0.
                        if (lightAbility.isSupportDoubleLightBulb()) {
                            PreferenceUtils.getInstance(this).putInt("support_double_light"
                                            + DeviceManager.getInstance().currentDevId + presenter.getChannel(),
                                    lightAbility.isSupportDoubleLightBulb() ? 1 : 0);
                            if (presenter.getPlayHandle() != 0) {
                                presenter.setPlayControlView(new DoubleLightListener(this, presenter.getDeviceId()));
                            }
                            return 0;
                        }
                        if (lightAbility.isSupportMusicLightBulb()) {
                            PreferenceUtils.getInstance(this).putInt("support_music_light"
                                            + DeviceManager.getInstance().currentDevId + presenter.getChannel(),
                                    lightAbility.isSupportMusicLightBulb() ? 1 : 0);
                            return 0;
                        }
                        if (presenter.getPlayHandle() != 0) {
                            presenter.setPlayControlView(new WhiteLightListener(this, presenter.getDeviceId()));
                            return 0;
                        }
                    }
                    return 0;
                }
            }
        } else if (what == 5129) {
            // The loading dialog is dismissed for every reply in this branch, whether the config
            // was accepted or not.
            LoadingDialog.dismiss();
            if (msg.arg1 < 0) {
                if (content.str.equals("AVEnc.MultiChannelEncode")) {
                    // Setting failed: restore the resolution held before the switch
                    if ("720P".equals(encodeConfig.getVidoe().getResolution())) {
                        // "H.265" compression maps to 7 and anything else to 8. The video format
                        // argument is 0 when the location is unknown or PAL, and 1 otherwise.
                        int compressionType = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
                        int resolution = DevEncodeSettingActivity.resolutionIndexOf("D1");
                        int quality = encodeConfig.getVidoe().getQuality();
                        int gop = encodeConfig.getVidoe().getGOP();
                        int fps = encodeConfig.getVidoe().getFPS();
                        GeneralLocation generalLocation = location;
                        int defaultBitRate = DevSDK.GetDefaultBitRate(compressionType, resolution, quality, gop, fps,
                                generalLocation == null || "PAL".equals(generalLocation.getVideoFormat()) ? 0 : 1,
                                DeviceManager.getInstance().findDeviceByMac(DeviceManager.getInstance().currentDevId)
                                        .st_7_nType);
                        encodeConfig.getVidoe().setBitRate(defaultBitRate);
                        encodeConfig.getVidoe().setResolution("D1");
                    } else {
                        int compressionType = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
                        int resolution = DevEncodeSettingActivity.resolutionIndexOf("720P");
                        int quality = encodeConfig.getVidoe().getQuality();
                        int gop = encodeConfig.getVidoe().getGOP();
                        int fps = encodeConfig.getVidoe().getFPS();
                        GeneralLocation generalLocation = location;
                        int defaultBitRate = DevSDK.GetDefaultBitRate(compressionType, resolution, quality, gop, fps,
                                generalLocation == null || "PAL".equals(generalLocation.getVideoFormat()) ? 0 : 1,
                                DeviceManager.getInstance().findDeviceByMac(DeviceManager.getInstance().currentDevId)
                                        .st_7_nType);
                        encodeConfig.getVidoe().setBitRate(defaultBitRate);
                        encodeConfig.getVidoe().setResolution("720P");
                    }
                }
                return 0;
            }
            // A successful Camera.Param set refreshes the reversal icon from the flip value that
            // was sent.
            if (cameraParamName.equals(content.str)) {
                updateRecordIcon(R.id.fl_reversal, imageConfig.getPictureFlip() == 0
                        ? R.drawable.btn_tool_reversal : R.drawable.btn_tool_reversal_highlighted);
            } else if (content.str.equals("AVEnc.MultiChannelEncode")) {
                if ("720P".equals(encodeConfig.getVidoe().getResolution())) {
                    streamIcon.setImageResource(R.drawable.btn_hd);
                    updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                } else {
                    streamIcon.setImageResource(R.drawable.btn_sd);
                    updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                }
            }
        } else if (what == 5131) {
            if (content.str.equals("OPMultiChannelSplit")) {
                if (msg.arg1 < 0) {
                    LoadingDialog.dismiss();
                    // On -11301 the device is marked pending and a verify dialog opens. Whether
                    // that dialog uses the QR-code style depends on the cached value of the
                    // device's "QuestionORVerifyQRCode" key: 1, 4, or above 2 with settings
                    // enabled. onDeviceRetry then resends the split.
                    if (msg.arg1 == -11301) {
                        DeviceManager.getInstance().addPendingId(playList.get(0).getDevId());
                        DialogUtils.showVerifyDialog(LoadingDialog.getActivity(),
                                DeviceManager.getInstance().findDeviceByMac(playList.get(0).getDevId()), msg.what, this,
                                PreferenceUtils.getInstance(this)
                                        .getInt(playList.get(0).getDevId() + "QuestionORVerifyQRCode", -1) == 1
                                        || PreferenceUtils.getInstance(this)
                                        .getInt(playList.get(0).getDevId() + "QuestionORVerifyQRCode", -1) == 4
                                        || (PreferenceUtils.getInstance(this)
                                        .getInt(playList.get(0).getDevId() + "QuestionORVerifyQRCode", -1) > 2
                                        && DeviceManager.getInstance().getSettings().isEnabled()));
                        return 0;
                    }
                    // On other failures, split and the layout go back to the window count the
                    // device last accepted. A pending request started by startSplitMode or
                    // loadPlayList also resets pendingWinType.
                    if (split != null) {
                        split.setSplitWinType(splitWinCount);
                    }
                    if (splitPending) {
                        pendingWinType = splitWinCount;
                    }
                    highlightWindowButtons(pendingWinType);
                    if (splitLayout != null) {
                        splitLayout.setWndCount(splitWinCount, dssMixedChannel >= 0);
                    }
                    // If the very first split fails, the split overlay stays hidden.
                    if (initialLoad) {
                        if (splitLayout != null) {
                            splitLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (split != null) {
                        // The device accepted the split, so its window type becomes the confirmed
                        // count.
                        splitWinCount = split.getSplitWinType();
                    }
                    if (splitLayout != null) {
                        splitLayout.setVisibility(View.VISIBLE);
                    }
                    highlightWindowButtons(pendingWinType);
                    if (splitLayout != null) {
                        // With a mixed channel, the dialog dismissal and the overlay window count
                        // are applied 2000 ms later; otherwise they are applied at once.
                        if (dssMixedChannel >= 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    splitLayout.setWndCount(splitWinCount, dssMixedChannel >= 0);
                                }
                            }, 2000L);
                        } else {
                            LoadingDialog.dismiss();
                            splitLayout.setWndCount(splitWinCount, dssMixedChannel >= 0);
                        }
                    }
                    // A single-window split needs no overlay grid.
                    if (splitWinCount == 1) {
                        splitLayout.setVisibility(View.GONE);
                    } else {
                        splitLayout.setVisibility(View.VISIBLE);
                    }
                    // The encode config is fetched once, after the first accepted split, so the
                    // stream icon can show the device's resolution.
                    if (encodeConfig == null) {
                        FunSDK.DevGetConfigByJson(getUserId(), playList.get(0).getDevId(),
                                "AVEnc.MultiChannelEncode", 4096, -1, 5000, 100);
                    }
                }
                if (initialLoad) {
                    initialLoad = false;
                }
                // splitPending is cleared after every split reply, whether it succeeded or failed.
                splitPending = false;
            } else if (content.str.equals("MultiChannel")) {
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    // A failed MultiChannel request is sent again as long as no MultiChannel
                    // config is held.
                    if (multiChannelConfig == null) {
                        FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 1360, "MultiChannel",
                                4096, 5000, null, 0, 0);
                    }
                } else {
                    HandleConfigData<MultiChannel> configData = new HandleConfigData<>();
                    if (configData.getDataObj(DataConverter.bytesToString(content.pData), MultiChannel.class)) {
                        multiChannelConfig = (MultiChannel) configData.getObj();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Asks the first play-list device for its multichannel encode config behind a loading dialog.
     * The reply is handled in OnFunSDKResult, which runs a pending stream switch. With an empty
     * play list the dialog is shown but nothing is sent.
     */
    public final void fetchEncodeConfig() {
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        if (playList.size() > 0) {
            FunSDK.DevGetConfigByJson(getUserId(), playList.get(0).getDevId(), "AVEnc.MultiChannelEncode",
                    4096, -1, 5000, 100);
        }
    }

    /**
     * Switches to the full-screen layout: it hides the portrait bars, light controls and expanded
     * light panel, shows the floating tools and stream chooser, and fills the window. The reversal
     * button is hidden when fisheye is enabled.
     */
    public final void applyLandscapeLayout() {
        lightSwitch.setVisibility(View.GONE);
        lightSwitch.setChecked(false);
        extendView.setVisibility(View.GONE);
        isFullScreen = true;
        panel.titleLayout.setVisibility(View.GONE);
        panel.centerMenu.setVisibility(View.GONE);
        panel.bottomLayout.setVisibility(View.GONE);
        panel.bottomView.setVisibility(View.GONE);
        panel.topView.setVisibility(View.GONE);
        panel.floatScroll.setVisibility(View.VISIBLE);
        panel.streamLayout.setVisibility(View.VISIBLE);
        containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (DeviceManager.instance.isFishEyeEnabled(this)) {
            panel.reversalButton.setVisibility(View.GONE);
        }
        // The slide helper is enabled, the panels are slid out over 10, and auto-hide is off until
        // a recording stops.
        panel.getHelper().enabled = isFullScreen;
        panel.getHelper().slideViews(false, 10L);
        panel.getHelper().setAutoHide(false);
    }

    /**
     * Moves the split view one channel (single window) or one group backwards (0) or forwards (1)
     */
    @Override
    public void onStartSplit(int direction, int winCount) {
        int index = -1;
        if (direction == 0) {
            if (split.getSplitChannel().length == 1) {
                for (int i = 0; i < playList.size(); i++) {
                    if (playList.get(i).getChannel() == split.getSplitChannel()[0]) {
                        index = i;
                        break;
                    }
                }
                if (index <= 0) {
                    return;
                }
                split.setSplitChannel(new int[]{playList.get(index - 1).getChannel()});
                DeviceManager.getInstance().currentChannel = split.getSplitChannel()[0];
            } else {
                if (split.getSplitChannel()[0] == playList.get(0).getChannel()) {
                    return;
                }
                for (int i = 0; i < playList.size(); i++) {
                    if (playList.get(i).getChannel() == split.getSplitChannel()[0]) {
                        index = i;
                        break;
                    }
                }
                if (index <= 0) {
                    return;
                }
                selectedChannels.clear();
                // When there is a full group before the first visible entry, the previous group is
                // taken; otherwise the split falls back to the first group.
                if (index > splitWinCount - 1) {
                    for (int i = 0; i < splitWinCount; i++) {
                        selectedChannels.add(playList.get(index - splitWinCount + i).getChannel());
                    }
                } else {
                    int size = playList.size() <= splitWinCount ? playList.size() : splitWinCount;
                    for (int i = 0; i < size; i++) {
                        selectedChannels.add(playList.get(i).getChannel());
                    }
                }
                int size = selectedChannels.size();
                int[] channels = new int[size];
                for (int i = 0; i < size; i++) {
                    channels[i] = selectedChannels.get(i);
                }
                split.setSplitChannel(channels);
                split.setChannelNumber(size);
                DeviceManager.getInstance().currentChannel = selectedChannels.get(0);
            }
        } else if (direction == 1) {
            if (split.getSplitChannel().length == 1) {
                for (int i = 0; i < playList.size(); i++) {
                    if (playList.get(i).getChannel() == split.getSplitChannel()[0]) {
                        index = i;
                        break;
                    }
                }
                if (index >= playList.size() - 1) {
                    return;
                }
                split.setSplitChannel(new int[]{playList.get(index + 1).getChannel()});
                DeviceManager.getInstance().currentChannel = split.getSplitChannel()[0];
            } else {
                int lastChannel = split.getSplitChannel()[split.getSplitChannel().length - 1];
                if (lastChannel == playList.get(playList.size() - 1).getChannel()) {
                    return;
                }
                for (int i = 0; i < playList.size(); i++) {
                    if (playList.get(i).getChannel() == split.getSplitChannel()[split.getChannelNumber() - 1]) {
                        index = i;
                        break;
                    }
                }
                if (index >= playList.size() - 1) {
                    return;
                }
                selectedChannels.clear();
                // When a full group follows the last visible entry, the next group is taken;
                // otherwise the split shows the last full group.
                if (playList.size() - index - 1 >= splitWinCount) {
                    for (int i = 0; i < splitWinCount; i++) {
                        selectedChannels.add(playList.get(index + 1 + i).getChannel());
                    }
                } else {
                    int size = playList.size() <= splitWinCount ? playList.size() : splitWinCount;
                    for (int i = 0; i < size; i++) {
                        selectedChannels.add(playList.get(playList.size() - size + i).getChannel());
                    }
                }
                int size = selectedChannels.size();
                int[] channels = new int[size];
                for (int i = 0; i < size; i++) {
                    channels[i] = selectedChannels.get(i);
                }
                split.setSplitChannel(channels);
                split.setChannelNumber(size);
                DeviceManager.getInstance().currentChannel = selectedChannels.get(0);
            }
        }
        // Like onSplitChange, this finishes any recording of the selected window and sends the new
        // split to the first play-list device.
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            finishRecording(multiWinLayout.getSelectedId());
            stopTimer();
        }
        FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", split).getBytes(), 0, 0);
    }

    /**
     * Builds presenters for viewCount windows so that the entry at windowIndex stays visible.
     * Example with 10 entries, 4 windows and windowIndex 6: the windows fill backwards as
     * [3,4,5,6]. With windowIndex 1 they hold entries 0..3. A windowIndex beyond total falls back
     * to createPlayers.
     */
    public final void computeWindowCount(int total, int windowIndex) {
        if (windowIndex <= total) {
            int count = this.viewCount;
            // Fewer entries than windows gives one presenter per entry.
            if (total <= count) {
                players = new FishEyePlayPresenter[total];
                timers = new ScheduledExecutorService[total];
                timerSeconds = new int[total];
            } else {
                players = new FishEyePlayPresenter[count];
                timers = new ScheduledExecutorService[total];
                timerSeconds = new int[total];
            }
            // When the selected entry lies within the first group, the windows simply take entries
            // 0 onward.
            if (windowIndex < count - 1) {
                for (int i = 0; i < players.length; i++) {
                    players[i] = createPlayer(playList.get(i).getDevId(), playList.get(i).getChannel(), i);
                }
                return;
            }
            // Fill the windows backwards so the selected channel stays in the last one
            for (int i = count - 1; i >= 0; i--) {
                players[i] = createPlayer(playList.get(windowIndex).getDevId(),
                        playList.get(windowIndex).getChannel(), windowIndex);
                windowIndex--;
            }
        } else {
            createPlayers(total);
        }
    }

    /**
     * Rounds a channel count up to a grid size: 1 gives 1, 2 to 4 give 4, 5 to 9 give 9, and more
     * give 16. Zero or negative counts also give 4.
     */
    public final void computeViewCount(int count) {
        if (count == 1) {
            viewCount = 1;
        } else if (count <= 4) {
            viewCount = 4;
        } else if (count <= 9) {
            viewCount = 9;
        } else if (count > 9) {
            viewCount = 16;
        }
    }

    @Override
    public void onWindowPageChanged(int oldIndex, int newIndex) {
        // The new window is activated before the old one is deactivated. Both steps close the
        // intercom, and deactivation also mutes and stops the old window's play state.
        onWindowSelected(newIndex, true);
        onWindowSelected(oldIndex, false);
        if (multiWinLayout.isSingleWnd()) {
            String cacheKey = "support_white_light" + players[multiWinLayout.getSelectedId()].getDeviceId()
                    + players[multiWinLayout.getSelectedId()].getChannel();
            if (PreferenceUtils.getInstance(this).getInt(cacheKey, -1) == 1) {
                lightSwitch.setVisibility(View.VISIBLE);
            } else {
                lightSwitch.setVisibility(View.GONE);
                lightSwitch.setChecked(false);
                extendView.setVisibility(View.GONE);
            }
            refreshFishEyeView();
            // The reversal button is shown only when the loaded imageConfig belongs to the newly
            // selected device and channel and the config flag is set.
            if (ConfigFlagHelper.isFlagEnabled(this) && imageConfig != null
                    && players[multiWinLayout.getSelectedId()].getDeviceId().equals(imageConfig.getDevSn())
                    && players[multiWinLayout.getSelectedId()].getChannel() == imageConfig.getChn()) {
                findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fl_reversal).setVisibility(View.GONE);
            }
        } else {
            lightSwitch.setVisibility(View.GONE);
            lightSwitch.setChecked(false);
            extendView.setVisibility(View.GONE);
            container.removeView(fishEyeView);
            findViewById(R.id.fl_reversal).setVisibility(View.GONE);
        }
    }

    /**
     * Saves a snapshot of the selected window into the media directory. A toast is shown only when
     * the presenter returns a file path.
     */
    public final void capturePicture() {
        lastFilePath = players[multiWinLayout.getSelectedId()].capture(0, MyEyeApplication.mediaDir);
        if (lastFilePath != null) {
            Toast.makeText(this, FunSDK.TS("Catch_image_success") + ":" + MyEyeApplication.mediaDir,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: initViews sets viewCount and wires views, createPlayers fills players,
     * initMultiWindow hands them to the layout, and addFishEyeView binds to the selected
     * presenter. DeviceManager is enabled only when there is a single channel.
     */
    public final void setupPlayers() {
        if (!multiChannel) {
            channelTotal = playList.size();
        }
        if (channelTotal > 1) {
            DeviceManager.getInstance().enabled = false;
        } else {
            DeviceManager.getInstance().enabled = true;
        }
        registerNetworkReceiver();
        initViews();
        highlightWindowButtons(viewCount);
        createPlayers(channelTotal);
        initMultiWindow();
        addFishEyeView();
    }

    /**
     * The parameter shadows the field: the light switch check uses the field's selected presenter,
     * while the stream loop runs over the given array. Each presenter gets the stream type from
     * getDefaultStreamType. The icon ends up showing the last presenter's type; e.g. three windows
     * where the last uses the extra stream show SD.
     */
    public final void refreshPlayers(FishEyePlayPresenter[] players) {
        String cacheKey = "support_white_light" + this.players[multiWinLayout.getSelectedId()].getDeviceId()
                + this.players[multiWinLayout.getSelectedId()].getChannel();
        if (multiWinLayout.isSingleWnd() && PreferenceUtils.getInstance(this).getInt(cacheKey, -1) == 1) {
            lightSwitch.setVisibility(View.VISIBLE);
        } else {
            lightSwitch.setVisibility(View.GONE);
            lightSwitch.setChecked(false);
            extendView.setVisibility(View.GONE);
        }
        for (int i = 0; i < players.length; i++) {
            String devId = players[i].getDeviceId();
            if (getDefaultStreamType(DeviceManager.getInstance().getOrCreateDeviceInfo(devId), players.length) == 0) {
                players[i].setStreamType(0);
                streamIcon.setImageResource(R.drawable.btn_hd);
                updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
            } else {
                players[i].setStreamType(1);
                streamIcon.setImageResource(R.drawable.btn_sd);
                updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
            }
        }
    }

    /**
     * Stops playback of every presenter in the current array; the array itself is kept.
     */
    public final void stopPlayers() {
        FishEyePlayPresenter[] presenters = players;
        for (FishEyePlayPresenter presenter : presenters) {
            presenter.stopPlayback();
        }
    }

    /**
     * Ends the recording of one window. Recordings shorter than 4000, as getRecordTime reports it,
     * are passed to endRecord with save false and get no success toast. Icons and panel auto-hide
     * change only when that window is the selected one.
     */
    public final void finishRecording(int playerIndex) {
        boolean save;
        if (players[playerIndex].getRecordTime() < 4000L) {
            save = false;
        } else {
            save = true;
        }
        players[playerIndex].endRecord(save);
        if (save) {
            Toast.makeText(this, FunSDK.TS("Record_success") + ":" + MyEyeApplication.recordDir,
                    Toast.LENGTH_SHORT).show();
        }
        if (playerIndex == multiWinLayout.getSelectedId()) {
            updateRecordIcon(R.id.btn_record, R.drawable.btn_record);
            updateRecordIcon(R.id.fl_record, R.drawable.btn_tool_record);
            panel.getHelper().setAutoHide(true);
        }
    }

    /**
     * Stops only the selected window's timer: it shuts the scheduler down, empties the slot,
     * zeroes the count, clears both labels and drops queued ticks for that slot id.
     */
    public final void stopTimer() {
        if (timers[multiWinLayout.getSelectedId()] != null) {
            timers[multiWinLayout.getSelectedId()].shutdown();
            timers[multiWinLayout.getSelectedId()] = null;
            timerSeconds[multiWinLayout.getSelectedId()] = 0;
            ((TextView) findViewById(R.id.txt_timer)).setText("");
            ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
            timerHandler.removeMessages(multiWinLayout.getSelectedId());
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * Opening the intercom replaces the bottom tools and PTZ panel with the talk panel. Closing it
     * brings the tools back and stops the selected presenter's play state.
     */
    public final void setIntercomMode(boolean enable) {
        if (enable) {
            ((ImageButton) findViewById(R.id.intercom)).setImageResource(R.drawable.btn_talk_open);
            bottomFrame.setVisibility(View.GONE);
            ptzLayout.setVisibility(View.GONE);
            talkBackLayout.setVisibility(View.VISIBLE);
        } else {
            ((ImageButton) findViewById(R.id.intercom)).setImageResource(R.drawable.btn_talk_close);
            bottomFrame.setVisibility(View.VISIBLE);
            talkBackLayout.setVisibility(View.GONE);
            players[multiWinLayout.getSelectedId()].stopPlayState();
        }
    }

    @Override
    public boolean onWindowClick(View view, MotionEvent motionEvent) {
        // In play state 13 a tap restarts the selected window after a delay; otherwise a tap in
        // full screen shows or hides the sliding panels.
        if (players[multiWinLayout.getSelectedId()].getPlayState(0) == 13) {
            players[multiWinLayout.getSelectedId()].delayedRealPlay();
        } else if (isFullScreen) {
            panel.getHelper().toggle();
        }
        return false;
    }

    /**
     * Decides how the list is played and may rewrite the list in place; callers pass playList
     * itself. Channels are collected only while every entry has the first entry's device id. A
     * second device returns at once and leaves multiChannel and singleDevGroup as they were.
     */
    public final void loadPlayList(List<PlayInfo> list, boolean flag) {
        channelIndexes.clear();
        String deviceId = null;
        for (PlayInfo play : list) {
            String devId = play.getDevId();
            if (deviceId == null) {
                deviceId = devId;
            }
            if (!devId.equals(deviceId)) {
                return;
            }
            channelIndexes.add(play.getChannel());
            deviceId = devId;
        }
        SDBDeviceInfo sdbDeviceInfo = DeviceManager.getInstance().findDeviceByMac(deviceId);
        if (sdbDeviceInfo != null && sdbDeviceInfo.getChannel() != null) {
            String devMac = DataConverter.bytesToString(sdbDeviceInfo.st_0_Devmac);
            int dssChannel = FunSDK.GetDSSMixedChannel(devMac, 0);
            // A mixed channel on a device not found by local search turns on multichannel mode
            // with that channel.
            if (dssChannel >= 0
                    && FunSDK.DevIsSearched(DataConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), new byte[244]) != 1) {
                // DSS mixed channel mode
                multiChannel = true;
                dssMixedChannel = dssChannel;
            } else {
                // Without a mixed channel, multichannel follows the stored per-device flag, but is
                // forced off for locally searched devices and for devices whose id is not a serial
                // number.
                multiChannel = PreferenceUtils.getInstance(this).getInt(deviceId + "MultiChannel", -1) == 1;
                dssMixedChannel = -1;
                if (FunSDK.DevIsSearched(DataConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), new byte[244]) == 1
                        || !StringUtils2.isSerialNumber(DataConverter.bytesToString(sdbDeviceInfo.st_0_Devmac))) {
                    multiChannel = false;
                }
            }
            // On first load in multichannel mode the device split is prepared from the list.
            // Example: 6 entries give a 9-window split with 6 channels, and the first becomes
            // current. initialLoad makes the first successful play send it.
            if (flag && multiChannel) {
                selectedChannels.clear();
                for (int i = 0; i < list.size(); i++) {
                    PlayInfo playInfo = list.get(i);
                    selectedChannels.add(playInfo.getChannel());
                }
                usedChannelCount = 1;
                channelTotal = 1;
                split = new OPMultiChannelSplit();
                if (list.size() == 1) {
                    splitWinCount = 1;
                } else if (list.size() > 1 && list.size() <= 4) {
                    splitWinCount = 4;
                } else if (list.size() > 4 && list.size() <= 9) {
                    splitWinCount = 9;
                } else if (list.size() > 9) {
                    splitWinCount = 16;
                }
                pendingWinType = splitWinCount;
                highlightWindowButtons(pendingWinType);
                splitPending = true;
                split.setSplitWinType(splitWinCount);
                int loadCount = list.size() <= splitWinCount ? list.size() : splitWinCount;
                int[] channelArray = new int[loadCount];
                for (int i = 0; i < loadCount; i++) {
                    channelArray[i] = list.get(i).getChannel();
                }
                split.setChannelNumber(loadCount);
                split.setSplitChannel(channelArray);
                DeviceManager.getInstance().currentChannel = channelArray[0];
            } else {
                // Every other case plays windows per channel as a single-device group.
                multiChannel = false;
                singleDevGroup = true;
            }
            // The split above is built from the list before it is replaced. With more than one
            // usable channel, the list becomes one entry per channel 0..n-1 of this device.
            usedChannelCount = sdbDeviceInfo.getChannel().getCanUsedChannelSize();
            if (usedChannelCount == 1) {
                return;
            }
            list.clear();
            for (int i = 0; i < usedChannelCount; i++) {
                list.add(new PlayInfo(i, deviceId));
            }
        }
    }

    /**
     * In multichannel mode, a touch while the split layout shows one zoomed channel sends the
     * split back to the full grid. Otherwise the touch selects a window: play state 1 stops
     * everything and closes the screen, and any other state makes the window's device current and
     * updates the light switch and fisheye view.
     */
    @Override
    public boolean onWindowTouch(View view, MotionEvent motionEvent) {
        if (multiChannel && split != null) {
            if (multiWinLayout.isSplitMode()) {
                onSplitChange(false, selectedChannels.indexOf(split.getSplitChannel()[0]));
            }
            return false;
        }
        FishEyePlayPresenter selectedPlayer = players[multiWinLayout.getSelectedId()];
        if (fishEyeView.isShown()) {
            fishEyeView.hideMenu();
        }
        if (selectedPlayer.getPlayState(0) == 1) {
            stopAllTimers();
            finish();
        } else {
            DeviceManager.getInstance().currentDevId = selectedPlayer.getDeviceId();
            DeviceManager.getInstance().currentChannel = selectedPlayer.getChannel();
            if (multiWinLayout.isSingleWnd()) {
                String cacheKey = "support_white_light" + selectedPlayer.getDeviceId() + selectedPlayer.getChannel();
                if (PreferenceUtils.getInstance(this).getInt(cacheKey, -1) == 1) {
                    lightSwitch.setVisibility(View.VISIBLE);
                }
                refreshFishEyeView();
            } else {
                lightSwitch.setVisibility(View.GONE);
                lightSwitch.setChecked(false);
                extendView.setVisibility(View.GONE);
                container.removeView(fishEyeView);
            }
        }
        return false;
    }

    /**
     * Sets both record icons from the presenter's recording state; when it is not recording, the
     * timer labels are also cleared.
     */
    public final void updateRecordButtons(BasePlayPresenter activePlayer) {
        if (activePlayer.isRecording(0)) {
            updateRecordIcon(R.id.btn_record, R.drawable.btn_recording);
            updateRecordIcon(R.id.fl_record, R.drawable.btn_tool_record_highlighted);
        } else {
            updateRecordIcon(R.id.btn_record, R.drawable.btn_record);
            updateRecordIcon(R.id.fl_record, R.drawable.btn_tool_record);
            ((TextView) findViewById(R.id.txt_timer)).setText("");
            ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
        }
    }

    /**
     * Called with isActive true for the newly selected window and false for the one left. Only an
     * active window in play state 0 refreshes sound, stream, timer and record icons. Any inactive
     * window is muted, its play state stopped and its talk disabled.
     */
    @Override
    public boolean onWindowSelected(int pageCode, boolean isActive) {
        FishEyePlayPresenter selectedPlayer = players[pageCode];
        if (isActive) {
            DeviceManager.getInstance().currentDevId = selectedPlayer.getDeviceId();
            DeviceManager.getInstance().currentChannel = selectedPlayer.getChannel();
            if (selectedPlayer.getPlayState(0) == 0) {
                if (selectedPlayer.isSoundEnabled()) {
                    updateRecordIcon(R.id.btn_voice, R.drawable.btn_voice_selected);
                    updateRecordIcon(R.id.fl_sound, R.drawable.btn_tool_voice_highlighted);
                } else {
                    selectedPlayer.muteSound();
                    updateRecordIcon(R.id.btn_voice, R.drawable.btn_voice_normal);
                    updateRecordIcon(R.id.fl_sound, R.drawable.btn_tool_voice_normal);
                }
                // In multichannel mode the stream icon follows the device encode config, if
                // loaded, rather than the presenter's stream type.
                if (multiChannel) {
                    if (encodeConfig != null) {
                        if ("720P".equals(encodeConfig.getVidoe().getResolution())) {
                            streamIcon.setImageResource(R.drawable.btn_hd);
                            updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                        } else {
                            streamIcon.setImageResource(R.drawable.btn_sd);
                            updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                        }
                    }
                } else if (selectedPlayer.getStreamType(0) == 1) {
                    streamIcon.setImageResource(R.drawable.btn_sd);
                    updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                } else {
                    streamIcon.setImageResource(R.drawable.btn_hd);
                    updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
                }
                if (players[pageCode].isRecording(0)) {
                    ((TextView) findViewById(R.id.txt_timer)).setText(timerSeconds[pageCode] + "'");
                    ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText(timerSeconds[pageCode] + "'");
                }
                updateRecordButtons(selectedPlayer);
                setIntercomMode(false);
            }
        } else {
            selectedPlayer.muteSound();
            selectedPlayer.stopPlayState();
            setIntercomMode(false);
            selectedPlayer.setTalkEnabled(false);
        }
        return false;
    }

    @Override
    public void onPlayMessage(MsgContent content) {
        // arg3 of a started stream is the way the device was reached (as the presenter's hints read it).
        connectType = content.arg3;
        // The change-password dialog needs all of these: a play message from one of the
        // presenters, no local password stored for the first device, a hint not yet answered for
        // this user key, and a device id that is not a serial number or connect type 5 or 2.
        for (int i = 0; i < players.length; i++) {
            if (content.sender == players[i].getPlayHandle()
                    && (FunSDK.DevGetLocalPwd(playList.get(0).getDevId()) == null
                    || FunSDK.DevGetLocalPwd(playList.get(0).getDevId()).isEmpty())
                    && shouldShowPwdHint()
                    && (!StringUtils2.isSerialNumber(playList.get(0).getDevId())
                    || connectType == 5 || connectType == 2)) {
                final MessageDialog messageDialog = MessageDialog.create(this);
                messageDialog.setCancelText(FunSDK.TS("Cancel"));
                messageDialog.setMessage(FunSDK.TS(DataConverter.bytesToString(DeviceManager.getInstance()
                        .findDeviceByMac(playList.get(0).getDevId()).st_1_Devname)
                        + "\n" + FunSDK.TS("TR_Pls_Change_Dev_Pwd")));
                messageDialog.setTitle(FunSDK.TS("TR_Dev_Pwd_Edit_Error"));
                messageDialog.setOkText(FunSDK.TS("OK"));
                messageDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss(true);
                        // Either answer stores the current user key for this device, so
                        // shouldShowPwdHint returns false from then on.
                        PreferenceUtils.getInstance(MonitorActivity.this).putString(
                                "need_hint_modify_dev_pwd_version" + playList.get(0).getDevId(),
                                ReceiverUtils.getUserKey(getBaseContext()));
                    }
                });
                messageDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss(true);
                        PreferenceUtils.getInstance(MonitorActivity.this).putString(
                                "need_hint_modify_dev_pwd_version" + playList.get(0).getDevId(),
                                ReceiverUtils.getUserKey(getBaseContext()));
                        startActivity(new Intent(MonitorActivity.this, DevModifyPwd.class));
                        // All players are stopped when the password screen opens.
                        stopPlayers();
                    }
                });
                messageDialog.show();
                messageDialog.setCancelable(false);
            }
        }
        // Presenters cached as supporting white light get a control view when their stream reports
        // in: double light, else white light, unless the music-light flag is set.
        for (FishEyePlayPresenter player : players) {
            if (content.sender == player.getPlayHandle() && PreferenceUtils.getInstance(this)
                    .getInt("support_white_light" + player.getDeviceId() + player.getChannel(), -1) == 1) {
                if (multiWinLayout.isSingleWnd()) {
                    lightSwitch.setVisibility(View.VISIBLE);
                }
                if (player.getPlayControlView() == null) {
                    if (PreferenceUtils.getInstance(this).getInt("support_double_light"
                            + player.getDeviceId() + player.getChannel(), -1) == 1) {
                        player.setPlayControlView(new DoubleLightListener(this, player.getDeviceId()));
                    } else if (PreferenceUtils.getInstance(this).getInt("support_music_light"
                            + player.getDeviceId() + player.getChannel(), -1) != 1) {
                        player.setPlayControlView(new WhiteLightListener(this, player.getDeviceId()));
                    }
                }
            }
        }
    }

    @Override
    public void onPlayError() {
        try {
            // Dismissal errors are printed and ignored.
            LoadingDialog.dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @param isSet whether the start and stop time of a shift is set
     */
    @Override
    public void onShowTimePicker(int startHour, int endHour, boolean isSet) {
        // isAdded prevents showing the same dialog fragment twice while it is open.
        if (!numberPicker.isAdded()) {
            numberPicker.show(getSupportFragmentManager(), "mNumberPickDialog");
            numberPicker.setSelection(startHour, endHour, isSet);
        }
    }

    /**
     * Setup order: content view, screen width, then the list from the intent (a missing list
     * closes the screen). loadPlayList runs before setupPlayers because it sets the mode,
     * channelTotal and singleDevGroup used there. containerParams is read after setupPlayers,
     * since container is found in initViews.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.wnds);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        ArrayList<PlayInfo> list = getIntent().getBundleExtra("bundle").getParcelableArrayList("devIds");
        if (list == null) {
            finish();
            return;
        }
        playList.addAll(list);
        windowParams = getWindow().getAttributes();
        loadPlayList(playList, true);
        setupPlayers();
        containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The video box starts at 4:3, so a 720-pixel width gives a height of 540.
        containerParams.height = (int) (screenWidth / 1.3333334F);
        systemInfoConfig = new HandleConfigData<>();
        // The observer posts onto timerHandler; it is registered in onResume and unregistered in
        // onPause and onDestroy.
        orientationObserver = new OrientationObserver(timerHandler);
    }

    /**
     * Sends the current split again to the first play-list device. It runs on the first successful
     * play during initial load and after a device retry.
     */
    @Override
    public void onRetrySplit() {
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", split).getBytes(), 0, 0);
    }

    @Override
    public void onPageSelected(int index) {
        // In state 13 the first presenter is restarted after a delay. Otherwise the page index
        // selects the current channel from selectedChannels, and an index outside the list falls
        // back to the first channel.
        if (fishEyeMode == 13) {
            players[0].delayedRealPlay();
        } else if (index <= selectedChannels.size() - 1 && index >= 0) {
            DeviceManager.getInstance().currentChannel = selectedChannels.get(index);
        } else {
            DeviceManager.getInstance().currentChannel = selectedChannels.get(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Only in mode 3 does back return to the main activity; otherwise this does nothing, since
        // the base method is not called.
        if (DeviceManager.getInstance().getSettings().getMode() == 3) {
            Intent intent = new Intent(this, MyEyeMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // isPressed is checked so only a user tap reacts, not the setChecked(false) calls made
        // when layouts change. Checking shows the selected presenter's control view in the expand
        // panel; unchecking hides it.
        if (compoundButton.isPressed() && compoundButton.getId() == R.id.light_switch) {
            if (isCheck) {
                extendView.setVisibility(View.VISIBLE);
                if (extendView.getChildCount() > 0) {
                    extendView.removeAllViews();
                }
                if (players[multiWinLayout.getSelectedId()].getPlayControlView() != null) {
                    players[multiWinLayout.getSelectedId()].getPlayControlView().bindActivity(this);
                    players[multiWinLayout.getSelectedId()].getPlayControlView().setListener(this);
                    players[multiWinLayout.getSelectedId()].getPlayControlView().showIn(extendView, null,
                            players[multiWinLayout.getSelectedId()].getChannel());
                    Animation popAnimation = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
                    extendView.setAnimation(popAnimation);
                }
            } else {
                extendView.setVisibility(View.GONE);
                Animation popAnimation = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
                extendView.setAnimation(popAnimation);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // A rotation picks the layout: landscape goes full screen and portrait restores the bars.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            restorePortraitLayout();
        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onDestroy() {
        if (DeviceManager.getInstance().getSettings().getMode() == 3) {
            try {
                // Unregistering throws when the receiver was never registered; that error is
                // ignored.
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
        }
        orientationObserver.unregister();
        if (tourController != null) {
            tourController.release();
        }
        // Recordings are finished and players stopped before the handler's queued ticks and
        // orientation callbacks are dropped.
        stopAllTimers();
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; other keys go to the base class.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (isFullScreen) {
            restorePortraitLayout();
        }
        // On tablets back only leaves full screen and forces portrait. User-chosen rotation
        // returns after 3000 ms when auto-rotate is on.
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (isAutoRotateOn() == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }, 3000L);
            }
            return true;
        }
        // Back closes the topmost open panel in this order: talk, PTZ, light controls, presets.
        // With none open it closes the screen.
        if (talkBackLayout.getVisibility() == View.VISIBLE) {
            setIntercomMode(false);
        } else if (ptzLayout.getVisibility() == View.VISIBLE) {
            bottomFrame.setVisibility(View.VISIBLE);
            ptzLayout.setVisibility(View.GONE);
        } else if (extendView.getVisibility() == View.VISIBLE) {
            lightSwitch.setChecked(false);
            extendView.setVisibility(View.GONE);
        } else if (presetLayout.getVisibility() == View.VISIBLE) {
            presetLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        // Only the selected window's recording is finished here; every presenter's play state is
        // then stopped.
        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            finishRecording(multiWinLayout.getSelectedId());
            stopTimer();
        }
        for (FishEyePlayPresenter player : players) {
            player.stopPlayState();
        }
        orientationObserver.unregister();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from talkTouchListener; after granting, the user presses the talk
        // button again.
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        // On every resume: orientation follows the auto-rotate setting, stream types are chosen
        // again, the current device is set from the selected window, and brightness goes to full
        // when the "is_auto_brightest" preference is on.
        super.onResume();
        if (tourController != null && tourController.isShowing()) {
            tourController.refresh();
        }
        DeviceManager.getInstance().clearPendingIds();
        orientationObserver.register();
        if (isAutoRotateOn() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        LoadingDialog.show(this);
        DeviceManager.getInstance().currentDevId = players[multiWinLayout.getSelectedId()].getDeviceId();
        // In multichannel mode the current channel is left to the split logic.
        if (!multiChannel) {
            DeviceManager.getInstance().currentChannel = players[multiWinLayout.getSelectedId()].getChannel();
        }
        refreshPlayers(players);
        if (channelTotal == 1 || singleDevGroup && channelIndexes.size() == 1) {
            fishEyeView.setFishShow(players[multiWinLayout.getSelectedId()].getDeviceId(),
                    players[multiWinLayout.getSelectedId()].getChannel());
        }
        if (PreferenceUtils.getInstance(this).getBoolean("is_auto_brightest", false)) {
            windowParams.screenBrightness = 1.0F;
            getWindow().setAttributes(windowParams);
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onStop() {
        // Brightness goes back to the system value and all playback stops while the screen is
        // hidden.
        windowParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(windowParams);
        stopPlayers();
        super.onStop();
    }

    @Override
    public void onDeviceRetry(int msg, String id) {
        onRetrySplit();
    }

    /**
     * Asks the device for a split of winType windows over the first play-list channels. Example:
     * winType 9 with 6 entries sends 6 channels. The reply in OnFunSDKResult either confirms
     * splitWinCount or restores it.
     */
    public final void startSplitMode(int winType) {
        if (players[multiWinLayout.getSelectedId()].isRecording(0)) {
            finishRecording(multiWinLayout.getSelectedId());
            stopTimer();
        }
        pendingWinType = winType;
        splitPending = true;
        split.setSplitWinType(winType);
        int loadCount = playList.size() <= winType ? playList.size() : winType;
        split.setChannelNumber(loadCount);
        int[] channelArray = new int[loadCount];
        selectedChannels.clear();
        for (int i = 0; i < loadCount; i++) {
            channelArray[i] = playList.get(i).getChannel();
            selectedChannels.add(playList.get(i).getChannel());
        }
        split.setSplitChannel(channelArray);
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 2142, "OPMultiChannelSplit", -1, 5000,
                HandleConfigData.getSendData("OPMultiChannelSplit", "0x00000002", split).getBytes(), 0, 0);
    }

    @Override
    public void onShowLoading() {
        LoadingDialog.show(FunSDK.TS("Waiting2"));
    }

    /**
     * In multichannel mode this toggles the device encode resolution between "D1" and "720P" and
     * sends a default bitrate recomputed for it; any resolution other than D1 becomes D1. A failed
     * send is reverted in OnFunSDKResult. Otherwise it stops the selected presenter and swaps its
     * stream between types 1 and 0.
     */
    public final void switchResolution() {
        if (multiChannel) {
            AVEncMultiChannelEncode encode = encodeConfig;
            // Both the encode config and the MultiChannel config must be loaded. A missing encode
            // config is requested first, else a missing MultiChannel config, and the user must
            // switch again after the reply.
            if (encode != null && multiChannelConfig != null) {
                if ("D1".equals(encode.getVidoe().getResolution())) {
                    int compressionType = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
                    int resolution = DevEncodeSettingActivity.resolutionIndexOf("720P");
                    int quality = encodeConfig.getVidoe().getQuality();
                    int gop = encodeConfig.getVidoe().getGOP();
                    int fps = encodeConfig.getVidoe().getFPS();
                    GeneralLocation generalLocation = location;
                    // The bitrate uses the current compression, quality, GOP and FPS; the video
                    // format argument is 0 when location is unknown or PAL, and 1 otherwise.
                    int defaultBitRate = DevSDK.GetDefaultBitRate(compressionType, resolution, quality, gop, fps,
                            generalLocation == null || "PAL".equals(generalLocation.getVideoFormat()) ? 0 : 1,
                            DeviceManager.getInstance().findDeviceByMac(DeviceManager.getInstance().currentDevId)
                                    .st_7_nType);
                    encodeConfig.getVidoe().setBitRate(defaultBitRate);
                    encodeConfig.getVidoe().setResolution("720P");
                } else {
                    int compressionType = "H.265".equals(encodeConfig.getVidoe().getCompression()) ? 7 : 8;
                    int resolution = DevEncodeSettingActivity.resolutionIndexOf("D1");
                    int quality = encodeConfig.getVidoe().getQuality();
                    int gop = encodeConfig.getVidoe().getGOP();
                    int fps = encodeConfig.getVidoe().getFPS();
                    GeneralLocation generalLocation = location;
                    int defaultBitRate = DevSDK.GetDefaultBitRate(compressionType, resolution, quality, gop, fps,
                            generalLocation == null || "PAL".equals(generalLocation.getVideoFormat()) ? 0 : 1,
                            DeviceManager.getInstance().findDeviceByMac(DeviceManager.getInstance().currentDevId)
                                    .st_7_nType);
                    encodeConfig.getVidoe().setBitRate(defaultBitRate);
                    encodeConfig.getVidoe().setResolution("D1");
                }
                FunSDK.DevSetConfigByJson(getUserId(), players[multiWinLayout.getSelectedId()].getDeviceId(),
                        "AVEnc.MultiChannelEncode",
                        HandleConfigData.getSendData("AVEnc.MultiChannelEncode", "0x00000002", encodeConfig),
                        -1, 5000, 0);
            } else if (encode == null) {
                FunSDK.DevGetConfigByJson(getUserId(), playList.get(0).getDevId(), "AVEnc.MultiChannelEncode",
                        4096, -1, 5000, 100);
            } else if (multiChannelConfig == null) {
                FunSDK.DevCmdGeneral(getUserId(), playList.get(0).getDevId(), 1360, "MultiChannel", 4096, 5000,
                        null, 0, 0);
            }
        } else if (players[multiWinLayout.getSelectedId()].getStreamType(0) == 1) {
            players[multiWinLayout.getSelectedId()].stopPlayback();
            players[multiWinLayout.getSelectedId()].setStreamType(0);
            streamIcon.setImageResource(R.drawable.btn_hd);
            updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_hd);
        } else {
            players[multiWinLayout.getSelectedId()].stopPlayback();
            players[multiWinLayout.getSelectedId()].setStreamType(1);
            streamIcon.setImageResource(R.drawable.btn_sd);
            updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
        }
    }

    /**
     * Flips the selected window's sound and its two sound icons.
     */
    public final void toggleAudio() {
        if (!players[multiWinLayout.getSelectedId()].isSoundEnabled()) {
            setAudioEnabled(true);
        } else {
            setAudioEnabled(false);
        }
    }

    /**
     * Changes only the selected presenter's sound and keeps the portrait and full-screen sound
     * icons in step.
     */
    public final void setAudioEnabled(boolean enable) {
        if (enable) {
            players[multiWinLayout.getSelectedId()].enableSound();
            updateRecordIcon(R.id.btn_voice, R.drawable.btn_voice_selected);
            updateRecordIcon(R.id.fl_sound, R.drawable.btn_tool_voice_highlighted);
        } else {
            players[multiWinLayout.getSelectedId()].muteSound();
            updateRecordIcon(R.id.btn_voice, R.drawable.btn_voice_normal);
            updateRecordIcon(R.id.fl_sound, R.drawable.btn_tool_voice_normal);
        }
    }

    public final void setWindowCount(int count) {
        this.viewCount = count;
        int selectedId = multiWinLayout.getSelectedId();
        // The selected presenter's play-list position is read before its array is replaced, so
        // computeWindowCount can keep that entry visible.
        int windowIndex = players[selectedId].getWindowIndex();
        stopAllTimers();
        computeWindowCount(this.channelTotal, windowIndex);
        multiWinLayout.setViewCount(count);
        multiWinLayout.setPlayers(players);
        multiWinLayout.setOnMultiWndListener(this);
        refreshPlayers(players);
        highlightWindowButtons(count);
    }

    /**
     * Creates a presenter for one play-list entry and wires its listeners to this activity.
     * pageCode becomes its window index and is sent as the request sequence, so SystemInfo and
     * light-ability replies can be matched back to it.
     */
    public final FishEyePlayPresenter createPlayer(String deviceId, int channel, int pageCode) {
        final FishEyePlayPresenter player = new FishEyePlayPresenter(this, 1, deviceId, channel);
        player.setOnMessageListener(this);
        player.setTalkListener(this);
        player.setOnStateListener(this);
        player.setResultListener(this);
        player.setPlayErrorListener(new BasePlayPresenter.OnPlayErrorListener() {
            @Override
            public void onPlayError() {
                // A main-stream failure shows a toast and switches the stream icon to SD. The
                // presenter state is updated only if this window is the selected one.
                Toast.makeText(MonitorActivity.this, FunSDK.TS("EE_TPS_NOT_SUP_MAIN"), Toast.LENGTH_SHORT).show();
                streamIcon.setImageResource(R.drawable.btn_sd);
                if (multiWinLayout.getSelectedId() == player.getWindowIndex()) {
                    updateRecordIcon(R.id.fl_hd_sd, R.drawable.btn_tool_sd);
                    player.updateState(0, 1);
                }
            }
        });
        // The mixed stream plays: the device is asked for the split that loadPlayList prepared.
        player.playResultListener = new BasePlayPresenter.PlayResultListener() {
            @Override
            public void onPlaySuccess() {
                // Only while initialLoad is true; the split reply clears it, so later plays send
                // nothing.
                if (initialLoad) {
                    onRetrySplit();
                }
            }

            @Override
            public void onPlayFailed() {
            }
        };
        player.setPlayStateListener(new PlayStateController.StateListener() {
            @Override
            public void onStateChanged() {
                // Any state change resyncs both sound icons with this presenter's sound flag.
                if (player.isSoundEnabled()) {
                    updateRecordIcon(R.id.btn_voice, R.drawable.btn_voice_selected);
                    updateRecordIcon(R.id.fl_sound, R.drawable.btn_tool_voice_highlighted);
                } else {
                    updateRecordIcon(R.id.btn_voice, R.drawable.btn_voice_normal);
                    updateRecordIcon(R.id.fl_sound, R.drawable.btn_tool_voice_normal);
                }
            }

            public boolean isReady() {
                return false;
            }
        });
        // SystemInfo is requested only while the device's "is_no_correct" cache is 0; light
        // ability is requested for every presenter.
        if (PreferenceUtils.getInstance(this).getInt(deviceId + "is_no_correct", 0) == 0) {
            FunSDK.DevGetConfigByJson(getUserId(), deviceId, "SystemInfo", 1024, -1, 5000, pageCode);
        }
        FunSDK.DevGetConfigByJson(getUserId(), deviceId, "NetUse.DigitalLightAbility", 4096, channel, 5000,
                pageCode);
        player.setWindowIndex(pageCode);
        return player;
    }

    /**
     * Returns false when the stored answer for the first device equals the current user key, and
     * true otherwise. A stored answer therefore applies to one user only.
     */
    public boolean shouldShowPwdHint() {
        if (getBaseContext() == null) {
            return false;
        }
        Log.d("apple", "deal:need_hint_modify_dev_pwd_version" + playList.get(0).getDevId());
        String versionString = PreferenceUtils.getInstance(getBaseContext())
                .getString("need_hint_modify_dev_pwd_version" + playList.get(0).getDevId(), null);
        String userKey = ReceiverUtils.getUserKey(getBaseContext());
        if (StringUtils.isEqual(versionString, userKey)) {
            Log.d("apple", "dealWithNeedShow-false" + versionString + "====" + userKey);
            return false;
        }
        Log.d("apple", "dealWithNeedShow-true" + userKey + "====" + versionString);
        return true;
    }

    public final void stopAllTimers() {
        // Every window's recording is finished and every player stopped. Callers run this before
        // replacing the players array, and on leaving.
        for (int i = 0; i < players.length; i++) {
            FishEyePlayPresenter player = players[i];
            if (player.isRecording(0)) {
                finishRecording(i);
                stopTimer();
            }
            player.stopPlayback();
        }
        // Every remaining scheduler is shut down and its count reset. Labels are cleared only for
        // the selected slot, and queued ticks are removed per slot id.
        for (int i = 0; i < timers.length; i++) {
            ScheduledExecutorService service = timers[i];
            if (service != null) {
                service.shutdown();
                timerSeconds[i] = 0;
                if (i == multiWinLayout.getSelectedId()) {
                    ((TextView) findViewById(R.id.txt_timer)).setText("");
                    ((TextView) findViewById(R.id.txt_timer_fullscreen)).setText("");
                }
                timerHandler.removeMessages(i);
            }
        }
    }

    @Override
    public void onTimeSelected(int startHour, int endHour, boolean isFullDay) {
        // Passes the picked hours to the selected presenter's control view and closes the picker.
        players[multiWinLayout.getSelectedId()].getPlayControlView().setTime(startHour, endHour, isFullDay);
        numberPicker.dismiss();
    }

    /**
     * Returns the system ACCELEROMETER_ROTATION value: 1 when auto-rotate is on and 0 when it is
     * off. A missing setting also gives 0.
     */
    public final int isAutoRotateOn() {
        int autoRotate;
        try {
            autoRotate = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            autoRotate = 0;
        }
        return autoRotate;
    }

    @Override
    public void onCheckedRetry(int msg, boolean flag) {
    }

    /**
     * Watches the system auto-rotate setting and applies a change at once. Turning it off forces
     * portrait and the portrait layout.
     */
    public class OrientationObserver extends ContentObserver {
        public ContentResolver resolver = MonitorActivity.this.getContentResolver();

        public OrientationObserver(Handler handler) {
            super(handler);
        }

        public void register() {
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    false, this);
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The change is posted to timerHandler so the orientation and layout changes run on
            // that handler's thread.
            timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAutoRotateOn() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        restorePortraitLayout();
                    }
                }
            });
        }
    }

    /**
     * Holds the overlay views that switch between portrait and full screen, plus the slide helper
     * that moves the floating tools and stream chooser. It must be built after setContentView,
     * since every view is found by id.
     */
    public class ControlPanel {
        public RelativeLayout titleLayout;
        public LinearLayout topView;
        public LinearLayout centerMenu;
        public LinearLayout bottomView;
        public RelativeLayout bottomLayout;
        public RelativeLayout ptzLayout;
        public Button centerButton;
        public ScrollView floatScroll;
        public ImageButton reversalButton;
        public RelativeLayout streamLayout;
        public SlidePanelController helper;

        public ControlPanel(Activity activity) {
            titleLayout = (RelativeLayout) activity.findViewById(R.id.title);
            topView = (LinearLayout) activity.findViewById(R.id.top_view);
            centerMenu = (LinearLayout) activity.findViewById(R.id.center_menu);
            bottomView = (LinearLayout) activity.findViewById(R.id.bottom_view);
            bottomLayout = (RelativeLayout) activity.findViewById(R.id.bottom_rl);
            ptzLayout = (RelativeLayout) activity.findViewById(R.id.ptz_rl);
            centerButton = (Button) activity.findViewById(R.id.fl_center);
            floatScroll = (ScrollView) activity.findViewById(R.id.float_fucs);
            reversalButton = (ImageButton) activity.findViewById(R.id.fl_reversal);
            streamLayout = (RelativeLayout) activity.findViewById(R.id.rl_stream_md_type);
            ImageButton backButton = (ImageButton) activity.findViewById(R.id.img_back);
            helper = new SlidePanelController(activity);
            // The helper starts enabled only if the screen is already full screen;
            // applyLandscapeLayout and restorePortraitLayout update it later.
            helper.enabled = isFullScreen;
            helper.addView(floatScroll, 3);
            helper.addView(streamLayout, 2);
        }

        public SlidePanelController getHelper() {
            return helper;
        }
    }
}
