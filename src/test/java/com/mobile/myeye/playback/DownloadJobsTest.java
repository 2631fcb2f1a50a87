/*
 * Exercises recording downloads against the World fake. Files of a day can be picked from a list,
 * or a span of minutes around a chosen time can be picked. DownLoadService queues the downloads,
 * posts a notification and serves the download list, where rows are stopped and cleared. Screens
 * start the service by intent, and runStartedServices replays those starts into one
 * ServiceController kept in a field. Time advances by real sleeps, for the service's throttled
 * progress, and by idling the main looper for scheduled Records steps. setUp resets the fake,
 * selects the DVR's channel 0 and empties the record folder.
 */
package com.mobile.myeye.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.lib.FunSDK;
import com.lib.entity.DownloadInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.world.Records;
import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.DownloadByDateFragment;
import com.mobile.myeye.fragment.DownloadByFileListFragment;
import com.mobile.myeye.rangebar.RangeBar;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.setting.DevDownloadActivity;
import com.mobile.myeye.setting.DevSettingActivity;
import com.mobile.myeye.setting.DownLoadActivity;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.player.DeviceManager;
import app.player.core.utils.StringUtils2;
import app.status.StatusChecker;

/** Downloads of recordings: by file list, by time span, the service's queue and the download list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    static final String DVR = PlaybackJobsTest.DVR;
    /**
     * Null until a screen first starts the service; runStartedServices then creates it and reuses
     * it for every later start in the test.
     */
    ServiceController<DownLoadService> service;

    @Before
    public void setUp() {
        World.reset();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null); // forgets the last test's screen
        // Status 0 is set before each test, replacing whatever an earlier test left.
        StatusChecker.getInstance().setStatus(0);
        // Stores admin with an empty password as the DVR's local credentials.
        FunSDK.DevSetLocalPwd(DVR, "admin", "");
        // Download screens act on DeviceManager's current device and channel.
        DeviceManager.getInstance().currentDevId = DVR;
        DeviceManager.getInstance().currentChannel = 0;
        File dir = new File(MyEyeApplication.recordDir);
        dir.mkdirs();
        for (File old : dir.listFiles()) { // the folder outlives a test
            old.delete();
        }
    }

    // The service runs what the screens started: one instance, as the system keeps it.
    void runStartedServices(android.app.Activity a) {
        Intent it;
        // Drains every pending service start of the activity in order, creating the service on the
        // first one.
        while ((it = shadowOf(a).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownLoadService.class, it).create();
            }
            service.withIntent(it).startCommand(0, 1);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is turned into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The device settings menu's row for a screen, tapped: the intent it starts. */
    static Intent fromSettingsMenu(Class<?> screen) {
        DevSettingActivity menu = Robolectric.buildActivity(DevSettingActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        int row = 0;
        // Compares each row's Class entry with the wanted screen by reference. A screen with no
        // row runs past the list and throws.
        while (menu.moreItems.get(row).get("Class") != screen) {
            row++;
        }
        ((ListView) menu.findViewById(R.id.DevSet_List)).performItemClick(null, row, row);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Returns the first attached fragment of the type, and fails the test if there is none.
     */
    static <T> T fragment(android.app.Activity a, Class<T> c) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c);
    }

    @Test
    public void downloadByFileListFetchesTheTickedFilesIntoTheDownloadFolder() {
        DevDownloadActivity a = Robolectric.buildActivity(DevDownloadActivity.class,
                fromSettingsMenu(DevDownloadActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        DownloadByFileListFragment f = fragment(a, DownloadByFileListFragment.class);
        Calendar day = PlaybackJobsTest.day(DVR, 0, true);
        f.getView().findViewById(R.id.ib_check_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based like Calendar.MONTH, so they pass straight through.
        // Records.files takes the month one-based, hence the + 1 below.
        d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        int found = Records.files(DVR, 0, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)).size();
        assertEquals(found + 1, f.fileDataList.size()); // and the blank filler row
        ListView list = f.getView().findViewById(R.id.file_download_list);
        View all = f.getView().findViewById(R.id.cb_is_checked_all);
        all.performClick();
        // The select-all box ticks every real row, and a second tap unticks them.
        assertTrue(f.fileDataList.get(0).isChecked && f.fileDataList.get(found - 1).isChecked);
        all.performClick();
        assertFalse(f.fileDataList.get(0).isChecked || f.fileDataList.get(found - 1).isChecked);
        // Rows 0 and 2 are ticked and row 1 is left, so the later checks can compare downloaded
        // files with an untouched one.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        f.getView().findViewById(R.id.tv_download).performClick();
        assertEquals("Start_Download", ShadowToast.getTextOfLatestToast());
        runStartedServices(a);
        H264_DVR_FILE_DATA first = f.fileDataList.get(0), third = f.fileDataList.get(2);
        ShadowLooper.idleMainLooper();
        // Both ticked files sit in the service's queue.
        assertEquals(2, service.get().getDownloadList().size());
        // Ten seconds of looper time lets the scheduled steps finish. Afterwards both ticked rows
        // report downloadType 3, the untouched row stays at 0, only the ticked files exist, and
        // the queue is empty.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, first.downloadType);
        assertEquals(3, third.downloadType);
        assertEquals(0, f.fileDataList.get(1).downloadType);
        assertTrue(new File(StringUtils2.getFileDataPath("n-" + DVR, first)).length() > 0);
        assertTrue(new File(StringUtils2.getFileDataPath("n-" + DVR, third)).length() > 0);
        assertFalse(new File(StringUtils2.getFileDataPath("n-" + DVR, f.fileDataList.get(1))).exists());
        assertEquals(0, service.get().getDownloadList().size());
    }

    // The file list of a day with records, first rows ticked and their download started.
    DownloadByFileListFragment startDownloads(DevDownloadActivity a, int... rows) {
        DownloadByFileListFragment f = fragment(a, DownloadByFileListFragment.class);
        Calendar day = PlaybackJobsTest.day(DVR, 0, true);
        f.getView().findViewById(R.id.ib_check_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = f.getView().findViewById(R.id.file_download_list);
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
        f.getView().findViewById(R.id.tv_download).performClick();
        runStartedServices(a);
        ShadowLooper.idleMainLooper();
        return f;
    }

    @Test
    public void downloadListStopsAnActiveRowAfterConfirmingAndClearsFinishedOnes() {
        DevDownloadActivity a = Robolectric.buildActivity(DevDownloadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DownloadByFileListFragment f = startDownloads(a, 0, 1, 2);
        // the first runs, the others wait; the notification tells how many are under way
        pause(900); // the service shows progress at most every 800 ms
        // Looper time of one Records step plus 10 ms moves the first download along, so its row
        // reports downloadType 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Records.STEP_MS + 10));
        assertEquals(2, f.fileDataList.get(0).downloadType);
        android.app.NotificationManager nm = (android.app.NotificationManager)
                a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The progress notification is posted under id 233, and its title is read through the
        // shadows.
        assertEquals("Downloading", shadowOf(shadowOf(nm).getNotification(233)).getContentTitle().toString());

        a.findViewById(R.id.iv_dev_video_setting_download_btn).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric doesn't perform a real bind, so the running service's own binder is
        // registered as the answer to DownLoadActivity's bindService.
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(a, DownLoadService.class), service.get().onBind(open));
        DownLoadActivity list = Robolectric.buildActivity(DownLoadActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        // All three queued files are listed.
        assertEquals(3, list.fileDataList.size());
        ListView rows = list.findViewById(R.id.file_download_list);
        H264_DVR_FILE_DATA running = list.fileDataList.get(0);
        rows.performItemClick(null, 0, 0);
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the active row asks for confirmation before anything stops.
        assertEquals("Stop_Download", confirm.titleView.getText().toString());
        World.device(DVR).online = false; // from now on the device can't be reached
        confirm.confirmButton.performClick();
        // The stop reaches the service as another start intent, so it has to be replayed.
        runStartedServices(list);
        ShadowLooper.idleMainLooper();
        // The stopped row leaves the list and its partial file is deleted.
        assertEquals(2, list.fileDataList.size());
        assertFalse(new File(StringUtils2.getFileDataPath("n-" + DVR, running)).exists());
        // the stopped row in the file list is stopped, not failed
        assertEquals(0, f.fileDataList.get(0).downloadType);

        // the next starts a second later and fails, then the last one
        pause(1200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the device offline, the remaining rows fail with downloadType 4, and the
        // notification title changes to Download_Failed.
        assertEquals(4, list.fileDataList.get(0).downloadType);
        assertEquals(4, f.fileDataList.get(1).downloadType);
        assertEquals("Download_Failed", shadowOf(shadowOf(nm).getNotification(233)).getContentTitle().toString());
        // the notification opens the download list
        Intent tapped = shadowOf(shadowOf(nm).getNotification(233).contentIntent).getSavedIntent();
        assertEquals(DownLoadActivity.class.getName(), tapped.getComponent().getClassName());
        list.findViewById(R.id.tv_search).performClick();
        // The tv_search button clears the remaining failed rows and empties the list.
        assertEquals(0, list.fileDataList.size());
    }

    /**
     * Depth-first search, root included, for the first view of type c; returns null if there is
     * none.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void touch(View v, int action, float x) {
        long t = android.os.SystemClock.uptimeMillis();
        // A single event at x, with y at the view's vertical middle and down and event times both
        // equal to the current uptime.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void downloadATimeSpanEndingAtThePickedTime() {
        DevDownloadActivity a = Robolectric.buildActivity(DevDownloadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.ip_btn).performClick();
        ShadowLooper.idleMainLooper();
        DownloadByDateFragment f = fragment(a, DownloadByDateFragment.class);
        View root = f.getView();
        root.findViewById(R.id.tv_download).performClick();
        // Asking for a download before a time is picked is refused with this toast.
        assertEquals("seleceted_time_for_download", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.rl_dev_download).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = PlaybackJobsTest.day(DVR, 0, true);
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(10);
        time.setMinute(20);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Picking the date and 10:20 enables the range bar.
        assertTrue(f.rangeBar.isEnabled());

        // both pins on one minute: refused
        RangeBar bar = f.rangeBar;
        // Laying out the bar gives it a width, so tickX can map ticks to x positions.
        bar.layout(0, 0, 310, 20);
        touch(bar, MotionEvent.ACTION_DOWN, bar.tickX(0));
        touch(bar, MotionEvent.ACTION_UP, bar.tickX(30));
        root.findViewById(R.id.tv_download).performClick();
        assertEquals("Time_Not_Equal", ShadowToast.getTextOfLatestToast());
        // the span 10:05 to 10:15
        touch(bar, MotionEvent.ACTION_DOWN, bar.tickX(15));
        touch(bar, MotionEvent.ACTION_UP, bar.tickX(15));
        touch(bar, MotionEvent.ACTION_DOWN, bar.tickX(30));
        touch(bar, MotionEvent.ACTION_UP, bar.tickX(25));
        // Each offset is the pin's tick minus 30, in minutes from the picked 10:20: tick 15 gives
        // -15, which is 10:05, and tick 25 gives -5, which is 10:15.
        assertEquals(-15, f.startOffset);
        assertEquals(-5, f.endOffset);
        root.findViewById(R.id.tv_download).performClick();
        runStartedServices(a);
        // The search info sent to the service carries 10:05 as the start and minute 15 as the end.
        assertEquals(10, f.findInfo.st_2_startTime.st_3_dwHour);
        assertEquals(5, f.findInfo.st_2_startTime.st_4_dwMinute);
        assertEquals(15, f.findInfo.st_3_endTime.st_4_dwMinute);
        // Three seconds of looper time completes the span download, which raises a Done toast and
        // leaves a non-empty file at the path built from findInfo.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(StringUtils2.getFindInfoPath("n-" + DVR, f.findInfo)).length() > 0);
    }
}
