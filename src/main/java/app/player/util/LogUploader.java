/*
 * run calls send, which opens a socket to the configured server and walks the SMTP dialogue one
 * command at a time. It stops at the first reply whose code is not the expected one. message
 * builds the whole MIME text sent after DATA, and reply reads each answer. The caller learns the
 * outcome only as the handler's message code.
 */
package app.player.util;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Sends a feedback mail by SMTP to the mail server named by the system property "feedback.smtp.server"
 * (host:port, this machine's port 25 when unset), with the attachment (when there is one) as a MIME
 * part. Tells the handler what 1 on success, 0 on failure.
 */
public class LogUploader implements Runnable {
    private final FeedbackInfo info;
    private final Handler handler;

    public LogUploader(FeedbackInfo info, Handler handler) {
        this.info = info;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Any failure, such as a refused connection or an unexpected reply code, becomes what 0,
        // with no further detail.
        handler.sendEmptyMessage(send() ? 1 : 0);
    }

    private boolean send() {
        String server = System.getProperty("feedback.smtp.server", "127.0.0.1:25");
        // The value is split at the last colon, so "mailhost:2525" gives host "mailhost" and port
        // 2525.
        int colon = server.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            // Connecting gives up after 10 seconds, and each later read waits at most 20 seconds
            // before throwing, which send turns into false.
            socket.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))), 10000);
            socket.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            // The chain short-circuits: a 550 answer to RCPT TO skips DATA and QUIT and returns
            // false. The "\r\n." after the message, plus the line end that command adds, forms the
            // end-of-data line. Base64 lines never start with a dot, so no dot-stuffing is needed.
            return reply(in, 220)
                    && command(out, in, "HELO localhost", 250)
                    && command(out, in, "MAIL FROM:<" + oneLine(info.sender) + ">", 250)
                    && command(out, in, "RCPT TO:<" + oneLine(info.recipient) + ">", 250)
                    && command(out, in, "DATA", 354)
                    && command(out, in, message() + "\r\n.", 250)
                    && command(out, in, "QUIT", 221);
        } catch (IOException e) {
            return false;
        }
    }

    private String message() throws IOException {
        // The boundary holds the current time so that it differs between mails. Base64 parts
        // cannot contain it, because '-' is not in the base64 alphabet.
        String boundary = "feedback-" + System.currentTimeMillis();
        StringBuilder text = new StringBuilder();
        text.append("From: ").append(oneLine(info.username)).append(" <").append(oneLine(info.sender)).append(">\r\n");
        text.append("To: ").append(oneLine(info.recipient)).append("\r\n");
        text.append("Reply-To: ").append(oneLine(info.replyTo)).append("\r\n");
        // The subject goes out as a UTF-8 base64 encoded word, so non-ASCII text survives in the
        // header.
        text.append("Subject: =?UTF-8?B?")
                .append(Base64.getEncoder().encodeToString(info.subject.getBytes(StandardCharsets.UTF_8))).append("?=\r\n");
        text.append("MIME-Version: 1.0\r\n");
        text.append("Content-Type: multipart/mixed; boundary=").append(boundary).append("\r\n\r\n");
        text.append("--").append(boundary).append("\r\n");
        text.append("Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n");
        // The MIME encoder wraps its output into CRLF-separated lines of at most 76 characters.
        text.append(Base64.getMimeEncoder().encodeToString(info.body.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        if (info.attachment != null && new File(info.attachment).isFile()) {
            File file = new File(info.attachment);
            text.append("--").append(boundary).append("\r\n");
            text.append("Content-Type: application/octet-stream; name=\"").append(file.getName()).append("\"\r\n");
            text.append("Content-Transfer-Encoding: base64\r\n");
            text.append("Content-Disposition: attachment; filename=\"").append(file.getName()).append("\"\r\n\r\n");
            text.append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(file.toPath()))).append("\r\n");
        }
        text.append("--").append(boundary).append("--");
        return text.toString();
    }

    private static boolean command(OutputStream out, BufferedReader in, String line, int expected) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return reply(in, expected);
    }

    private static String oneLine(String value) {
        // CR and LF are stripped so that a value cannot start a new SMTP command or header line.
        return value == null ? null : value.replaceAll("[\r\n]", "");
    }

    /**
     * Reads a (possibly multi-line) SMTP reply and checks its code.
     */
    private static boolean reply(BufferedReader in, int expected) throws IOException {
        String line;
        // A hyphen right after the three-digit code marks a continuation line. Reading goes on
        // until the line with a space there, for example "250-SIZE" and then "250 OK".
        do {
            line = in.readLine();
            // End of stream, or a line too short to hold a code, counts as failure.
            if (line == null || line.length() < 3) {
                return false;
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        return line.startsWith(String.valueOf(expected));
    }
}
