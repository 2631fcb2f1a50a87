/*
 * Robolectric tests of the device "about" screen and the firmware upgrade service, run against the
 * fake SDK world and a small local HTTP server. serve starts that server and points the
 * caps.server and firmware.server system properties at it, and stop tears both down after each
 * test. A test logs in to the camera with open, starts the activity with start, then clicks views
 * and confirms dialogs. Where a result comes from a background HTTP call, it polls with waitFor.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevMediaJobsTest.start;
import static com.mobile.myeye.setting.DevSettingJobsTest.IPC;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.world.World;
import com.mobile.myeye.service.DeviceUpdateService;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DevAboutJobsTest {
    private HttpServer server;
    /**
     * Request paths in arrival order, used to check that the firmware-release lookup was sent.
     */
    private final List<String> asked = new ArrayList<>();

    /** The chip and firmware-release servers, on this machine. */
    private void serve() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back below to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            asked.add(path);
            // The chip lookup for the IPC serial answers OEM id 12 and the release lookup answers
            // release true. Any other path, including chip lookups for other serials, gets "{}".
            String body = path.startsWith("/api/queryDevice?sn=" + IPC) ? "{\"device\":{\"chipOemId\":\"12\"}}"
                    : path.startsWith("/soft/api/infoVersionView/findRelease") ? "{\"data\":{\"release\":true}}" : "{}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, b.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both servers share one URL; the request paths tell them apart.
        System.setProperty("caps.server", url);
        System.setProperty("firmware.server", url);
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        // Cleared even when serve never ran, so no later test points at a stopped server.
        System.clearProperty("caps.server");
        System.clearProperty("firmware.server");
    }

    private static String text(DevAboutActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(DevAboutActivity a, int id, String expected) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds. It idles the main looper on each
        // turn so results posted from the HTTP threads reach the view. On timeout, the final
        // assertion reports the last text shown.
        for (int i = 0; i < 100 && !text(a, id).equals(expected); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, text(a, id));
    }

    private static void confirm() {
        // Assumes the latest dialog is a SweetAlertDialog. Idling afterwards runs the work the
        // confirm button posts.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.confirmButton.performClick();
        idle();
    }

    @Test
    public void aboutShowsTheDeviceSyncsItsClockRebootsAndShowsTheSerialsCode() throws Exception {
        serve();
        open(IPC, "cam123", 0);
        // The device's clock is wrong.
        FunSDK.DevSetConfigByJson(0, IPC, "OPTimeSetting", "{\"Name\":\"OPTimeSetting\",\"OPTimeSetting\":\"2020-01-02 03:04:05\"}", -1, 5000, 0);
        // The clock was set before the screen starts, so it shows the 2020 time.
        DevAboutActivity a = start(DevAboutActivity.class, IPC, 0);
        assertEquals(IPC, text(a, R.id.tv_dev_about_name));
        assertEquals("V5.00.R02.000529B5.10010.040400.0000000", text(a, R.id.tv_dev_about_software_version));
        assertEquals("SDK_NAT_STATUS_CONNECTED", text(a, R.id.tv_dev_about_cloud_status));
        assertEquals("Can_Upgrade", text(a, R.id.tv_dev_about_video_update));
        assertEquals("IP", text(a, R.id.tv_dev_about_video_type));
        assertTrue(text(a, R.id.auto_synctime).startsWith("2020-01-02 03:04"));
        waitFor(a, R.id.tv_oemId, "licensee(12)");
        waitFor(a, R.id.tv_release_version, "Release");
        // The two lookups may finish in either order, so the release request is accepted as either
        // the first or the second path.
        assertTrue(asked.get(1).startsWith("/soft/") || asked.get(0).startsWith("/soft/"));

        // the phone's zone goes with the time, half hours and daylight time too
        TimeZone phone = TimeZone.getDefault();
        try {
            // Each entry holds a zone id, the expected timeMin and, for zones with daylight time,
            // the month it starts. timeMin is minus the UTC offset in minutes: Kolkata at UTC+5:30
            // gives -330, New York at UTC-5 gives 300 with daylight time starting in month 3, and
            // Shanghai at UTC+8 gives -480.
            for (String[] zone : new String[][]{{"Asia/Kolkata", "-330"}, {"America/New_York", "300", "3"}, {"Asia/Shanghai", "-480"}}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
                a.findViewById(R.id.auto_synctime).performClick();
                confirm();
                assertEquals("Time_Syn_Success", ShadowToast.getTextOfLatestToast());
                assertEquals(Integer.parseInt(zone[1]),
                        ((JSONObject) World.config(IPC, "System.TimeZone", -1)).getIntValue("timeMin"));
                if (zone.length > 2) { // and where daylight time starts, its month
                    assertEquals(Integer.parseInt(zone[2]), ((JSONObject) World.config(IPC, "General.Location", -1))
                            .getJSONObject("DSTStart").getIntValue("Month"));
                }
            }
        } finally {
            // Restores the JVM default zone, which the rest of the test run shares.
            TimeZone.setDefault(phone);
        }
        // After syncing to the phone's real clock, the screen no longer shows the 2020 time.
        assertFalse(text(a, R.id.auto_synctime).startsWith("2020"));

        a.findViewById(R.id.rl_dev_about_sn).performClick();
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // Builds the QR screen from the exact intent the serial row sent, so it receives the code
        // that the about screen passed.
        QRCodeActivity code = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
        assertFalse(code.isFinishing());
        assertTrue(code.qrImage.getDrawable() != null);
        // An empty code closes at once.
        code = Robolectric.buildActivity(QRCodeActivity.class, new Intent().putExtra("code", "")).setup().get();
        assertTrue(code.isFinishing() && code.qrImage.getDrawable() == null);

        a.findViewById(R.id.reboot_dev).performClick();
        confirm();
        assertTrue(a.isFinishing());
        // The reboot shows up as the device's run time starting over.
        assertEquals("0x00000000", ((JSONObject) World.config(IPC, "SystemInfo", -1)).getString("DeviceRunTime"));
    }

    @Test
    public void firmwareUpgradeShowsItsProgressOnItsChannelAndEndsOnTheNewVersion() throws Exception {
        serve();
        open(IPC, "cam123", 0);
        DevAboutActivity a = start(DevAboutActivity.class, IPC, 0);
        a.findViewById(R.id.rl_dev_about_video_update).performClick();
        // Robolectric records started services without running them, so the intent is read back
        // here and run by hand below.
        Intent it = shadowOf(a).getNextStartedService();
        assertEquals(DeviceUpdateService.class.getName(), it.getComponent().getClassName());
        assertEquals(1, it.getIntExtra("checkUpgrade", -1));
        Robolectric.buildService(DeviceUpdateService.class, it).create().startCommand(0, 1);
        idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The upgrade reports through notification id 30 on channel "1004", and its text tracks
        // the result.
        Notification n = shadowOf(nm).getNotification(30);
        assertEquals("1004", n.getChannelId());
        assertEquals("Device_Update_Success", shadowOf(n).getContentText().toString());
        // The version shown changes to the offered firmware without reopening the screen.
        assertEquals("V5.00.R02.000529B5.10010.040600.0000000", text(a, R.id.tv_dev_about_software_version));
        assertEquals("Device_Update_Success", text(a, R.id.tv_dev_about_video_update));
        // the device now runs the offered firmware: nothing more to upgrade
        assertEquals("Version_newest", text(start(DevAboutActivity.class, IPC, 0), R.id.tv_dev_about_video_update));
    }
}
