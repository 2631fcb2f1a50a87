/*
 * Tests the reset of a forgotten device password from RetrievePasswordByScanActivity by two
 * routes: answering a listed device's stored safety questions, or scanning a code whose serial is
 * looked up over HTTP to learn where the reset code was sent. The lookup goes to a local
 * HttpServer whose URL the app reads from the notify.info.url system property. tearDown clears
 * that property and stops the server so later tests see neither. open builds the screen and idles
 * the main looper so its device search results are in, and tapDevice finds a device among them by
 * serial.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.AccountJobsTest.click;
import static com.mobile.myeye.activity.AccountJobsTest.follow;
import static com.mobile.myeye.activity.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.world.World;
import com.mobile.optimus.connect.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordJobsTest {
    /**
     * Only the scan test creates the server, so tearDown skips it when it is null.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
    }

    @After
    public void tearDown() {
        System.clearProperty("notify.info.url");
        if (server != null) {
            server.stop(0);
        }
    }

    private RetrievePasswordByScanActivity open() {
        RetrievePasswordByScanActivity scan = Robolectric.buildActivity(RetrievePasswordByScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordByScanActivity.class)).setup().get();
        // Idling lets the screen's device search deliver its results before the test reads
        // deviceList.
        ShadowLooper.idleMainLooper();
        return scan;
    }

    private void tapDevice(RetrievePasswordByScanActivity scan, String sn) {
        for (int i = 0; i < scan.deviceList.size(); i++) {
            // Serials are held as bytes and converted for the comparison. The click position is i
            // + 1, so deviceList index 0 sits at list position 1.
            if (sn.equals(app.data.DataConverter.bytesToString(scan.deviceList.get(i).st_14_sSn))) {
                ((ListView) scan.findViewById(R.id.pslv_search_result)).performItemClick(null, i + 1, i + 1);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the serial is not among the search results.
        throw new AssertionError(sn + " not listed");
    }

    @Test
    public void aListedDeviceIsResetByItsSafetyAnswers() {
        World.devices.get("a148faa8d76b100a").password = "dvrPass9";
        // Stores two answers, hashed with DevMD5Encrypt, under question indexes 1 and 2. With
        // empty custom questions, the screen shows the built-in texts asserted below.
        World.setConfig("a148faa8d76b100a", "General.PwdSafety", -1, JSON.parseObject("{\"PwdReset\": ["
                + "{\"CustomQuestion\": \"\", \"QuestionAnswer\": \"" + FunSDK.DevMD5Encrypt("Rex") + "\", \"QuestionIndex\": 1},"
                + "{\"CustomQuestion\": \"\", \"QuestionAnswer\": \"" + FunSDK.DevMD5Encrypt("Paris") + "\", \"QuestionIndex\": 2}]}"));
        RetrievePasswordByScanActivity scan = open();
        assertEquals(2, scan.deviceList.size()); // the two devices online
        tapDevice(scan, "f0e1d2c3b4a59687");
        // The other online device doesn't support the reset, and tapping it only raises this
        // toast.
        assertEquals("dev_not_support_reset_devPwd", ShadowToast.getTextOfLatestToast());
        tapDevice(scan, "a148faa8d76b100a");
        // follow builds the activity that the scan screen started.
        RetrievePasswordActivity retrieve = follow(scan, RetrievePasswordActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals("Name of your first pet?", AccountJobsTest.text(retrieve, R.id.tv_question1));
        assertEquals("City where you were born?", AccountJobsTest.text(retrieve, R.id.tv_question2));
        type(retrieve, R.id.et_answer1, "Rex");
        type(retrieve, R.id.et_answer2, "London");
        click(retrieve, R.id.btn_retrieve_ok);
        // One wrong answer rejects the pair and leaves the device's password as it was.
        assertEquals("answer_error", ShadowToast.getTextOfLatestToast());
        assertEquals("dvrPass9", World.devices.get("a148faa8d76b100a").password);
        type(retrieve, R.id.et_answer2, "Paris");
        click(retrieve, R.id.btn_retrieve_ok);
        assertEquals("Reset_Pwd_Success", ShadowToast.getTextOfLatestToast());
        // The right pair clears the password to empty, after which World.login to the device
        // returns 0.
        assertEquals("", World.devices.get("a148faa8d76b100a").password);
        assertEquals(0, World.login("a148faa8d76b100a"));
    }

    @Test
    public void aScannedCodeTellsWhereTheResetCodeWent() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify-info", exchange -> {
            // Decodes the first query parameter after skipping its first three characters. A value
            // such as SN:a1b2c3d4e5f60718 gets a JSON reply holding sn a1b2c3d4e5f60718 and a
            // notify email; any other value gets an empty object.
            String qr = URLDecoder.decode(exchange.getRequestURI().getRawQuery().split("&")[0].substring(3), "UTF-8");
            String body = qr.startsWith("SN:") ? "{\"sn\":\"" + qr.substring(3) + "\",\"notifyEmail\":\"owner@mail.test\"}" : "{}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, which can differ from the string's char
            // count.
            exchange.sendResponseHeaders(200, b.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(b);
            }
        });
        server.start();
        System.setProperty("notify.info.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/notify-info");
        // The camera permission lets the scan button open the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        RetrievePasswordByScanActivity scan = open();
        click(scan, R.id.retrieve_pwd_btn);
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Hands back a scan result under core_result, as CaptureActivity would.
        shadowOf(scan).receiveResult(capture, android.app.Activity.RESULT_OK,
                new Intent().putExtra("core_result", "SN:a148faa8d76b100a"));
        // The lookup runs off the main thread, so the test waits up to 100 rounds of 50 ms for a
        // toast to appear.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The toast text doubles as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(":owner@mail.test"));
    }
}
