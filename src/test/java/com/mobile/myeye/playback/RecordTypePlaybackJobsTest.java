/*
 * Robolectric tests for PlayBackActivity started at a time of day. setUp resets World, stores the
 * empty local password, makes the device and channel 0 current, and finds the first day with
 * records along with that day's files. start builds the activity from an intent with date and time
 * extras, and ofType picks the day's files whose names contain a mark. flagged reads
 * DeviceManager's shared minute flags, and touch sends one event at half the view's height. The
 * tests cover record-type filtering, seeking by file tap and progress bar, clip recording, and the
 * day timeline's zoom, tap and snap.
 */
package com.mobile.myeye.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.world.Records;
import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.PlayBackByTimeFragment;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.status.StatusChecker;

/** Single-channel playback (PlayBackActivity) with its record-type filter and its day timeline strip. */
@RunWith(RobolectricTestRunner.class)
public class RecordTypePlaybackJobsTest {
    /**
     * Uses the same device serial as PlaybackJobsTest, so its day helper finds days for this
     * device.
     */
    static final String DVR = PlaybackJobsTest.DVR;
    /**
     * Both fields are filled in setUp: the first day with records on channel 0, and that day's
     * files from Records.
     */
    Calendar day;
    List<H264_DVR_FILE_DATA> files;

    @Before
    public void setUp() {
        World.reset();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null); // forgets the last test's screen
        StatusChecker.getInstance().setStatus(0);
        FunSDK.DevSetLocalPwd(DVR, "admin", "");
        DeviceManager.getInstance().currentDevId = DVR;
        DeviceManager.getInstance().currentChannel = 0;
        new File(MyEyeApplication.recordDir).mkdirs();
        day = PlaybackJobsTest.day(DVR, 0, true);
        files = Records.files(DVR, 0, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    // Started for a time of the day: the date and time extras the screen reads (month from 0).
    PlayBackActivity start(int secondOfDay) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class);
        it.putExtra("year", day.get(Calendar.YEAR));
        it.putExtra("month", day.get(Calendar.MONTH));
        it.putExtra("day", day.get(Calendar.DAY_OF_MONTH));
        // The second of the day is split into extras; for example, 3725 gives hour 1, min 2 and
        // sec 5.
        it.putExtra("hour", secondOfDay / 3600);
        it.putExtra("min", secondOfDay / 60 % 60);
        it.putExtra("sec", secondOfDay % 60);
        PlayBackActivity a = Robolectric.buildActivity(PlayBackActivity.class, it).setup().get();
        // Idling lets the search and the start of playback finish before the caller checks them.
        ShadowLooper.idleMainLooper();
        return a;
    }

    List<H264_DVR_FILE_DATA> ofType(String mark) {
        List<H264_DVR_FILE_DATA> out = new ArrayList<>();
        for (H264_DVR_FILE_DATA f : files) {
            // File names are stored as bytes; the tests pass "[R]" for regular files and "[A]" for
            // alarm files.
            if (DataConverter.bytesToString(f.st_2_fileName).contains(mark)) {
                out.add(f);
            }
        }
        return out;
    }

    static boolean flagged(int minute) {
        return Boolean.TRUE.equals(DeviceManager.getInstance().channelFlags.get(minute));
    }

    static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Each call stamps its event with its own fresh down time.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void playsFromTheAskedTimeAndFiltersByRecordType() {
        H264_DVR_FILE_DATA regular = ofType("[R]").get(0);
        // Start times are in seconds of the day, so this is 600 seconds into the first regular
        // file.
        int at = (int) regular.getLongStartTime() + 600;
        PlayBackActivity a = start(at);
        assertEquals(at, Records.playingAt(a.player.getPlayHandle()));
        assertEquals(files.size(), a.fileFragment.getModel().fileList.size());
        // the progress bar shows where in its file the playback is
        assertEquals(600 * 100 / 1799, a.progressSeekBar.getProgress());

        a.findViewById(R.id.record_alarm).performClick(); // regular only
        ShadowLooper.idleMainLooper();
        assertEquals(ofType("[R]").size(), a.fileFragment.getModel().fileList.size());
        H264_DVR_FILE_DATA alarm = ofType("[A]").get(0);
        // A file's minute of the day is its start in seconds divided by 60; with regular files
        // only, the alarm file's minute is unflagged and the regular one's is flagged.
        assertFalse(flagged((int) alarm.getLongStartTime() / 60));
        assertTrue(flagged((int) regular.getLongStartTime() / 60));
        // the only type left can't be unticked
        touch(a.findViewById(R.id.record_regular), MotionEvent.ACTION_DOWN, 1);
        assertEquals("Cancel_Tip", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.record_alarm).performClick(); // both
        ShadowLooper.idleMainLooper();
        assertEquals(files.size(), a.fileFragment.getModel().fileList.size());
        a.findViewById(R.id.record_regular).performClick(); // alarm only
        ShadowLooper.idleMainLooper();
        assertEquals(ofType("[A]").size(), a.fileFragment.getModel().fileList.size());
        assertTrue(flagged((int) alarm.getLongStartTime() / 60));
        assertFalse(flagged((int) regular.getLongStartTime() / 60));

        // a tapped file plays; dragging the progress bar to its middle seeks there
        int pos = a.fileFragment.getModel().fileList.indexOf(alarm);
        a.fileFragment.gallery.performItemClick(null, pos, pos);
        ShadowLooper.idleMainLooper();
        assertEquals(alarm.getLongStartTime(), Records.playingAt(a.player.getPlayHandle()));
        SeekBar bar = a.progressSeekBar;
        // Laying the bar out with a 1000-pixel track plus its padding puts x = paddingLeft + 500
        // at the track's middle; down, move and up all fall there.
        bar.layout(0, 0, 1000 + bar.getPaddingLeft() + bar.getPaddingRight(), 40);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + 500);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + 500);
        touch(bar, MotionEvent.ACTION_UP, bar.getPaddingLeft() + 500);
        ShadowLooper.idleMainLooper();
        long mid = (alarm.getLongStartTime() + alarm.getLongEndTime()) / 2;
        // A tolerance of 3 seconds is allowed around the file's midpoint.
        assertTrue(Math.abs(Records.playingAt(a.player.getPlayHandle()) - mid) <= 3);

        // a clip is recorded, and can't be ended before four seconds
        a.findViewById(R.id.playback_montage).performClick();
        assertTrue(a.player.isRecording(0));
        // A second tap right after starting is refused with a toast, and recording goes on.
        a.findViewById(R.id.playback_montage).performClick();
        assertEquals("Minimum_recording_time", ShadowToast.getTextOfLatestToast());
        assertTrue(a.player.isRecording(0));
    }

    @Test
    public void dayTimelineZoomsJumpsToATilesFirstRecordAndSnapsToTheNearest() {
        // Starts at the first file's start.
        PlayBackActivity a = start((int) files.get(0).getLongStartTime());
        PlayBackByTimeFragment t = a.timeFragment;
        // The interval button switches between ten-minute tiles (144) and hour tiles (24), each
        // plus the blank tiles.
        a.findViewById(R.id.remoteplay_interval_iv).performClick();
        assertEquals(144 + t.recordTime.columns, t.recordTime.items.size());
        a.findViewById(R.id.remoteplay_interval_iv).performClick();
        assertEquals(24 + t.recordTime.columns, t.recordTime.items.size());

        // tap on the first hour without a record at its start: the first recorded minute from there
        int hour = 0;
        // Finds the first hour whose minute 0 is not flagged, stopping at hour 23.
        while (hour < 23 && flagged(hour * 60)) {
            hour++;
        }
        int first = hour * 60;
        // From there, finds the first flagged minute, stopping at minute 1439.
        while (first < 1439 && !flagged(first)) {
            first++;
        }
        // The blank tiles come first, so the hour's tile is at hour + columns / 2; scrolling it to
        // offset 0 makes it child 0 after layout.
        t.layoutManager.scrollToPositionWithOffset(hour + t.recordTime.columns / 2, 0);
        // The RecyclerView has no size under Robolectric until it is laid out, and without that it
        // has no children to click.
        t.recyclerView.layout(0, 0, 1000, 100);
        t.recyclerView.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // hour holds the minute of the day and minute the seconds, so playback starts at first ×
        // 60 seconds.
        assertEquals(first, t.recordTime.hour);
        assertEquals(0, t.recordTime.minute);
        assertEquals(first * 60, Records.playingAt(a.player.getPlayHandle()));

        // dragged and let go: a second later it snaps to the nearest recorded minute and plays there
        View strip = t.recyclerView;
        // Drags left from x 900 to x 700 in 25-pixel steps.
        touch(strip, MotionEvent.ACTION_DOWN, 900);
        for (int x = 850; x >= 700; x -= 25) {
            touch(strip, MotionEvent.ACTION_MOVE, x);
        }
        touch(strip, MotionEvent.ACTION_UP, 700);
        int dragged = t.recordTime.hour;
        assertFalse(flagged(dragged)); // a minute without records
        // Sleeps 1.5 seconds, then idles the main looper, before checking for the snap.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(flagged(t.recordTime.hour));
        // After the snap, hour is a flagged minute and playback sits at its start in seconds.
        assertEquals(t.recordTime.hour * 60, Records.playingAt(a.player.getPlayHandle()));
    }
}
