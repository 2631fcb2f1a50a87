// Stand-in world: the SDK's own log. Not a vendor class. LogInit sets where its lines go (flag 1: to the handle as
// message 1 with the line in str; 2: appended to the file; 4: one UDP datagram each to server:port); each answer the
// SDK gives is a line.
package com.lib.world;

import com.lib.MsgContent;
import com.lib.SdkAnswers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Logs {
    private static int handle;
    private static String server;
    private static int port;
    private static String file;
    private static int flags;
    private static final ExecutorService net = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sdk-log");
        t.setDaemon(true);
        return t;
    });

    private Logs() {
    }

    public static int init(int h, String logServer, int logPort, String logFile, int logFlags) {
        handle = h;
        server = logServer;
        port = logPort;
        file = logFile;
        flags = logFlags;
        line("LogInit " + logServer + ":" + logPort + " flags " + logFlags);
        return 0;
    }

    public static void line(String text) {
        if ((flags & 1) != 0 && handle > 0) {
            SdkAnswers.answer(handle, 1, 0, 0, new MsgContent(handle, 0, text, null, 0));
        }
        if ((flags & 2) != 0 && file != null) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // no log file then, as when the folder is missing
            }
        }
        if ((flags & 4) != 0 && server != null) {
            final String host = server;
            final int to = port;
            net.execute(() -> {
                byte[] data = text.getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), to));
                } catch (IOException e) {
                    // the log server is not there
                }
            });
        }
    }
}
