/*
 * Robolectric tests of the push-alarm page and PushService, run against the fake SDK world. Each
 * test resets that world to two devices, opens the main screen and runs the PushService it started
 * by hand, then drives the push list, update broadcasts and raised alarms. Toggling a row's switch
 * writes the "device_push_<serial>" preference and moves the device between PushService's static
 * linkedDevices and unlinkedDevices lists. The tests expect a notification for linked devices and
 * none for the others. The helpers share the main and list fields that openPushPage sets, so it
 * must run before row, tapSwitch or any list assertion.
 */
package com.mobile.myeye.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.entity.PushDeviceInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.world.Alarms;
import com.lib.world.World;
import com.mobile.myeye.AlarmWorld;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.RingtonePlayer;
import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Serials of the two devices the account starts with, and of a third device that one test adds
     * while the service is running.
     */
    static final String DVR = "a1b2c3d4e5f60718";
    static final String DOOR = "f0e1d2c3b4a59687";
    static final String SHED = "0a1b2c3d4e5f6071";

    Application app;
    MyEyeMainActivity main;
    MyListView list;

    @Before
    public void setUp() throws Exception {
        // Rebuilds the fake account with DVR and DOOR before each test, so list rows 0 and 1 are
        // those two in that order.
        AlarmWorld.reset(DVR, DOOR);
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the main screen and the push page; the page starts PushService, which runs here. */
    private PushService openPushPage() {
        main = AlarmWorld.openMain();
        Intent started;
        // Robolectric queues started services instead of running them, so this empty loop drains
        // the queue up to the PushService intent and skips any other service the main screen
        // started.
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !PushService.class.getName().equals(started.getComponent().getClassName())) {
        }
        // The extra defaults to true here, so this fails both when the flag is missing and when it
        // is true.
        assertFalse(started.getBooleanExtra("pushFlag", true));
        // Builds and starts the service from the same intent the screen sent, with flags 0 and
        // start id 1, so it sees the same extras.
        PushService service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
        AlarmWorld.menu(main, "Push");
        list = main.findViewById(R.id.lv_push_list);
        return service;
    }

    // Rows come after the list's header row.
    private View row(int index) {
        // Position 0 is the header, so row index 0 maps to adapter position 1. A null convertView
        // inflates a fresh view on every call, which is why later checks call row again to see the
        // redrawn state.
        return list.getAdapter().getView(index + 1, null, list);
    }

    private static int icon(View row) {
        // Reads which drawable resource the switch image was created from, so checked_no and
        // checked_yes can be told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_push_button)).getDrawable()).getCreatedFromResId();
    }

    private void tapSwitch(View row) {
        row.findViewById(R.id.iv_push_button).performClick();
        // The switch's work is posted to the main looper, and idling runs it before the assertions
        // read prefs or the link lists.
        ShadowLooper.idleMainLooper();
    }

    private boolean pushPref(String sn) {
        // Defaults to false, so a device that was never switched reads as off.
        return PreferenceUtils.getInstance(app).getBoolean("device_push_" + sn, false);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushPageSwitchesLinkAndUnlinkAndARowOpensTheAlarmHistory() {
        openPushPage();
        // Count minus the header row: two devices give two rows.
        assertEquals(2, list.getAdapter().getCount() - 1);
        View dvr = row(0);
        assertEquals("Garden DVR", ((TextView) dvr.findViewById(R.id.tv_push_dev_name)).getText().toString());
        assertEquals(DVR, ((TextView) dvr.findViewById(R.id.tv_push_dev_sn)).getText().toString());
        assertEquals(View.VISIBLE, dvr.findViewById(R.id.iv_push_button).getVisibility());
        assertEquals(R.drawable.checked_no, icon(dvr));

        tapSwitch(dvr);
        assertEquals(R.drawable.checked_yes, icon(dvr));
        assertTrue(pushPref(DVR));
        assertTrue(PushService.linkedDevices.contains(new PushDeviceInfo(DVR, null)));
        assertFalse(pushPref(DOOR));
        assertEquals(R.drawable.checked_yes, icon(row(0))); // the choice shows when drawn again

        tapSwitch(row(0));
        assertFalse(pushPref(DVR));
        assertFalse(PushService.linkedDevices.contains(new PushDeviceInfo(DVR, null)));
        // Switching off also adds the device to unlinkedDevices, besides removing it from
        // linkedDevices.
        assertTrue(PushService.unlinkedDevices.contains(new PushDeviceInfo(DVR, null)));

        View door = row(1);
        // Position 2 is row 1 (DOOR) after the header. Clicking the row rather than its switch
        // opens the alarm history for that serial.
        list.performItemClick(door, 2, 2);
        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(PushResultActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(DOOR, history.getCharSequenceExtra("sn_val").toString());
    }

    @Test
    public void alarmsOfSwitchedOnDevicesNotifyAndOthersDoNot() {
        openPushPage();
        tapSwitch(row(0));

        // An alarm on channel 1 of the DVR. In the expected text, the digit after "Channel2" is
        // the channel plus one: channel 1 ends in "2", and channel 0 ends in "1" in the later
        // tests.
        Alarms.raise(DVR, 1, "VideoMotion");
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("VideoMotion", shadowOf(n).getContentTitle().toString());
        assertEquals("Garden DVR(Serial_Number2" + DVR + " Channel22)", shadowOf(n).getContentText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("have_alarm_info:Garden DVR"));
        assertNotNull(RingtonePlayer.instance); // asked to ring (no ringtone is installed here)
        // The notification's PendingIntent keeps the intent it wraps, which opens the alarm
        // history for the device that raised the alarm.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DVR, open.getStringExtra("sn_val"));

        Alarms.raise(DOOR, 0, "VideoMotion"); // switched off: not linked, nothing shown
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().size());
    }

    @Test
    public void aDeviceAddedWhileItRunsIsLinkedThroughTheUpdateReceiver() throws Exception {
        openPushPage();
        // Only the preference is on. The device is not in the account yet, so nothing links it
        // until the update broadcast arrives.
        new PushDeviceInfo(SHED, null).setPush(app, true); // switched on before it left the account
        AlarmWorld.addToAccount(main, SHED);
        Intent update = new Intent("com.mobile.myeye.update_device");
        update.putExtra("device_sn", SHED);
        update.putExtra("device_update_flag", 0);
        // The update names the new serial with flag 0; the assertion after idling shows that the
        // receiver linked the device.
        app.sendBroadcast(update);
        ShadowLooper.idleMainLooper();
        assertTrue(PushService.linkedDevices.contains(new PushDeviceInfo(SHED, null)));

        Alarms.raise(SHED, 0, "BlindDetect");
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().size());
        // Channel 0 gives the trailing "1", and the name shown is the one the fake account holds
        // for SHED.
        assertEquals("Shed(Serial_Number2" + SHED + " Channel21)", shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void aLinkWithAWrongDevicePasswordIsRefusedAndItsAlarmsNeverCome() {
        // Changes DOOR's stored password before the page opens, so the link request sent by its
        // switch is refused.
        World.accounts.get("ann").devices.get(DOOR).password = "wrong";
        openPushPage();
        tapSwitch(row(1));
        assertTrue(pushPref(DOOR)); // the switch shows on at once
        assertFalse(PushService.linkedDevices.contains(new PushDeviceInfo(DOOR, null)));
        Alarms.raise(DOOR, 0, "VideoMotion");
        ShadowLooper.idleMainLooper();
        // No notification at all, because nothing was ever linked in this test.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aListEntryWithoutAValidSerialShiftsNeitherRowsNorNames() throws Exception {
        AlarmWorld.reset("x y", DVR); // an entry the push list leaves out, before the DVR
        openPushPage();
        // Only the DVR makes a row. Row 0 must therefore be the DVR, and the notification must
        // carry its name rather than the dropped entry's.
        assertEquals(1, list.getAdapter().getCount() - 1);
        tapSwitch(row(0));
        assertTrue(PushService.linkedDevices.contains(new PushDeviceInfo(DVR, null)));
        Alarms.raise(DVR, 0, "VideoMotion");
        ShadowLooper.idleMainLooper();
        assertEquals("Garden DVR(Serial_Number2" + DVR + " Channel21)",
                shadowOf(notifications().get(0)).getContentText().toString());
    }

    @Test
    public void aDeviceChangedByAnotherScreenShowsItsNewInfoOnThePushPage() {
        openPushPage();
        World.accounts.get("ann").devices.get(DVR).name = "Garden gate";
        SDBDeviceInfo renamed = null;
        // Parses the fake server's device-list bytes after the rename. The ternary keeps the last
        // DVR match and leaves renamed unchanged for other serials.
        for (SDBDeviceInfo info : new DeviceManager().parseDeviceList(World.listBytes())) {
            renamed = DVR.equals(DataConverter.bytesToString(info.st_0_Devmac)) ? info : renamed;
        }
        Intent changed = new Intent(app, MyEyeMainActivity.class);
        changed.putExtra("info", renamed);
        main.onNewIntent(changed); // as the screen that changed it sends it back
        // Redrawing row 0 shows the new name without reopening the page.
        assertEquals("Garden gate", ((TextView) row(0).findViewById(R.id.tv_push_dev_name)).getText().toString());
    }
}
