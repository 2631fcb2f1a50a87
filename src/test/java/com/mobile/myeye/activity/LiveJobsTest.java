/*
 * Robolectric tests that drive the live-view screen, MonitorActivity, against the simulated World
 * and Live backends. Each test builds the screen from an intent listing PlayInfo entries for one
 * device, then presses its buttons or calls its callbacks. It then checks the window states, the
 * configs written into World and the streams, talks and PTZ moves recorded in Live. setUp resets
 * the app singletons, starts WelcomeActivity so the folders exist, copies every simulated device
 * into the local list and gives each parsed device entry its channel count. The static helpers are
 * also used by LiveRulesTest, and the last screen's controller stays in a static field so rotation
 * and teardown can reach it.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.world.Live;
import com.lib.world.World;
import com.mobile.myeye.widget.NewMultiWinLayout;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.data.DataConverter;
import app.player.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * Serial of the simulated recorder: four channels, the first two of them IP cameras, and a
     * SystemFunction config that lets it split channels into one stream.
     */
    static final String DVR = "a1b2c3d4e5f60718";
    /**
     * Serial of the simulated camera that accepts the password cam123 and, in these tests, has
     * PTZ, lights and a fisheye lens.
     */
    static final String DOOR = "f0e1d2c3b4a59687";
    /**
     * Serial of the device whose window ends in state 13, the state the offline test expects.
     */
    static final String SHED = "0a1b2c3d4e5f6071";

    // The app's singletons hold this test's app: the next test starts without them.
    @org.junit.After
    public void tearDown() throws Exception {
        LoginJobsTest.fresh();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before the test as well, so the state doesn't depend on which test class ran
        // before this one.
        LoginJobsTest.fresh();
        Robolectric.buildActivity(WelcomeActivity.class).setup(); // the app starts: its folders are made
        // Dropping the instance makes the getInstance call below create a new manager, so the
        // device list parsed next belongs to this app.
        DeviceManager.instance = null;
        // The local list as the main screen holds it after login, with each device's channel count read.
        for (World.Device d : World.devices.values()) {
            World.DeviceEntry e = new World.DeviceEntry();
            e.sn = d.sn;
            e.name = d.name;
            e.user = d.user;
            // An empty stored password plus the null local password below means no device starts
            // with a known password; tests that need a playing DOOR stream set cam123 first.
            e.password = "";
            e.port = d.port;
            World.localDevices.put(d.sn, e);
            com.lib.FunSDK.DevSetLocalPwd(d.sn, d.user, null); // no password typed on this phone yet
        }
        // Each entry parsed from the world's device-list bytes gets a channel config whose count
        // is its simulated device's channel count, found by turning st_0_Devmac back into the
        // serial string, e.g. four for DVR.
        for (SDBDeviceInfo info : DeviceManager.getInstance().parseDeviceList(World.listBytes())) {
            SDK_ChannelNameConfigAll chs = new SDK_ChannelNameConfigAll();
            chs.nChnCount = World.device(DataConverter.bytesToString(info.st_0_Devmac)).channels.size();
            info.setChannel(chs);
        }
    }

    /**
     * Controller of the screen built last, either by open or by the grid test; each new open
     * replaces it, so rotate and LiveRulesTest only reach the newest screen.
     */
    static org.robolectric.android.controller.ActivityController<MonitorActivity> controller;

    /**
     * Builds MonitorActivity the way the device list starts it: a bundle under "bundle" whose
     * "devIds" list holds one PlayInfo per channel, e.g. open(DVR, 0, 1, 2, 3) asks for four
     * channels of DVR. It runs the full create-to-resume setup and drains the main looper so
     * queued starts and replies run before the activity is returned.
     */
    static MonitorActivity open(String devId, int... channels) {
        ArrayList<PlayInfo> list = new ArrayList<>();
        for (int ch : channels) {
            list.add(new PlayInfo(ch, devId));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("devIds", list);
        intent.putExtra("bundle", bundle);
        controller = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Depth-first search for the first EditText under a view, used to type into the password
     * dialog without knowing its layout; returns null when none is found.
     */
    static EditText edit(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        // The instanceof check sits in the loop condition, so a leaf that isn't a ViewGroup skips
        // the loop and yields null.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /**
     * Runs only the tasks due now on the main looper; work posted with a delay needs idleFor, as
     * the password, record and panel tests use.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the screen the way a user does: logs in with DOOR and DVR, taps position 1 of the
     * device list and builds the activity from the intent the main screen started. Without split
     * support DVR opens four windows, one per channel, each in state 0 with a cached snapshot
     * named serial_channel.jpg. Choosing one window leaves a single player, and a next-group call
     * moves it to channel 1.
     */
    @Test
    public void opensTheWindowGridFromTheDeviceListAndPagesThroughTheChannels() {
        World.devices.get(DVR).configs.remove("SystemFunction"); // no split: one stream a window
        MyEyeMainActivity main = MainScreenJobsTest.login(DOOR, DVR);
        shadowOf(main.devicePage.listView).performItemClick(1);
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MonitorActivity.class, next).setup();
        idle();
        MonitorActivity a = controller.get();
        assertEquals(4, a.players.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(0, a.players[i].getPlayState(0));
            assertEquals(i, a.players[i].getChannel());
            assertTrue(new java.io.File(com.mobile.myeye.MyEyeApplication.imageCacheDir, DVR + "_" + i + ".jpg").isFile());
        }
        a.findViewById(com.mobile.optimus.connect.R.id.btnWndSelect1).performClick();
        idle();
        assertEquals(1, a.players.length);
        assertTrue(a.multiWinLayout.isSingleWnd());
        // The same call the window layout makes on a swipe; with 1, 1 it moves the single window
        // one channel on.
        a.multiWinCallback.onLoadNextGroup(a.players[0], 1, 1);
        idle();
        assertEquals(1, a.players[0].getChannel());
        assertEquals(0, a.players[0].getPlayState(0));
    }

    /**
     * SHED opens straight into state 13, while DOOR, with no known password, fails and shows a
     * password dialog. A wrong password brings a new dialog and still no stream; the right one,
     * cam123, replays the channel to state 0. idleFor gives delayed work after each dialog a
     * second of looper time to run.
     */
    @Test
    public void offlineDeviceAndWrongPasswordShowTheirStatesAndTheRightPasswordReplays() {
        MonitorActivity shed = open(SHED, 0);
        assertEquals(13, shed.players[0].getPlayState(0));
        MonitorActivity door = open(DOOR, 0);
        assertTrue(door.players[0].getPlayState(0) != 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        edit(dialog.getWindow().getDecorView()).setText("cam999"); // mistyped: asked again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(door.players[0].getPlayState(0) != 0);
        // A new dialog object, rather than the old one, is how the rejected password shows it was
        // asked for again.
        assertTrue(dialog != ShadowDialog.getLatestDialog());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        edit(dialog.getWindow().getDecorView()).setText("cam123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, door.players[0].getPlayState(0));
    }

    /**
     * With SystemFunction kept, DVR can split: four channels go into one player marked
     * multiChannel, and its OPMultiChannelSplit config gets SplitWinType 4, matching
     * splitWinCount. Choosing one window rewrites the type to 1. Paging then writes SplitChannel
     * [1] and sets DeviceManager.currentChannel to 1.
     */
    @Test
    public void splitsTheChannelsIntoOneStreamWhereTheDeviceCan() {
        MonitorActivity a = open(DVR, 0, 1, 2, 3);
        assertTrue(a.multiChannel);
        assertEquals(1, a.players.length);
        assertEquals(0, a.players[0].getPlayState(0));
        com.alibaba.fastjson.JSONObject split = (com.alibaba.fastjson.JSONObject) World.config(DVR, "OPMultiChannelSplit", -1);
        assertEquals(4, split.getIntValue("SplitWinType"));
        assertEquals(4, a.splitWinCount);
        a.findViewById(com.mobile.optimus.connect.R.id.btnWndSelect1).performClick();
        idle();
        split = (com.alibaba.fastjson.JSONObject) World.config(DVR, "OPMultiChannelSplit", -1);
        assertEquals(1, split.getIntValue("SplitWinType"));
        assertEquals(1, a.splitWinCount);
        a.multiWinCallback.onLoadNextGroup(a.players[0], 1, 1); // a swipe: the device shows the next channel
        idle();
        split = (com.alibaba.fastjson.JSONObject) World.config(DVR, "OPMultiChannelSplit", -1);
        assertEquals("[1]", split.getJSONArray("SplitChannel").toJSONString());
        assertEquals(1, DeviceManager.getInstance().currentChannel);
    }

    /**
     * For DOOR the HD/SD button flips the stream type between 0 and 1, e.g. 0 becomes 1, in both
     * the player and the Live stream found by its play handle. For the split DVR in one window the
     * button instead rewrites AVEnc.MultiChannelEncode: the first press gives 720P with a bitrate
     * above 768. With the device offline, a second press fails, and both the world config and the
     * screen's encodeConfig stay at 720P.
     */
    @Test
    public void switchesHdAndSdForOneDeviceAndForTheSplitStreamRollingBackAFailure() {
        MonitorActivity door = open(DOOR, 0);
        // The password is stored after the screen opened, so restartPlayback makes the window
        // start again with it.
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        door.players[0].restartPlayback();
        idle();
        int before = door.players[0].getStreamType(0);
        door.findViewById(R.id.fl_hd_sd).performClick();
        idle();
        assertEquals(1 - before, door.players[0].getStreamType(0));
        assertEquals(1 - before, streamOf(door.players[0]).streamType);

        MonitorActivity dvr = open(DVR, 0, 1, 2, 3);
        dvr.findViewById(R.id.btnWndSelect1).performClick();
        idle();
        dvr.findViewById(R.id.fl_hd_sd).performClick();
        idle();
        assertEquals("720P", video().getString("Resolution"));
        assertTrue(video().getIntValue("BitRate") > 768); // the default rate of the larger picture
        // Taking the device offline makes the next encode write fail, which is what drives the
        // rollback.
        World.devices.get(DVR).online = false;
        dvr.findViewById(R.id.fl_hd_sd).performClick();
        idle();
        assertEquals("720P", video().getString("Resolution"));
        assertEquals("720P", dvr.encodeConfig.getVidoe().getResolution()); // rolled back from D1
    }

    /**
     * Reads the Video object of DVR's AVEnc.MultiChannelEncode config from the world, using
     * channel -1 as the other split lookups do.
     */
    static com.alibaba.fastjson.JSONObject video() {
        return ((com.alibaba.fastjson.JSONObject) World.config(DVR, "AVEnc.MultiChannelEncode", -1)).getJSONObject("Video");
    }

    /**
     * Finds the simulated Live stream a player opened, keyed by its play handle, so stream type
     * and volume can be checked on the device side.
     */
    static Live.Stream streamOf(app.display.BasePlayPresenter<?> p) {
        return Live.streams.get(p.getPlayHandle());
    }

    /**
     * Capture saves one file into mediaDir and shows a toast starting with Catch_image_success. A
     * second record press right away is refused with Record_Time_Too_Short and recording goes on.
     * After five seconds of looper time the press stops it, shows a Record_success toast and
     * leaves one .mp4 in recordDir. Sound switches the stream volume between 100 and 0.
     */
    @Test
    public void snapshotRecordAndSoundOfTheSelectedWindow() {
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        MonitorActivity a = open(DOOR, 0);
        a.findViewById(R.id.fl_capture).performClick();
        assertEquals(1, new java.io.File(com.mobile.myeye.MyEyeApplication.mediaDir).list().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Catch_image_success"));

        a.findViewById(R.id.fl_record).performClick();
        assertTrue(a.players[0].isRecording(0));
        a.findViewById(R.id.fl_record).performClick();
        assertEquals("Record_Time_Too_Short", ShadowToast.getTextOfLatestToast());
        assertTrue(a.players[0].isRecording(0));
        // Advancing the looper clock five seconds gets past the minimum record length that the
        // second press ran into.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        a.findViewById(R.id.fl_record).performClick();
        assertFalse(a.players[0].isRecording(0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Record_success"));
        String[] records = new java.io.File(com.mobile.myeye.MyEyeApplication.recordDir).list();
        assertEquals(1, records.length);
        assertTrue(records[0].endsWith(".mp4"));

        a.findViewById(R.id.fl_sound).performClick();
        assertEquals(100, streamOf(a.players[0]).volume);
        assertTrue(a.players[0].isSoundEnabled());
        a.findViewById(R.id.fl_sound).performClick();
        assertEquals(0, streamOf(a.players[0]).volume);
    }

    /**
     * Sends a single touch event with the given action at point (1, 1); the talk and PTZ buttons
     * react to press and release, not to a click.
     */
    static void touch(android.view.View v, int action) {
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * Returns an open simulated talk, or null when there is none; these tests keep at most one
     * open, so it is the current one.
     */
    static Live.Talk talk() {
        return Live.talks.isEmpty() ? null : Live.talks.values().iterator().next();
    }

    /**
     * The playback channel picker runs first, so DVR's channels are fetched and its first two are
     * known as IP cameras before the live screen opens. The first press only requests RECORD_AUDIO
     * and starts no talk. After the grant, a press talks to the recorder at channel -1, IPC mode
     * talks to the selected window's channel 0, and broadcast goes to DVR at -1. Each close
     * removes the talk.
     */
    @Test
    public void talksToTheDeviceAnIpcOrAllOfThemAfterAskingForTheMicrophone() {
        Live.talks.clear();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null); // forgets the last test's screen
        // the playback channel picker lists the recorder, whose first two channels are IP cameras
        DeviceManager.getInstance().currentDevId = DVR;
        SDBDeviceInfo dvr = DeviceManager.getInstance().findDeviceByMac(DVR);
        dvr.isOnline = true; // as the main screen's state query left it
        dvr.setChannel(null); // its channels not asked yet
        RemotePlayActivity play = Robolectric.buildActivity(RemotePlayActivity.class).setup().get();
        idle();
        play.findViewById(R.id.btn_device_list).performClick();
        idle();
        ChannelPickerJobsTest.tapGroup(play.deviceListDialog, 0);
        // Without SystemFunction the live screen opens four separate windows, so window 0 is a
        // plain channel-0 player.
        World.devices.get(DVR).configs.remove("SystemFunction");
        MonitorActivity a = open(DVR, 0, 1, 2, 3);
        android.view.View button = a.findViewById(R.id.talk_back_btn);
        a.findViewById(R.id.intercom).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.rl_intercom_type).getVisibility());
        a.findViewById(R.id.tv_dev_intercom).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.talk_back_layout).getVisibility());
        touch(button, android.view.MotionEvent.ACTION_DOWN);
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, talk());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        touch(button, android.view.MotionEvent.ACTION_DOWN);
        assertEquals(-1, talk().channel); // the recorder itself
        touch(button, android.view.MotionEvent.ACTION_UP);
        // After release and a second of looper time, the talk stays open until the close button,
        // and the window's sound is on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, Live.talks.size());
        assertTrue(a.players[0].isSoundEnabled());
        a.findViewById(R.id.talk_back_close).performClick();
        assertTrue(Live.talks.isEmpty());

        a.findViewById(R.id.intercom).performClick();
        a.findViewById(R.id.tv_ipc_intercom).performClick();
        touch(button, android.view.MotionEvent.ACTION_DOWN);
        assertEquals(0, talk().channel); // the selected window's camera
        touch(button, android.view.MotionEvent.ACTION_UP);
        a.findViewById(R.id.talk_back_close).performClick();
        assertTrue(Live.talks.isEmpty());
        a.findViewById(R.id.intercom).performClick();
        a.findViewById(R.id.tv_broadcast).performClick();
        touch(button, android.view.MotionEvent.ACTION_DOWN);
        assertEquals(-1, talk().channel);
        assertEquals(DVR, talk().sn);
        touch(button, android.view.MotionEvent.ACTION_UP);
        a.findViewById(R.id.talk_back_close).performClick();
        assertTrue(Live.talks.isEmpty());
    }

    /**
     * Presses the positive button of the newest dialog, drains the looper and returns that dialog
     * so a caller can compare it with the next one.
     */
    static AlertDialog ok() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    /**
     * Holding ptz_left records a move of 2 under serial.channel in Live.moving, and release
     * removes it. The preset dialog lists two entries and OK adds a third to PTZ.Preset. The tour
     * dialog lists the three presets; after item 2 is clicked, OK saves Presets [0,2], keeping
     * item 0 as well. The get-tour list then shows two entries; OK sets Running and stop clears
     * it.
     */
    @Test
    public void ptzMovesWhileHeldAndPresetsAndToursAreKeptOnTheDevice() {
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        MonitorActivity a = open(DOOR, 0);
        a.findViewById(R.id.ptz).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.ptz_layout).getVisibility());
        touch(a.findViewById(R.id.ptz_left), android.view.MotionEvent.ACTION_DOWN);
        assertEquals(Integer.valueOf(2), Live.moving.get(DOOR + ".0"));
        touch(a.findViewById(R.id.ptz_left), android.view.MotionEvent.ACTION_UP);
        assertFalse(Live.moving.containsKey(DOOR + ".0"));

        a.findViewById(R.id.preset).performClick();
        a.findViewById(R.id.tv_set_preset).performClick();
        idle();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ok(); // adds a preset
        assertEquals(3, ((com.alibaba.fastjson.JSONArray) World.config(DOOR, "PTZ.Preset", 0)).size());
        a.findViewById(R.id.tv_set_tour).performClick();
        idle();
        AlertDialog tour = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, tour.getListView().getCount());
        shadowOf(tour).clickOnItem(2);
        ok();
        com.alibaba.fastjson.JSONObject saved = (com.alibaba.fastjson.JSONObject) World.config(DOOR, "PTZ.Tour", 0);
        assertEquals("[0,2]", saved.getJSONArray("Presets").toJSONString());
        a.findViewById(R.id.tv_get_tour).performClick();
        idle();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        ok(); // starts the tour
        assertTrue(((com.alibaba.fastjson.JSONObject) World.config(DOOR, "PTZ.Tour", 0)).getBooleanValue("Running"));
        a.findViewById(R.id.tv_stop_tour).performClick();
        idle();
        assertFalse(((com.alibaba.fastjson.JSONObject) World.config(DOOR, "PTZ.Tour", 0)).getBooleanValue("Running"));
    }

    /**
     * In full screen the reversal button shows. One press writes PictureFlip and PictureMirror 1
     * into channel 0's Camera.Param and switches the button to its highlighted drawable. Pressing
     * full_wnd_btn again reads the setting back into imageConfig, and a further press writes
     * PictureFlip 0.
     */
    @Test
    public void flipsAndMirrorsThePictureInFullScreen() {
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        MonitorActivity a = open(DOOR, 0);
        a.findViewById(R.id.full_wnd_btn).performClick();
        idle();
        android.view.View flip = a.findViewById(R.id.fl_reversal);
        assertEquals(android.view.View.VISIBLE, flip.getVisibility());
        flip.performClick();
        idle();
        com.alibaba.fastjson.JSONObject param = (com.alibaba.fastjson.JSONObject) World.config(DOOR, "Camera.Param", 0);
        assertEquals(1, param.getIntValue("PictureFlip"));
        assertEquals(1, param.getIntValue("PictureMirror"));
        assertEquals(R.drawable.btn_tool_reversal_highlighted, shadowOf(((android.widget.ImageButton) flip).getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.full_wnd_btn).performClick(); // read back
        idle();
        assertEquals(1, a.imageConfig.getPictureFlip());
        flip.performClick();
        idle();
        assertEquals(0, ((com.alibaba.fastjson.JSONObject) World.config(DOOR, "Camera.Param", 0)).getIntValue("PictureFlip"));
    }

    /**
     * Clicks the first touchable TextView under root whose text matches exactly, then drains the
     * looper; fails with an AssertionError naming the text when no such view exists.
     */
    static void clickText(android.view.View root, String text) {
        for (android.view.View v : root.getTouchables()) {
            if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Open writes Mode Open into Light.WhiteLight. Timing opens the number picker at the device's
     * hour 18, and picking 20 and 5 saves Mode Timing with StartHour 20 and EndHour 5. Once the
     * camera reports SupportDoubleLightBulb, a new screen's control view is a DoubleLightListener,
     * and Close writes Mode Close into Light.DoubleLight.
     */
    @Test
    public void whiteLightPanelSavesItsChoicesAndTheTimePickedAndReadsThemBack() {
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        MonitorActivity a = open(DOOR, 0);
        android.widget.CheckBox light = a.findViewById(R.id.light_switch);
        assertEquals(android.view.View.VISIBLE, light.getVisibility());
        light.setPressed(true);
        light.performClick();
        idle();
        android.view.ViewGroup panel = a.findViewById(R.id.extend_view_content);
        assertEquals(android.view.View.VISIBLE, panel.getVisibility());
        clickText(panel, "Open");
        assertEquals("Open", ((com.alibaba.fastjson.JSONObject) World.config(DOOR, "Light.WhiteLight", 0)).getString("Mode"));
        clickText(panel, "Timing");
        com.mobile.myeye.dialog.NumberPickDialog picker = a.numberPicker;
        assertTrue(picker.isAdded());
        assertEquals(18, picker.numberPickerHour.getValue()); // the device's span
        picker.numberPickerHour.setValue(20);
        picker.numberPickerMin.setValue(5);
        picker.rootView.findViewById(R.id.tv_sure).performClick();
        idle();
        com.alibaba.fastjson.JSONObject saved = (com.alibaba.fastjson.JSONObject) World.config(DOOR, "Light.WhiteLight", 0);
        assertEquals("Timing", saved.getString("Mode"));
        assertEquals(20, saved.getIntValue("StartHour"));
        assertEquals(5, saved.getIntValue("EndHour"));

        // a camera with two lights gets their panel
        ((com.alibaba.fastjson.JSONObject) World.config(DOOR, "NetUse.DigitalLightAbility", 0)).put("SupportDoubleLightBulb", true);
        a = open(DOOR, 0);
        assertTrue(a.players[0].getPlayControlView() instanceof lib.myeye.core.light.DoubleLightListener);
        light = a.findViewById(R.id.light_switch);
        light.setPressed(true);
        light.performClick();
        idle();
        clickText(a.findViewById(R.id.extend_view_content), "Close");
        assertEquals("Close", ((com.alibaba.fastjson.JSONObject) World.config(DOOR, "Light.DoubleLight", 0)).getString("Mode"));
    }

    /**
     * Switches Robolectric's resource qualifiers, e.g. "land" or "port", and hands the resulting
     * configuration to the last built screen as a rotation would, then drains the looper.
     */
    static void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
    }

    /**
     * Full screen requests landscape, and after the rotation the title is gone and the float_fucs
     * side panel shows. Each tap on the video, given a second of looper time, toggles the panel
     * between INVISIBLE and VISIBLE. Back plus a turn to portrait leaves full screen, shows the
     * title and sets the panel to GONE.
     */
    @Test
    public void fullScreenInLandscapeWithPanelsThatSlideAwayOnATap() {
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        MonitorActivity a = open(DOOR, 0);
        a.findViewById(R.id.full_wnd_btn).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate("land");
        assertTrue(a.isFullScreen);
        assertEquals(android.view.View.GONE, a.findViewById(R.id.title).getVisibility());
        android.view.View side = a.findViewById(R.id.float_fucs);
        assertEquals(android.view.View.VISIBLE, side.getVisibility());
        a.onWindowClick(a.multiWinLayout, null); // a tap on the video
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(android.view.View.INVISIBLE, side.getVisibility());
        a.onWindowClick(a.multiWinLayout, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(android.view.View.VISIBLE, side.getVisibility());
        a.findViewById(R.id.img_back).performClick();
        rotate("port");
        assertFalse(a.isFullScreen);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.title).getVisibility());
        assertEquals(android.view.View.GONE, side.getVisibility());
    }

    /**
     * Opening DVR shows a MessageDialog titled TR_Dev_Pwd_Edit_Error, whose OK starts
     * DevModifyPwd; after that, shouldShowPwdHint is false. On a reopened screen the playback and
     * menu buttons pass the selected window's device and channel through DeviceManager, e.g.
     * window 2 gives channel 2 to RemotePlayActivity and window 1 gives channel 1 to
     * DevSettingActivity.
     */
    @Test
    public void defaultPasswordPromptLeadsToChangingItAndLinksCarryTheWindowsDeviceAndChannel() {
        World.devices.get(DVR).configs.remove("SystemFunction");
        MonitorActivity a = open(DVR, 0, 1, 2, 3);
        lib.widget.dialog.simple.MessageDialog prompt = (lib.widget.dialog.simple.MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("TR_Dev_Pwd_Edit_Error", prompt.titleView.getText().toString());
        prompt.okButton.performClick();
        assertEquals(com.mobile.myeye.setting.DevModifyPwd.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.shouldShowPwdHint()); // asked once for this user

        a = open(DVR, 0, 1, 2, 3);
        a.multiWinLayout.selectWindow(2);
        a.findViewById(R.id.playback).performClick();
        assertEquals(RemotePlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DVR, DeviceManager.getInstance().currentDevId);
        assertEquals(2, DeviceManager.getInstance().currentChannel);
        a.multiWinLayout.selectWindow(1);
        a.findViewById(R.id.btn_menu).performClick();
        assertEquals(com.mobile.myeye.setting.DevSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DeviceManager.getInstance().currentChannel);
    }

    /**
     * DOOR's stream reports a fisheye lens: the player says so, and the SystemInfo result is
     * stored as 2 under serial + is_no_correct in preferences. A touch shows the fisheye menu,
     * whose panoramic choice sets MODE_PANORAMIC and hides that button. With the params cache
     * initialized on the app's storage path, a new DOOR screen shows the menu at once, while DVR's
     * stays GONE.
     */
    @Test
    public void fisheyeMenuForACameraWhoseStreamReportsItsLens() {
        com.lib.FunSDK.DevSetLocalPwd(DOOR, "admin", "cam123");
        MonitorActivity a = open(DOOR, 0);
        assertTrue(a.players[0].isFishEyeVideo(0));
        assertEquals(2, app.player.util.PreferenceUtils.getInstance(a).getInt(DOOR + "is_no_correct", 0)); // SystemInfo read once
        a.onWindowTouch(a.multiWinLayout, null); // a tap on the video
        com.mobile.myeye.widget.SwitchFishEyeView menu = a.fishEyeView;
        assertEquals(android.view.View.VISIBLE, menu.getVisibility());
        menu.menuButton.performClick();
        assertEquals(android.view.View.VISIBLE, menu.panoramicButton.getVisibility());
        menu.panoramicButton.performClick();
        assertEquals(com.mobile.myeye.widget.SwitchFishEyeView.MODE_PANORAMIC, menu.mode);
        assertEquals(android.view.View.GONE, menu.panoramicButton.getVisibility());

        // the next start knows the lens at once; a camera without one shows no menu
        com.mobile.myeye.MyEyeApplication myApp = (com.mobile.myeye.MyEyeApplication) RuntimeEnvironment.getApplication();
        com.mobile.myeye.data.fisheye.FishEyeParamsCache.getInstance().init(
                app.path.PathManager.getInstance(myApp).getStoragePath(myApp), myApp.getVersionName());
        assertEquals(android.view.View.VISIBLE, open(DOOR, 0).fishEyeView.getVisibility());
        assertEquals(android.view.View.GONE, open(DVR, 0).fishEyeView.getVisibility());
    }
}
