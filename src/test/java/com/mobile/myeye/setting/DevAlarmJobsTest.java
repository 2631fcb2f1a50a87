/*
 * Robolectric tests of the device alarm settings screen, the human detection screen, and the
 * WeChat alarm and phone push switches, run against the fake SDK world. Each test logs in to a
 * device and channel with open and starts the activity with start. It then flips views, saves with
 * save, and reads the stored config back with cfg, often reopening the screen to check what it
 * shows. The WeChat test also changes DeviceManager settings, World.current and PushService's
 * static lists, and restores the settings and the current account in a finally block.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevMediaJobsTest.cfg;
import static com.mobile.myeye.setting.DevMediaJobsTest.save;
import static com.mobile.myeye.setting.DevMediaJobsTest.start;
import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.IPC;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.lib.bean.DigitalHumanAbility;
import com.lib.entity.PushDeviceInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.world.World;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.setting.humandetect.view.HumanDetectActivity;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Vector;

import app.core.PasswordManager;
import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class DevAlarmJobsTest {

    /**
     * getViewValue reports 1 for a switch that is on.
     */
    private static boolean checked(DevAlarmSettingActivity a, int id) {
        return a.getViewValue(id) == 1;
    }

    private static boolean shown(DevAlarmSettingActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void alarmSwitchesSensitivityVoiceAndFaceDetectionAreSavedAndReadBack() {
        open(IPC, "cam123", 0);
        // Camera IPC on channel 0, after logging in with its password.
        DevAlarmSettingActivity a = start(DevAlarmSettingActivity.class, IPC, 0);
        assertTrue(checked(a, R.id.motion_st_0_bEnable));
        assertEquals(3, a.getViewValue(R.id.motion_alarm_grade)); // level 4 shows as middle
        assertFalse(checked(a, R.id.blind_st_0_bEnable));
        assertTrue(shown(a, R.id.ll_wireless_module_alarm_layout));
        assertFalse(shown(a, R.id.ll_dev_alarm_main_human)); // no HumanDetectionDVR on this camera
        assertTrue(shown(a, R.id.rl_ipc_alarm_voice_enable));
        assertTrue(shown(a, R.id.ll_face_detection));
        // The voice-type spinner offers this camera three choices.
        assertEquals(3, ((Spinner) a.findViewById(R.id.sp_ipc_alarm_voice_type)).getCount());

        a.findViewById(R.id.blind_st_0_bEnable).performClick();
        a.findViewById(R.id.loss_st_0_bEnable).performClick();
        a.findViewById(R.id.wireless_module_st_0_bEnable).performClick();
        // Each click toggles a switch from the state it was read in. As the checks below show,
        // blind detection goes on, loss detection and the wireless alarm go off, and the wireless
        // image switch sets the snapshot mask.
        a.findViewById(R.id.wireless_module_image_bEnable).performClick();
        ((Spinner) a.findViewById(R.id.motion_alarm_grade)).setSelection(0);
        a.findViewById(R.id.iv_ipc_alarm_voice_enable).performClick();
        assertTrue(shown(a, R.id.rl_ipc_alarm_voice_type));
        ((Spinner) a.findViewById(R.id.sp_ipc_alarm_voice_type)).setSelection(2);
        a.findViewById(R.id.iv_face_detection_enable).performClick();
        // Everything checked below is read from the fake device's stored config, not from the
        // screen.
        save(a, R.id.iv_dev_video_setting_save_btn);

        assertTrue(cfg(IPC, "Detect.BlindDetect", 0).getBooleanValue("Enable"));
        assertFalse(cfg(IPC, "Detect.LossDetect", 0).getBooleanValue("Enable"));
        // The sensitivity spinner's position and the stored level differ: selection 0 is stored as
        // Level 6, and the reopened screen reports 6.
        assertEquals(6, cfg(IPC, "Detect.MotionDetect", 0).getIntValue("Level"));
        assertEquals(2, cfg(IPC, "Detect.MotionDetect", 0).getIntValue("VoiceType"));
        // the channel's snapshot follows the wireless image switch
        assertEquals("0x00000001", cfg(IPC, "Consumer.ConsSensorAlarm", 0).getString("SnapShotMask"));
        // Reopening reads every value from the device again, which shows the values were saved
        // rather than left on the old screen.
        a = start(DevAlarmSettingActivity.class, IPC, 0);
        assertTrue(checked(a, R.id.blind_st_0_bEnable));
        assertFalse(checked(a, R.id.loss_st_0_bEnable));
        assertFalse(checked(a, R.id.wireless_module_st_0_bEnable));
        assertEquals(6, a.getViewValue(R.id.motion_alarm_grade));
        assertTrue(checked(a, R.id.iv_ipc_alarm_voice_enable));
        assertEquals(2, a.getViewValue(R.id.sp_ipc_alarm_voice_type));
        assertTrue(checked(a, R.id.iv_face_detection_enable));
    }

    @Test
    public void recorderShowsHumanDetectionAndOpensTheAlarmLinkage() {
        // The recorder logs in with no password, and channel 1 is the channel that offers human
        // detection.
        open(DVR, "", 1);
        DevAlarmSettingActivity a = start(DevAlarmSettingActivity.class, DVR, 1);
        assertTrue(shown(a, R.id.ll_dev_alarm_main_human));
        assertTrue(shown(a, R.id.rl_humanDection));
        assertFalse(checked(a, R.id.iv_humanDection));
        a.findViewById(R.id.iv_humanDection).performClick();
        a.findViewById(R.id.human_st_0_bEnable).performClick();
        a.findViewById(R.id.rl_ipc_alarm).performClick();
        // The alarm linkage row opens IPCAlarmActivity for the same channel and passes it the
        // parsed human-detection ability.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(IPCAlarmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("devChn", -1));
        assertTrue(((DigitalHumanAbility) next.getSerializableExtra("data")).isSupportAlarmLinkLight());
        save(a, R.id.iv_dev_video_setting_save_btn);
        // The save runs through the looper before the config can be read.
        idle();
        assertTrue(cfg(DVR, "Detect.HumanDetection", 1).getBooleanValue("Enable"));
        // Only the opened channel is written; channel 0 keeps detection off.
        assertFalse(cfg(DVR, "Detect.HumanDetection", 0).getBooleanValue("Enable"));
        assertTrue(cfg(DVR, "Detect.HumanDetectionDVR", 1).getBooleanValue("Enable"));
        // Channel 2 offers no human detection.
        open(DVR, "", 2);
        assertFalse(shown(start(DevAlarmSettingActivity.class, DVR, 2), R.id.rl_humanDection));
    }

    @Test
    public void humanDetectionScreenSwitchesTheChannelsDetection() {
        open(IPC, "cam123", 0);
        HumanDetectActivity a = start(HumanDetectActivity.class, IPC, 0);
        // The switch starts enabled and off, and a click saves at once, with no save button.
        assertTrue(a.enableSwitch.isEnabled() && !a.enableSwitch.isChecked());
        a.enableSwitch.performClick();
        idle();
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertTrue(cfg(IPC, "Detect.HumanDetection", 0).getBooleanValue("Enable"));
        assertTrue(start(HumanDetectActivity.class, IPC, 0).enableSwitch.isChecked());
    }

    @Test
    @Config(qualifiers = "zh")
    public void weChatAlarmAndPhonePushFollowTheSwitches() {
        open(IPC, "cam123", 0);
        // A fresh account becomes the current one; its name is what the later bind and login calls
        // use.
        World.Account account = new World.Account();
        account.name = "wx-user";
        World.accounts.put(account.name, account);
        World.current = account;
        // The first pass runs with settings mode 4 and auto-login on; the mode is changed to 1
        // later for the account login.
        DeviceManager.getInstance().getSettings().setMode(4);
        DeviceManager.getInstance().getSettings().setAutoLogin(true);
        SDBDeviceInfo info = new SDBDeviceInfo();
        DataConverter.setValue(info.st_0_Devmac, IPC);
        DataConverter.setValue(info.st_4_loginName, "admin");
        DataConverter.setValue(info.st_5_loginPsw, "cam123"); // the alarm server links with the device's password
        // The push list holds only this device and starts with it unlinked, so the push switch
        // must move it.
        PushDeviceInfo push = new PushDeviceInfo(IPC, info);
        DeviceManager.getInstance().getPushDevices().clear();
        DeviceManager.getInstance().getPushDevices().add(push);
        PushService.linkedDevices = new Vector<>();
        PushService.unlinkedDevices = new Vector<>();
        PushService.unlinkedDevices.add(push);

        try {
            // First pass: WeChat alarm and phone push are switched on, saved, and push is switched
            // back off.
            weChatAndPush(push);
            // bound to WeChat, then logged in by name and password: the row and its switch stay
            account.password = "pw1234";
            // The calls follow the order an account login makes them: device list by open id,
            // bind, network start to the account server, then device list by name and password.
            FunSDK.SysGetDevListEx(0, "wx-open-id", "wx", 0, 0); // not bound yet
            FunSDK.SysBindingAccount(0, account.name, account.password, 0);
            FunSDK.SysInitNet("", 0); // the account server, as an account login starts it
            FunSDK.SysGetDevList(0, account.name, account.password, 0);
            DeviceManager.getInstance().getSettings().setMode(1);
            Context context = RuntimeEnvironment.getApplication();
            // Stores the user name and password that the app reads when the alarm screen is built
            // again.
            PreferenceUtils.getInstance(context).putString("user_username", account.name);
            PasswordManager.getInstance(context).saveAccountPassword(context, account.password);
            DevAlarmSettingActivity a = start(DevAlarmSettingActivity.class, IPC, 0);
            assertTrue(shown(a, R.id.rl_dev_alarm_video_wx_alarm));
            // The WeChat switch saved in the first pass still reads on after the account login.
            assertTrue(checked(a, R.id.wx_st_0_bEnable));
        } finally {
            // Restores the shared settings and clears the current account, which every later test
            // in the process would otherwise see.
            DeviceManager.getInstance().getSettings().setMode(0);
            DeviceManager.getInstance().getSettings().setAutoLogin(false);
            World.current = null;
        }
    }

    private void weChatAndPush(PushDeviceInfo push) {
        DevAlarmSettingActivity a = start(DevAlarmSettingActivity.class, IPC, 0);
        assertTrue(shown(a, R.id.rl_dev_alarm_video_wx_alarm));
        assertFalse(checked(a, R.id.wx_st_0_bEnable));
        a.findViewById(R.id.wx_st_0_bEnable).performClick();
        // Turning WeChat alarms on shows a tip, which must be dismissed before the next switch.
        assertTrue(shown(a, R.id.rl_wechat_tip));
        a.findViewById(R.id.iv_i_known).performClick();
        // push on: the link moves the device to the linked list
        a.findViewById(R.id.phone_push_enable).performClick();
        // The link runs through the looper, so the device moves lists only after idling.
        idle();
        assertTrue(PushService.linkedDevices.contains(push));
        assertFalse(PushService.unlinkedDevices.contains(push));
        save(a, R.id.iv_dev_video_setting_save_btn);
        a = start(DevAlarmSettingActivity.class, IPC, 0);
        assertTrue(checked(a, R.id.wx_st_0_bEnable));
        // Both the WeChat and push states survive reopening the screen.
        assertTrue(((CompoundButton) a.findViewById(R.id.phone_push_enable)).isChecked());
        a.findViewById(R.id.phone_push_enable).performClick();
        idle();
        // Switching push off moves the device back to unlinkedDevices, the state the test started
        // from.
        assertTrue(PushService.unlinkedDevices.contains(push));
        assertFalse(PushService.linkedDevices.contains(push));
    }
}
