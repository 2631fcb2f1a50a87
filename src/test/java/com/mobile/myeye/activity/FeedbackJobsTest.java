/*
 * Sends feedback through FeedbackActivity to an SMTP listener on loopback and checks the mail that
 * arrives. startSmtp opens the listener on a free port, points the feedback.smtp.server property
 * at it and answers one session on a daemon thread, appending message lines to the shared mail
 * buffer under its lock. stopSmtp clears the property and closes the socket. The sending tests
 * fill in and send the screen, poll with awaitResult until it finishes, then compare the recorded
 * text with MIME base64 of the expected body, attachment and subject.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.SettingsRoute.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.DevMemorySettingActivity;
import com.mobile.optimus.connect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import app.common.ReceiverUtils;
import app.player.DeviceManager;
import app.status.StatusChecker;

/** Feedback mailed to the SMTP server the setting names (a tiny one on loopback here). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
    private ServerSocket smtp;
    /**
     * The server thread writes this buffer and the test thread reads it, so both sides synchronize
     * on it.
     */
    private final StringBuilder mail = new StringBuilder();

    /** Takes one mail session: answers each command and keeps what comes after DATA. */
    @Before
    public void startSmtp() throws Exception {
        StatusChecker.getInstance().setStatus(0); // the launcher has run
        // Port 0 picks a free port, which is read back for the property, and a backlog of 1 fits
        // the single connection.
        smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("feedback.smtp.server", "127.0.0.1:" + smtp.getLocalPort());
        Thread server = new Thread(() -> {
            // Only one connection is accepted, so each test gets one mail session.
            try (Socket s = smtp.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write("220 here\r\n".getBytes());
                boolean data = false;
                for (String line; (line = in.readLine()) != null; ) {
                    if (data) {
                        // Inside DATA each line is kept with a newline until the lone dot. The dot
                        // itself is not kept, and it ends the message with 250 queued.
                        data = !line.equals(".");
                        synchronized (mail) {
                            mail.append(data ? line + "\n" : "");
                        }
                        if (!data) {
                            out.write("250 queued\r\n".getBytes());
                        }
                    } else if (line.equals("DATA")) {
                        data = true;
                        out.write("354 go on\r\n".getBytes());
                    } else {
                        out.write((line.equals("QUIT") ? "221 bye\r\n" : "250-ok\r\n250 ok\r\n").getBytes());
                    }
                }
            } catch (Exception e) {
                // the test ends the server
            }
        });
        // As a daemon, the thread cannot hold the JVM open when no client ever connects.
        server.setDaemon(true);
        server.start();
    }

    @After
    public void stopSmtp() throws Exception {
        // Clearing the property stops later tests from reaching a closed port.
        System.clearProperty("feedback.smtp.server");
        smtp.close();
    }

    private String mail() {
        // Takes a snapshot under the same lock the server appends with.
        synchronized (mail) {
            return mail.toString();
        }
    }

    /** Lets the mail thread finish and its answer arrive. */
    private static void awaitResult(FeedbackActivity screen) throws InterruptedException {
        // Runs up to 500 rounds of 20 ms, about ten seconds, each draining the main looper so the
        // result the mail thread posts can run. On timeout it returns quietly and the caller's
        // assertions report the failure.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static String b64(String text) {
        // The MIME encoder wraps at 76 characters with CRLF. The server's readLine drops line ends
        // and adds LF back, so CRLF becomes LF to match the recorded text.
        return Base64.getMimeEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)).replace("\r\n", "\n");
    }

    private static void write(String path, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void feedbackWithTheLogIsMailedWhileTheWaitingDialogShows() throws Exception {
        // The log is written first so the attachment has known bytes to compare.
        write(MyEyeApplication.getLogFilePath(), "LogInit 127.0.0.1:9911 flags 2\n");
        Intent general = SettingsRoute.openSetting(SettingsRoute.openMain(), "general");
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class, general).setup().get();
        ViewGroup rows = settings.settingsContainer;
        View feedbackRow = null;
        // Looks for the row whose title reads feedback_title. If no row matches, feedbackRow stays
        // null and the click below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_setting_title);
            if (title != null && "feedback_title".contentEquals(title.getText())) {
                feedbackRow = rows.getChildAt(i);
            }
        }
        feedbackRow.performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.feedback_information)).setText("The live view stops after a minute");
        ((EditText) screen.findViewById(R.id.feedback_link_information)).setText("me@home.example");
        ((CheckBox) screen.findViewById(R.id.feedback_Checkbox)).setChecked(true);
        screen.findViewById(R.id.feedback_send_message).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The waiting dialog is already showing right after the click, while the mail goes out on
        // the mail thread.
        assertTrue(waiting.isShowing());

        awaitResult(screen);
        assertTrue(screen.isFinishing());
        assertFalse(waiting.isShowing());
        assertEquals("feedback_send_success", ShadowToast.getTextOfLatestToast());
        String sent = mail();
        assertTrue(sent.contains("To: support@mail.example"));
        // The body is the description, a newline, Link_Information and then the contact, base64
        // encoded.
        assertTrue(sent.contains(b64("The live view stops after a minute\nLink_Informationme@home.example")));
        assertTrue(sent.contains("filename=\"" + new File(MyEyeApplication.getLogFilePath()).getName() + "\""));
        assertTrue(sent.contains(b64("LogInit 127.0.0.1:9911 flags 2\n")));
    }

    /**
     * The contact field is left as it is, and intent may be null for a screen opened without
     * extras.
     */
    private static FeedbackActivity type(Intent intent, String text, boolean log) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.feedback_information)).setText(text);
        ((CheckBox) screen.findViewById(R.id.feedback_Checkbox)).setChecked(log);
        screen.findViewById(R.id.feedback_send_message).performClick();
        return screen;
    }

    @Test
    public void emptyTextOrNoNetworkSendsNothing() throws Exception {
        FeedbackActivity screen = type(null, "", false);
        assertEquals("content_is_null", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // With a null active network the next screen reports no connection. It neither shows a
        // dialog nor finishes.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = type(null, "It crashed", false);
        assertEquals("network_not_connected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theStorageHeadFromTheStorageScreensHiddenExportIsAttachedInsteadOfTheLog() throws Exception {
        World.reset();
        DeviceManager.getInstance().currentDevId = "a1b2c3d4e5f60718";
        DevMemorySettingActivity storage = Robolectric.buildActivity(DevMemorySettingActivity.class).setup().get();
        idle(); // the device sends its storage head, zipped
        // Four taps on rl_feedback come before the btn_feedback click that starts the feedback
        // screen with the zip path.
        for (int i = 0; i < 4; i++) {
            storage.findViewById(R.id.rl_feedback).performClick();
        }
        storage.findViewById(R.id.btn_feedback).performClick();
        Intent intent = shadowOf(storage).getNextStartedActivity();
        String zip = intent.getStringExtra("filePath");
        // The log box is ticked, yet the checks below are on the zip's file name and bytes.
        FeedbackActivity screen = type(intent, "Disk 2 is not seen", true);
        awaitResult(screen);
        assertEquals("feedback_send_success", ShadowToast.getTextOfLatestToast());
        String sent = mail();
        assertTrue(sent.contains("filename=\"" + new File(zip).getName() + "\""));
        assertTrue(sent.contains(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(new File(zip).toPath()))
                .replace("\r\n", "\n")));
        String app = ReceiverUtils.getAppName(screen);
        // The subject is an RFC 2047 encoded word: the app name followed by StorageHeadData in
        // UTF-8, in base64 without line breaks.
        assertTrue(sent.contains("Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(
                (app + "StorageHeadData").getBytes(StandardCharsets.UTF_8)) + "?="));
    }

    @Test
    public void aMissingLogIsToldAndAnUnreachableServerFails() throws Exception {
        new File(MyEyeApplication.getLogFilePath()).delete();
        // Closing the listener makes the connection to the named port fail. The later close in
        // stopSmtp does no harm, since ServerSocket.close may be called again.
        smtp.close(); // the named server is not there
        FeedbackActivity screen = type(null, "It crashed", true);
        // The missing log is reported at once. The send still goes ahead and fails, finishing the
        // screen with the failure toast.
        assertEquals("logfile_not_exists", ShadowToast.getTextOfLatestToast());
        Dialog waiting = ShadowDialog.getLatestDialog();
        awaitResult(screen);
        assertTrue(screen.isFinishing());
        assertFalse(waiting.isShowing());
        assertEquals("feedback_send_failed", ShadowToast.getTextOfLatestToast());
    }
}
