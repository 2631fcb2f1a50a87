/*
 * Tests the alarm history list and the alarm picture screen against alarms raised in the Alarms
 * store for two seeded devices. History is opened with the extras a notification row sends. It
 * lists only the chosen device's alarms from today, newest first, below a header row, and saves a
 * thumbnail for each one. A tap on a row opens the picture screen, and pull-to-refresh is rate
 * limited. The picture screen downloads a picture once, shows the saved file on later visits and
 * finishes for an id it cannot load.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.world.Alarms;
import com.mobile.myeye.AlarmWorld;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryJobsTest {
    /**
     * AlarmWorld.reset seeds both serials on ann's account before each test; DOOR provides alarms
     * that must stay out of DVR's history.
     */
    static final String DVR = "a1b2c3d4e5f60718";
    static final String DOOR = "f0e1d2c3b4a59687";

    @Before
    public void setUp() throws Exception {
        AlarmWorld.reset(DVR, DOOR);
    }

    // The intent the push page's row (and the notification) sends.
    private static Intent historyOf(String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushResultActivity.class);
        intent.putExtra("sn_val", sn);
        intent.putExtra("Notif", true);
        intent.putExtra("channel_val", -1);
        return intent;
    }

    private static PushResultActivity openHistory(String sn) {
        PushResultActivity history = Robolectric.buildActivity(PushResultActivity.class, historyOf(sn)).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(); // the rows drawn ask for their thumbnails
        return history;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysAlarmsNewestFirstWithThumbnailsAndATapOpensThePicture() {
        // The alarm from yesterday must be left out of today's list. Putting first a minute in the
        // past keeps it older than second, so the order is fixed.
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
        Alarms.raise(DVR, 0, "VideoMotion", yesterday);
        String first = Alarms.raise(DVR, 0, "VideoMotion", new Date(System.currentTimeMillis() - 60000));
        String second = Alarms.raise(DVR, 2, "BlindDetect");
        // Raised on the other device, this alarm must not appear in DVR's list.
        Alarms.raise(DOOR, 0, "VideoMotion");

        PushResultActivity history = openHistory(DVR);
        ListView list = history.findViewById(R.id.lv_push_result);
        assertEquals(2, list.getAdapter().getCount() - 1); // header row first
        // Position 0 is the header, so position 1 is the newest alarm (second) and position 2 the
        // older one (first).
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals(second, text(newest, R.id.tv_push_result_id));
        assertEquals("BlindDetect", text(newest, R.id.tv_push_result_event));
        assertEquals("Start", text(newest, R.id.tv_push_result_status));
        assertEquals(first, text(list.getAdapter().getView(2, null, list), R.id.tv_push_result_id));
        // One more idle lets the thumbnail requests made by getView finish; each thumbnail is then
        // a non-empty file named after its alarm id.
        ShadowLooper.idleMainLooper();
        assertTrue(new File(MyEyeApplication.tempDir, second + ".jpg").length() > 0);
        assertTrue(new File(MyEyeApplication.tempDir, first + ".jpg").length() > 0);

        list.performItemClick(newest, 1, 1);
        Intent picture = shadowOf(history).getNextStartedActivity();
        assertEquals(PushResultPictureActivity.class.getName(), picture.getComponent().getClassName());
        // The alarm id travels as a long, so the string id returned by raise is parsed before
        // comparing.
        assertEquals(Long.parseLong(second), picture.getLongExtra("current", -1));
        assertEquals(DVR, picture.getStringExtra("current_sn"));
        assertTrue(picture.getStringExtra("infoJson").contains("\"ID\":\"" + second + "\""));
    }

    @Test
    public void aDayWithoutAlarmsSaysSoAndRefreshesAreSpacedOut() {
        Alarms.raise(DOOR, 0, "VideoMotion");
        PushResultActivity history = openHistory(DVR);
        assertEquals("EE_NOT_FOUND_ALARM_INFO", ShadowToast.getTextOfLatestToast());
        ListView list = history.findViewById(R.id.lv_push_result);
        // Only the header row remains, so the count minus one is zero.
        assertEquals(0, list.getAdapter().getCount() - 1);

        Alarms.raise(DVR, 1, "VideoMotion");
        // Refreshing re-reads today's alarms, so the DVR alarm raised after opening now appears.
        history.lv_Push_Result.startRefresh(); // pulled down
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount() - 1);
        // A second refresh straight after the first is refused with a toast, and the refreshing
        // state is cleared.
        history.lv_Push_Result.startRefresh(); // again at once
        ShadowLooper.idleMainLooper();
        assertEquals("Refresh_too_often", ShadowToast.getTextOfLatestToast());
        assertFalse(history.lv_Push_Result.isRefreshing());
    }

    /**
     * Builds the extras a history tap sends, with an infoJson that carries only the alarm ID.
     */
    private static Intent pictureOf(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushResultPictureActivity.class);
        intent.putExtra("current", Long.parseLong(id));
        intent.putExtra("current_sn", DVR);
        intent.putExtra("infoJson", "{\"ID\":\"" + id + "\"}");
        return intent;
    }

    @Test
    public void thePictureIsDownloadedOnceThenShownFromTheCache() {
        String id = Alarms.raise(DVR, 0, "VideoMotion");
        ActivityController<PushResultPictureActivity> c = Robolectric.buildActivity(PushResultPictureActivity.class,
                pictureOf(id)).setup();
        PushResultPictureActivity page = c.get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, ((ProgressBar) page.findViewById(R.id.pb_qrcode)).getVisibility());
        ImageView image = page.findViewById(R.id.iv_qrcode);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertTrue(new File(MyEyeApplication.tempDir, id + ".jpg").length() > 0);
        // The first page is taken through pause, stop and destroy. The next page then shows its
        // image with no looper idle at all, which shows it was read from the saved file rather
        // than downloaded.
        c.pause().stop().destroy();

        PushResultPictureActivity again = Robolectric.buildActivity(PushResultPictureActivity.class, pictureOf(id))
                .setup().get();
        assertNotNull(((ImageView) again.findViewById(R.id.iv_qrcode)).getDrawable()); // at once, no download
        assertEquals(View.GONE, ((ProgressBar) again.findViewById(R.id.pb_qrcode)).getVisibility());

        // No alarm was raised with this id, so after idling the page closes itself.
        PushResultPictureActivity missing = Robolectric.buildActivity(PushResultPictureActivity.class,
                pictureOf("999999")).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(missing.isFinishing());
    }
}
