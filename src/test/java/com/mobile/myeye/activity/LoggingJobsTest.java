package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.SettingsRoute.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.entity.Logging;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.service.LoggingService;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.player.util.PreferenceUtils;

/** The log list, its settings and the service that collects as set. */
@RunWith(RobolectricTestRunner.class)
public class LoggingJobsTest {

    @Before
    public void fresh() throws Exception {
        // Drops the cached PreferenceUtils through reflection, so the next getInstance builds a
        // new one and a save from an earlier test is not read back here.
        Field f = PreferenceUtils.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // Without this, lines queued in an earlier test would show, and the empty-list check
        // further down would fail.
        LoggingService.logQueue = null;
        // With the file gone, the upload button has nothing to share, which the second test's "No
        // Files !!!" toast depends on. The file checks then see only this test's lines.
        new File(MyEyeApplication.getLogFilePath()).delete();
    }

    /** Opens the log settings from the log list, sets them and saves; returns the service start. */
    private static Intent save(LoggingActivity logs, String server, String port, int... toggles) {
        // The intent the click started is handed to the built settings screen, so that screen gets
        // the same extras a real start would.
        logs.findViewById(R.id.tv_logging_setting).performClick();
        Intent next = shadowOf(logs).getNextStartedActivity();
        assertEquals(LoggingSettingActivity.class.getName(), next.getComponent().getClassName());
        LoggingSettingActivity settings = Robolectric.buildActivity(LoggingSettingActivity.class, next).setup().get();
        ((EditText) settings.findViewById(R.id.et_logging_setting_server)).setText(server);
        ((EditText) settings.findViewById(R.id.et_logging_setting_port)).setText(port);
        // Each id is clicked once and so flips that switch away from its default state.
        for (int id : toggles) {
            settings.findViewById(id).performClick();
        }
        settings.findViewById(R.id.tv_logging_setting_save).performClick();
        // The toast and the finishing screen confirm the save went through before the started
        // service is looked up.
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // Robolectric only records a started service and does not run it, so the service is built
        // and given one start command here.
        Intent service = SettingsRoute.startedService(LoggingService.class);
        Robolectric.buildService(LoggingService.class, service).create().startCommand(0, 1);
        // Runs the work the service posted, so the init line is logged before the intent is
        // returned.
        idle();
        return service;
    }

    @Test
    public void theLogIsCollectedAsSetListedSharedAndCleared() throws Exception {
        MyEyeMainActivity main = SettingsRoute.openMain();
        Intent intent = SettingsRoute.openSetting(main, "Logging");
        assertEquals(LoggingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoggingActivity> controller = Robolectric.buildActivity(LoggingActivity.class, intent).setup();
        LoggingActivity logs = controller.get();
        // Zero, because fresh() emptied the queue the list reads.
        assertEquals(0, logs.adapter.getCount());

        // Port 0 makes the system pick a free port, and that port is then typed in as the log
        // server's port. The five-second timeout makes receive() fail instead of hanging if
        // nothing is sent.
        try (DatagramSocket logServer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            logServer.setSoTimeout(5000);
            // The list is left while the settings screen works. Its count is only checked after
            // the controller brings it back to the front.
            controller.pause().stop();
            // ui and file are on by default; net turned on, to this machine's log server
            save(logs, "127.0.0.1", String.valueOf(logServer.getLocalPort()), R.id.iv_net_show);
            FunSDK.SysGetDevList(main.getUserId(), "", "", 0); // the SDK at work: one more line
            idle();
            controller.restart().start().resume();

            // Two lines: the init line written when the service started and the SDK result from
            // the call above.
            assertEquals(2, logs.adapter.getCount());
            String first = ((Logging) logs.adapter.getItem(0)).msg;
            // The first line names the server and port just typed, so the port here is the one the
            // socket was given.
            assertEquals("LogInit 127.0.0.1:" + logServer.getLocalPort() + " flags 7", first);
            assertTrue(((Logging) logs.adapter.getItem(1)).msg.startsWith("OnFunSDKResult what 5000"));
            // The first datagram the socket gets must be byte for byte the init line that heads
            // the list.
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            logServer.receive(packet);
            assertEquals(first, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
        // Read after the socket is closed; the file starts with the same init line, because file
        // logging is on by default.
        String file = new String(Files.readAllBytes(new File(MyEyeApplication.getLogFilePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(file.startsWith("LogInit 127.0.0.1:"));

        // Upload wraps a send intent in a chooser. The shared Uri goes through the app's
        // "<package>.provider" authority, and its path ends with the log file's absolute path.
        logs.findViewById(R.id.tv_logging_upload).performClick();
        Intent chooser = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith(new File(MyEyeApplication.getLogFilePath()).getAbsolutePath()));

        // Clearing empties both the list's adapter and the service's queue.
        logs.findViewById(R.id.tv_logging_clear).performClick();
        assertEquals(0, logs.adapter.getCount());
        assertTrue(LoggingService.getLogQueue().isEmpty());
    }

    @Test
    public void withTheListOffOnlyTheFileCollectsAndAnEmptyServerKeepsTheLastOne() throws Exception {
        LoggingActivity logs = Robolectric.buildActivity(LoggingActivity.class,
                SettingsRoute.openSetting(SettingsRoute.openMain(), "Logging")).setup().get();
        // No file exists yet, because fresh() deleted it.
        logs.findViewById(R.id.tv_logging_upload).performClick(); // nothing logged yet
        assertEquals("No Files !!!", ShadowToast.getTextOfLatestToast());

        save(logs, "", "", R.id.iv_ui_show);
        assertTrue(LoggingService.getLogQueue().isEmpty());
        String file = new String(Files.readAllBytes(new File(MyEyeApplication.getLogFilePath()).toPath()), StandardCharsets.UTF_8);
        assertEquals("LogInit 127.0.0.1:9911 flags 2\n", file);

        // Built with no intent, the screen reads the saved values back: the server and port shown
        // by the file line, and the switch values expected after the save above.
        LoggingSettingActivity again = Robolectric.buildActivity(LoggingSettingActivity.class).setup().get();
        assertEquals("127.0.0.1", again.getTextById(R.id.et_logging_setting_server));
        assertEquals("9911", again.getTextById(R.id.et_logging_setting_port));
        assertEquals(0, again.getViewValue(R.id.iv_ui_show));
        assertEquals(2, again.getViewValue(R.id.iv_file_show));
        assertEquals(0, again.getViewValue(R.id.iv_net_show));
    }
}
