/*
 * Tests the device settings menu. The menu opens from the live view, its rows follow the abilities
 * the simulated device reports, and each row starts its screen. The playback row is followed
 * through to the date dialog and a playing file. The class also holds the shared `DVR` and `IPC`
 * serials and the `open` and `idle` helpers used by the other setting tests. `open` resets every
 * shared singleton, so each test or phase that calls it starts clean.
 */
package com.mobile.myeye.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.entity.PlayInfo;
import com.lib.world.Records;
import com.lib.world.World;
import com.mobile.myeye.activity.MonitorActivity;
import com.mobile.myeye.playback.PlaybackJobsTest;
import com.mobile.myeye.activity.NetWorkConfigActivity;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.setting.faceentry.FaceEntryListActivity;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.myeye.setting.humandetect.view.HumanDetectActivity;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import android.app.Activity;

import com.mobile.myeye.service.PushService;

import app.common.main.dialog.SnapshotDialog;
import app.player.DeviceManager;
import app.ui.dialog.LoadingDialog;
import app.status.StatusChecker;

@RunWith(RobolectricTestRunner.class)
public class DevSettingJobsTest {
    /**
     * Serial of the simulated recorder; `open` passes it an empty password.
     */
    static final String DVR = "a1b2c3d4e5f60718";
    /**
     * Serial of the simulated camera; the tests open it with password "cam123".
     */
    static final String IPC = "f0e1d2c3b4a59687";

    /** The device live view shows, as MonitorActivity leaves it before opening the settings. */
    static void open(String sn, String pwd, int channel) {
        // Resets the simulated devices first, so configs and the online state changed by an
        // earlier test do not carry over.
        World.reset();
        StatusChecker.getInstance().setStatus(0); // the app was started from its launcher
        LoadingDialog.show((Activity) null); // no dialog left over another test's screen
        DeviceManager.getInstance().deviceList.clear();
        DeviceManager.getInstance().getPushDevices().clear();
        PushService.iLoginHandle = -1; // push service not running
        // Stores the login password under the user "admin", which the screens use when they
        // connect.
        FunSDK.DevSetLocalPwd(sn, "admin", pwd);
        DeviceManager.getInstance().currentDevId = sn;
        // The current device and channel are what screens built without extras read.
        DeviceManager.getInstance().currentChannel = channel;
    }

    static void idle() {
        // Runs every task queued on the paused main looper; device replies are delivered through
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the target class of each menu row, in row order, so that row positions can be found
     * with `indexOf`.
     */
    private List<Object> rows(DevSettingActivity a) {
        List<Object> classes = new ArrayList<>();
        for (Map<String, Object> row : a.moreItems) {
            classes.add(row.get("Class"));
        }
        return classes;
    }

    @Test
    public void menuRowsFollowTheDevicesAbilitiesAndOpenTheirScreens() {
        open(IPC, "cam123", 0);
        // Clears the current device, so the menu click must set it from the live view's own device
        // list.
        DeviceManager.getInstance().currentDevId = null;
        // live view of the front door, its menu button
        ArrayList<PlayInfo> play = new ArrayList<>();
        // Builds one live-view entry on channel 0 for the camera.
        play.add(new PlayInfo(0, IPC));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("devIds", play);
        MonitorActivity live = Robolectric.buildActivity(MonitorActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idle();
        live.findViewById(R.id.btn_menu).performClick();
        Intent menu = shadowOf(live).getNextStartedActivity();
        assertEquals(DevSettingActivity.class.getName(), menu.getComponent().getClassName());
        // Pressing the menu button makes the live view's device the current one.
        assertEquals(IPC, DeviceManager.getInstance().currentDevId);
        DevSettingActivity a = Robolectric.buildActivity(DevSettingActivity.class, menu).setup().get();
        idle();
        List<Object> rows = rows(a);
        assertTrue(rows.contains(DevImageSettingActivity.class));
        assertTrue(rows.contains(HumanDetectActivity.class));
        assertTrue(rows.contains(NetWorkConfigActivity.class));
        assertTrue(rows.contains(FaceEntryListActivity.class));
        assertTrue(rows.contains(DevAudioVolumeSettingActivity.class));
        ListView list = a.findViewById(R.id.DevSet_List);
        int human = rows.indexOf(HumanDetectActivity.class);
        // The row position is also passed as the item id.
        list.performItemClick(null, human, human);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HumanDetectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IPC, next.getStringExtra("devSn"));
        // The started screen gets the device serial and channel 0 as extras.
        assertEquals(0, next.getIntExtra("channel", -1));
        // the face channel's playback row opens the single-channel playback on today's files
        int replay = rows.indexOf(PlayBackActivity.class);
        // The camera's playback row opens the single-channel `PlayBackActivity`, not
        // `RemotePlayActivity`.
        assertFalse(rows.contains(RemotePlayActivity.class));
        list.performItemClick(null, replay, replay);
        PlayBackActivity playback = Robolectric.buildActivity(PlayBackActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        Calendar today = Calendar.getInstance();
        // `Calendar.MONTH` counts from 0, so 1 is added for `Records.files`.
        assertEquals(Records.files(IPC, 0, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)).size(), playback.fileFragment.getModel().fileList.size());
        // the title bar's icon and the strip's label open the date dialog; a picked day's files play
        ((ViewGroup) playback.titleBar).getChildAt(2).performClick();
        SnapshotDialog dates = (SnapshotDialog) ShadowDialog.getLatestDialog();
        assertTrue(dates.isShowing());
        dates.dismiss();
        playback.findViewById(R.id.tv_tip).performClick();
        dates = (SnapshotDialog) ShadowDialog.getLatestDialog();
        assertTrue(dates.isShowing());
        Calendar day = PlaybackJobsTest.day(IPC, 0, true);
        // `updateDate` takes the 0-based month directly from `Calendar`.
        dates.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((ViewGroup) dates.datePicker.getParent()).getChildAt(1).performClick();
        // The second child beside the picker confirms the picked day; `idle` then lets the search
        // and playback start.
        idle();
        assertEquals(Records.files(IPC, 0, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)), playback.fileFragment.getModel().fileList);
        // The player's search start time must carry the picked day.
        assertEquals(day.get(Calendar.DAY_OF_MONTH), playback.player.findInfo.st_2_startTime.st_2_dwDay);
        // A non-negative position means the simulated records report the handle as playing.
        assertTrue(Records.playingAt(playback.player.getPlayHandle()) >= 0);

        // The DVR reports none of these abilities.
        open(DVR, "", 2);
        // Built with no extras, the menu uses the DVR and channel 2 set as current by `open`.
        a = Robolectric.buildActivity(DevSettingActivity.class, new Intent()).setup().get();
        idle();
        rows = rows(a);
        assertTrue(rows.contains(DevImageSettingActivity.class));
        assertFalse(rows.contains(HumanDetectActivity.class));
    }
}
