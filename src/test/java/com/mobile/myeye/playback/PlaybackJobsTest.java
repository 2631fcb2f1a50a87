/*
 * Robolectric tests drive the remote playback screen the way a user does. Before each test, setUp
 * registers one local device with an empty admin password as the current device on channel 0, and
 * it creates the media, record and image cache folders. The helpers find a day with or without
 * records by asking Records one day at a time, pick a date through the date-picker dialog, drag a
 * view with a slow gesture, and check gallery thumbnails against their cached picture files. Each
 * test builds RemotePlayActivity and picks a day, then checks what the presenters, the time grid
 * model, the file fragment and Records report. After each action the tests idle the main looper so
 * that posted work has finished before they assert.
 */
package com.mobile.myeye.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.world.Records;
import com.lib.world.World;
import com.mobile.optimus.connect.R;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.myeye.fragment.PlayBackByFileFragment;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.ui.controls.SquareProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Calendar;

import app.player.DeviceManager;
import app.player.view.RecordPlaybackPresenter;
import app.status.StatusChecker;
import common.ui.widget.dialog.InputDialog;

/** Remote playback by time, the way a user runs it from live view's playback button. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    static final String DVR = "a1b2c3d4e5f60718";

    @Before
    public void setUp() {
        // Resets the simulated device world so that records, passwords and devices from one test
        // do not carry into the next; the device entry is then added again below.
        World.reset();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null); // forgets the last test's screen
        // StatusChecker is a singleton that outlives each test, so its status is put back to 0
        // here.
        StatusChecker.getInstance().setStatus(0);
        // The stored local password is empty, the same as the entry's password; the password test
        // later changes it to "wrong" and types the empty one back in.
        FunSDK.DevSetLocalPwd(DVR, "admin", "");
        World.DeviceEntry e = new World.DeviceEntry();
        e.sn = DVR;
        e.name = "Garden DVR";
        e.user = "admin";
        e.password = "";
        // The entry is stored first, because the list bytes are read from World afterwards and
        // parsed into DeviceManager, whose deviceList the channel-picker test reads.
        World.localDevices.put(DVR, e);
        DeviceManager.getInstance().parseDeviceList(World.listBytes());
        // The screens take currentDevId and currentChannel as the device and channel to play.
        DeviceManager.getInstance().currentDevId = DVR;
        DeviceManager.getInstance().currentChannel = 0;
        // The capture, recording and thumbnail steps write files into these folders;
        // showsOwnPictures asserts that pictures exist in imageCacheDir.
        new File(MyEyeApplication.mediaDir).mkdirs();
        new File(MyEyeApplication.recordDir).mkdirs();
        new File(MyEyeApplication.imageCacheDir).mkdirs();
    }

    /** The first day from 2026-03-01 on that has records on the channel (or none, if records is false). */
    public static Calendar day(String sn, int ch, boolean records) {
        // The loop steps one day at a time while the day's emptiness equals records: with true it
        // skips empty days and stops at the first day that has files, and with false it stops at
        // the first day with none.
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 1);
        // Records.files counts months from 1 and Calendar counts them from 0, hence the +1.
        while (Records.files(sn, ch, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH)).isEmpty() == records) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    // The line an ImageTextView draws over its picture.
    static String text(com.ui.controls.ImageTextView v) {
        try {
            // The private field is read by reflection; if it is missing or inaccessible, the
            // failure becomes an AssertionError so the test fails instead of throwing a checked
            // exception.
            java.lang.reflect.Field f = com.ui.controls.ImageTextView.class.getDeclaredField("text");
            f.setAccessible(true);
            return (String) f.get(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps time_pick, sets the date on the newest dialog and confirms it; DatePicker counts months
     * from 0 like Calendar, so no shift is needed. Idling afterwards lets the search that the pick
     * starts finish before the caller asserts.
     */
    static void pickDate(RemotePlayActivity a, Calendar c) {
        a.findViewById(R.id.time_pick).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void drag(android.view.View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        // Five moves 20 ms apart split the distance evenly; for 600 to 100 they pass 500, 400,
        // 300, 200 and 100, all at y 10.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, 10, 0));
        }
        // held still before lifting: no fling
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, toX, 10, 0));
        // The lift comes 700 ms after the down and 100 ms after the last move, at the same x.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, toX, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Checks the gallery's shown items against their cached pictures; gives the first one's file. */
    static File showsOwnPictures(PlayBackByFileFragment f) {
        // Idles first so that thumbnails posted by the last date pick are in place before the
        // children are read.
        ShadowLooper.idleMainLooper();
        assertTrue(f.gallery.getChildCount() > 0);
        File first = null;
        for (int i = 0; i < f.gallery.getChildCount(); i++) {
            // Child i of the gallery stands for fileList entry getFirstVisiblePosition() + i, not
            // entry i.
            H264_DVR_FILE_DATA file = f.getModel().fileList.get(f.gallery.getFirstVisiblePosition() + i);
            com.lib.sdk.struct.SDK_SYSTEM_TIME t = file.st_3_beginTime;
            // The expected cache name joins the device serial, the file's channel and
            // FunSDK.ToTimeType of its six begin-time fields with underscores, then adds ".jpg".
            File picture = new File(MyEyeApplication.imageCacheDir, DVR + "_" + file.st_0_ch + "_" + FunSDK.ToTimeType(
                    new int[]{t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second}) + ".jpg");
            assertTrue(picture.exists());
            assertNotNull(((SquareProgressBar) f.gallery.getChildAt(i)).imageView.getDrawable());
            // Keeps only the first visible item's picture; later items are checked but not
            // returned.
            first = first == null ? picture : first;
        }
        return first;
    }

    @Test
    public void remotePlayByTimeFindsDrawsSeeksAndRefusesAWrongPassword() {
        // Built from the intent that DownloadJobsTest.fromSettingsMenu makes, so the screen starts
        // as it does when opened from the settings menu.
        RemotePlayActivity a = Robolectric.buildActivity(RemotePlayActivity.class,
                DownloadJobsTest.fromSettingsMenu(RemotePlayActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Calendar with = day(DVR, 0, true);
        pickDate(a, with);
        // 24 hour tiles between the blank ones, marked where the channel recorded
        assertEquals(24 + a.timeGridModel.columns, a.timeGridModel.items.size());
        // A non-zero play handle from the first presenter shows that playback started for the
        // picked day.
        RecordPlaybackPresenter p = (RecordPlaybackPresenter) a.players[0];
        assertNotEquals(0, p.getPlayHandle());
        assertEquals(with.get(Calendar.DAY_OF_MONTH), p.findInfo.st_2_startTime.st_2_dwDay);
        // The tip text is kept so that its change after dragging from x 600 to x 100 proves the
        // drag moved the shown time.
        String before = ((TextView) a.findViewById(R.id.tv_tip)).getText().toString();
        drag(a.timeline, 600, 100);
        assertNotEquals(before, ((TextView) a.findViewById(R.id.tv_tip)).getText().toString());
        assertTrue(a.timeGridModel.getLastSeconds() > 0);
        // The model's last seconds and the position Records holds for the handle must match, so
        // the drag seeks the playback itself and not only the label.
        assertEquals(a.timeGridModel.getLastSeconds(), Records.playingAt(p.getPlayHandle()));

        a.findViewById(R.id.positive_speed_4).performClick();
        // The label reads "4x" while the speed Records holds for the handle is 2.
        assertEquals("4x", ((TextView) a.findViewById(R.id.play_speed)).getText().toString());
        assertEquals(2, Records.speedOf(p.getPlayHandle()));
        a.findViewById(R.id.voice_switch).performClick();
        assertTrue(p.isVoiceOpen(0));
        a.findViewById(R.id.capture_picture).performClick();
        // Only the start of the toast text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Catch_image_success"));

        a.findViewById(R.id.record_video).performClick();
        assertTrue(p.isRecording(0));
        // A second tap straight after starting is refused with a toast, and recording goes on.
        a.findViewById(R.id.record_video).performClick();
        assertEquals("Record_Time_Too_Short", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isRecording(0));
        // Leaving single-window mode ends the recording on players[0].
        a.findViewById(R.id.switch_window).performClick();
        assertFalse(a.multiWinLayout.isSingleWnd());
        assertFalse(a.players[0].isRecording(0));
        ShadowLooper.idleMainLooper();

        // a day without records says so
        pickDate(a, day(DVR, 0, false));
        // An empty day clears every tile from the time grid and shows a toast.
        assertEquals("Video_Not_Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.timeGridModel.items.size());

        // a wrong password opens the password dialog; the right one searches again
        FunSDK.DevSetLocalPwd(DVR, "admin", "wrong");
        pickDate(a, with);
        // With the stored password now wrong, the search opens an InputDialog, and the grid stays
        // empty.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof InputDialog);
        assertEquals(0, a.timeGridModel.items.size());
        ((InputDialog) d).inputView.setText("");
        ((InputDialog) d).positiveButton.performClick();
        // The empty password typed above matches the World entry, so confirming it searches again
        // and refills the grid with every tile.
        ShadowLooper.idleMainLooper();
        assertEquals(24 + a.timeGridModel.columns, a.timeGridModel.items.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs
    public void fileGalleryListsTheDayAndPlaysATappedFileFromItsStart() throws Exception {
        // Built without an intent, unlike the first test.
        RemotePlayActivity a = Robolectric.buildActivity(RemotePlayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Calendar with = day(DVR, 0, true);
        pickDate(a, with);
        PlayBackByFileFragment f = a.playbackFragment;
        List<H264_DVR_FILE_DATA> files = Records.files(DVR, 0, with.get(Calendar.YEAR),
                with.get(Calendar.MONTH) + 1, with.get(Calendar.DAY_OF_MONTH));
        // The fragment lists exactly as many files as Records has for the day.
        assertEquals(files.size(), f.getModel().fileList.size());
        assertEquals(View.VISIBLE, f.gallery.getVisibility());
        // each item shows the picture fetched for its own file and channel, each fetched once
        File first = showsOwnPictures(f);
        // Overwrites the first cached picture; the check at the end finds "kept" still there, so
        // coming back to the day reuses the file and does not fetch it again.
        java.nio.file.Files.write(first.toPath(), "kept".getBytes());
        Calendar next = (Calendar) with.clone();
        // The do-while starts from the day after, so it finds the next day that has records and
        // never the same day.
        do {
            next.add(Calendar.DAY_OF_MONTH, 1);
        } while (Records.files(DVR, 0, next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1,
                next.get(Calendar.DAY_OF_MONTH)).isEmpty());
        pickDate(a, next);
        // The next day's first visible picture is a different file, so thumbnails are tied to
        // their own files.
        assertNotEquals(first, showsOwnPictures(f));
        pickDate(a, with);
        assertEquals(first, showsOwnPictures(f));
        assertEquals("kept", new String(java.nio.file.Files.readAllBytes(first.toPath())));
        // oldest first
        assertEquals(files.get(0).getLongStartTime(), f.getModel().fileList.get(0).getLongStartTime());
        // The third file of the model's list is taken before the tap at position 2.
        H264_DVR_FILE_DATA third = f.getModel().fileList.get(2);
        f.gallery.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // Playback starts at the tapped file's start time.
        assertEquals(third.getLongStartTime(), Records.playingAt(a.players[0].getPlayHandle()));

        // dragging the timeline shows the time and a picture of it in place of the gallery
        drag(a.timeline, 300, 200);
        // The thumbnail text must be two digits each for hours, minutes and seconds.
        assertTrue(text(f.thumbView).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, f.downloadTaskId); // the picture arrived

        // a day without records: the gallery gives way to "NO_Record"
        pickDate(a, day(DVR, 0, false));
        // On an empty day the gallery is hidden but keeps its layout space, and the thumbnail view
        // shows "NO_Record" instead.
        assertEquals(View.INVISIBLE, f.gallery.getVisibility());
        assertEquals("NO_Record", text(f.thumbView));
    }

    @Test
    public void fourWindowsPlayTheChannelsPickedInTheChannelPicker() {
        DeviceManager.getInstance().deviceList.get(0).isOnline = true; // as the main screen's state query left it
        // Built without an intent.
        RemotePlayActivity a = Robolectric.buildActivity(RemotePlayActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The picked day is the first one with records on channel 1, so the second window has
        // something to play.
        pickDate(a, day(DVR, 1, true));
        // The device list button opens the DeviceListDialog, which the test reads from the
        // activity.
        a.findViewById(R.id.btn_device_list).performClick();
        ShadowLooper.idleMainLooper();
        DeviceListDialog d = a.deviceListDialog;
        ExpandableListView list = d.deviceListView;
        // Clicking group 0 at its flat list position expands the device, and idling lets its
        // channels load.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        ShadowLooper.idleMainLooper(); // its channels arrive
        // The child view for channel 1 is built through the adapter and then clicked at the flat
        // position of packed child (0, 1).
        View second = d.adapter.getChildView(0, 1, false, null, list);
        list.performItemClick(second, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        // with channel 0, ticked as the current one
        d.backPlayButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.multiWinLayout.isSingleWnd());
        // Two players, one for each ticked channel, in multi-window layout.
        assertEquals(2, a.players.length);
        for (int i = 0; i < 2; i++) {
            RecordPlaybackPresenter p = (RecordPlaybackPresenter) a.players[i];
            // Player i searched channel i, and Records reports a position of 0 or more for its
            // handle.
            assertEquals(i, p.findInfo.st_0_nChannelN0);
            assertTrue(Records.playingAt(p.getPlayHandle()) >= 0);
        }
    }
}
