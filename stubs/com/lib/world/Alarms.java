// Stand-in world: the alarm server (MPS), the alarms devices raise and their pictures. Not a vendor class; FunSDK and
// MpsClient answer through it. A test or the start example raises an alarm with Alarms.raise(sn, channel, event): the
// server keeps it with its picture and sends it (6007) to every app handle linked to the device.
package com.lib.world;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.lib.SdkAnswers;

import app.data.DataConverter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class Alarms {
    // The server has no alarm (or no picture) for what was asked.
    public static final int ERR_NOT_FOUND = -11307;

    // What the server holds for a device: the app handles linked to it and its alarms, oldest first.
    private static final class Server {
        final Set<Integer> links = new LinkedHashSet<>();
        final List<JSONObject> alarms = new ArrayList<>();
        final Map<String, byte[]> pictures = new HashMap<>();
    }

    // Kept per device object, so World.reset() (which makes the devices anew) forgets it all.
    private static final Map<World.Device, Server> servers = new WeakHashMap<>();
    private static long lastId = 1000;

    private Alarms() {
    }

    private static synchronized Server server(String sn) {
        World.Device d = World.device(sn);
        if (d == null) {
            return null;
        }
        Server s = servers.get(d);
        if (s == null) {
            s = new Server();
            servers.put(d, s);
        }
        return s;
    }

    /** MpsClient.LinkDev: the device's alarms go to handle from now on, once its login is right. 6000. */
    public static void link(int handle, String sn, String user, String pwd, int seq) {
        Server s = server(sn);
        int result = s == null ? World.ERR_OFFLINE
                : !World.device(sn).password.equals(pwd == null ? "" : pwd) ? World.ERR_PASSWORD : 0;
        if (result == 0) {
            synchronized (Alarms.class) {
                s.links.add(handle);
            }
        }
        SdkAnswers.answer(handle, 6000, result, 0, new MsgContent(handle, seq, sn, null, 0));
    }

    /** MpsClient.UnlinkDev (only this handle) and UnlinkAllAccountsOfDev (every one). 6001. */
    public static void unlink(int handle, String sn, boolean all, int seq) {
        Server s = server(sn);
        if (s != null) {
            synchronized (Alarms.class) {
                if (all) {
                    s.links.clear();
                } else {
                    s.links.remove(handle);
                }
            }
        }
        SdkAnswers.answer(handle, 6001, s == null ? World.ERR_OFFLINE : 0, 0, new MsgContent(handle, seq, sn, null, 0));
    }

    /** FunSDK.DevSetAttrAlarm: the device's own alarm switch (attribute 2, data[0] 1 on, 0 off). 5110, arg2 = state. */
    public static void setAttrAlarm(int handle, String devId, int attr, byte[] data, int seq) {
        int result = World.login(devId);
        int on = data != null && data.length > 0 ? data[0] : 0;
        SdkAnswers.answer(handle, 5110, result, result < 0 ? 0 : on, new MsgContent(handle, seq, devId, null, attr));
    }

    /** A device raises an alarm now: kept with a picture, and sent (6007) to the handles linked to it. */
    public static String raise(String sn, int channel, String event) {
        return raise(sn, channel, event, new Date());
    }

    /** The same at another time (an earlier day's alarm); returns the alarm's id. */
    public static String raise(String sn, int channel, String event, Date when) {
        Server s = server(sn);
        if (s == null) {
            throw new IllegalArgumentException("no device " + sn);
        }
        JSONObject alarm = new JSONObject(true);
        List<Integer> handles;
        synchronized (Alarms.class) {
            String id = String.valueOf(++lastId);
            byte[] picture = picture(channel, id);
            alarm.put("ID", id);
            alarm.put("SerialNumber", sn);
            alarm.put("Channel", channel);
            alarm.put("Event", event);
            alarm.put("StartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(when));
            alarm.put("Status", "Start");
            alarm.put("PicSize", picture.length);
            s.alarms.add(alarm);
            s.pictures.put(id, picture);
            handles = new ArrayList<>(s.links);
        }
        JSONObject message = new JSONObject();
        message.put("AlarmInfo", alarm);
        for (int h : handles) {
            SdkAnswers.answer(h, 6007, 0, 0, new MsgContent(h, 0, sn, World.bytes(message.toJSONString()), 0));
        }
        return alarm.getString("ID");
    }

    /**
     * MpsClient.SearchAlarmInfo: the device's alarms in the request's time range (and channel, unless -1), at most
     * st_06_Number of them (0: all). 6003 with arg1 = arg3 = the count and pData = the alarms' JSON texts, each
     * ending in a zero; ERR_NOT_FOUND when there are none.
     */
    public static void search(int handle, byte[] request, int seq) {
        XPMS_SEARCH_ALARMINFO_REQ req = new XPMS_SEARCH_ALARMINFO_REQ();
        DataConverter.bytesToObj(req, request);
        String sn = DataConverter.bytesToString(req.st_00_Uuid);
        String from = req.st_02_StarTime.toString();
        String to = req.st_03_EndTime.toString();
        Server s = server(sn);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        if (s != null) {
            synchronized (Alarms.class) {
                for (JSONObject a : s.alarms) {
                    String time = a.getString("StartTime");
                    if (time.compareTo(from) >= 0 && time.compareTo(to) <= 0
                            && (req.st_04_Channel < 0 || req.st_04_Channel == a.getIntValue("Channel"))
                            && (req.st_06_Number <= 0 || count < req.st_06_Number)) {
                        byte[] b = World.bytes(a.toJSONString());
                        out.write(b, 0, b.length);
                        count++;
                    }
                }
            }
        }
        SdkAnswers.answer(handle, 6003, count == 0 ? ERR_NOT_FOUND : count, 0,
                new MsgContent(handle, seq, sn, out.toByteArray(), count));
    }

    /** MpsClient.DownloadAlarmImage: the alarm's picture (its ID read from infoJson) written to path. 6004, str = path. */
    public static void downloadImage(int handle, String sn, String path, String infoJson, int seq) {
        Server s = server(sn);
        byte[] picture = null;
        try {
            JSONObject info = JSON.parseObject(infoJson);
            synchronized (Alarms.class) {
                picture = s == null || info == null ? null : s.pictures.get(info.getString("ID"));
            }
        } catch (RuntimeException e) {
            picture = null;
        }
        int result = picture == null ? ERR_NOT_FOUND : 0;
        if (picture != null) {
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            } catch (IOException e) {
                result = World.ERR_NO_CONFIG;
            }
        }
        SdkAnswers.answer(handle, 6004, result, 0, new MsgContent(handle, seq, path, null, 0));
    }

    /**
     * FunSDK.JPGHead_Read_Exif: a fisheye camera's picture carries its lens parameters in a header segment of the
     * JPEG (an APPn or comment segment whose data holds "FishEye"); that segment's data, else null.
     */
    public static byte[] fishEyeHeader(String path) {
        byte[] jpg;
        try {
            jpg = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
        int at = 2;
        if (jpg.length < 4 || (jpg[0] & 0xff) != 0xff || (jpg[1] & 0xff) != 0xd8) {
            return null;
        }
        while (at + 4 <= jpg.length && (jpg[at] & 0xff) == 0xff && (jpg[at + 1] & 0xff) != 0xda) {
            int marker = jpg[at + 1] & 0xff;
            int len = ((jpg[at + 2] & 0xff) << 8) | (jpg[at + 3] & 0xff);
            if (len < 2 || at + 2 + len > jpg.length) {
                return null;
            }
            String data = new String(jpg, at + 4, len - 2, StandardCharsets.ISO_8859_1);
            if ((marker >= 0xe0 && marker <= 0xef || marker == 0xfe) && data.contains("FishEye")) {
                return Arrays.copyOfRange(jpg, at + 4, at + 2 + len);
            }
            at += 2 + len;
        }
        return null;
    }

    // A small JPEG of one colour (by channel and id), as the camera's snapshot of the alarm.
    private static byte[] picture(int channel, String id) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((Math.abs(channel * 5 + id.hashCode()) % 12) / 12f, 0.6f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
