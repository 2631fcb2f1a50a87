// Stand-in world: a device's live media, talk and PTZ. Not a vendor class; FunSDK answers through it.
package com.lib.world;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
import com.lib.SdkAnswers;
import com.lib.bean.HandleConfigData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.data.DataConverter;

public final class Live {
    public static final int MSG_START_PLAY = 5501;
    public static final int MSG_START_TALK = 5507;
    public static final int MSG_FISHEYE_FRAME = 5516;
    public static final int MSG_FIRST_FRAME = 5517;
    // How a stream reached its device (MsgContent.arg3 of 5501): the world's devices are on the LAN, reached by IP.
    public static final int CONNECT_IP = 2;

    /** A stream the app opened: the device and channel it shows, and what was done to it. */
    public static final class Stream {
        public String sn;
        public int channel;
        public int streamType;
        public boolean paused;
        public int volume;
        public String recordPath;
        public boolean stopped;
    }

    /** A talk the app opened: channel -1 talks to the whole device. */
    public static final class Talk {
        public String sn;
        public int channel;
    }

    public static final Map<Integer, Stream> streams = new HashMap<>();
    public static final Map<Integer, Talk> talks = new HashMap<>();
    // The PTZ command each device channel ("sn.ch") is moving by now; none while it stands still.
    public static final Map<String, Integer> moving = new HashMap<>();

    private Live() {
    }

    /** Opens a stream when the device lets the app in; the answer says so, or gives the device's error. */
    public static synchronized int realPlay(int handle, String devId, int channel, int streamType, int seq) {
        int playHandle = SdkAnswers.newHandle();
        int result = World.login(devId);
        if (result == 0) {
            Stream s = new Stream();
            s.sn = devId;
            s.channel = channel;
            s.streamType = streamType;
            streams.put(playHandle, s);
        }
        // A fisheye camera's stream tells its lens frame ("FishEye" config) before it starts.
        Object frame = result == 0 ? World.config(devId, "FishEye", channel) : null;
        if (frame != null) {
            SdkAnswers.answer(handle, MSG_FISHEYE_FRAME, 0, channel, new MsgContent(playHandle, seq, devId,
                    World.bytes(JSON.toJSONString(frame)), 0));
        }
        SdkAnswers.answer(handle, MSG_START_PLAY, result, 0, new MsgContent(playHandle, seq, devId, null, CONNECT_IP));
        if (result == 0) {
            // The first picture arrived: the app may take its thumbnail.
            SdkAnswers.answer(handle, MSG_FIRST_FRAME, 0, 0, new MsgContent(playHandle, seq, devId, null, 0));
        }
        return playHandle;
    }

    public static synchronized int stop(int playHandle) {
        Stream s = streams.get(playHandle);
        if (s != null) {
            s.stopped = true;
        }
        return 0;
    }

    // The open stream of a handle. Handles of other areas' media (playback) are not kept here: null.
    private static Stream open(int playHandle) {
        Stream s = streams.get(playHandle);
        return s == null || s.stopped ? null : s;
    }

    private static boolean closed(int playHandle) {
        return streams.containsKey(playHandle) && streams.get(playHandle).stopped;
    }

    public static synchronized int pause(int playHandle, int pause) {
        Stream s = open(playHandle);
        if (s != null) {
            s.paused = pause == 1;
        }
        return 0;
    }

    public static synchronized int setSound(int playHandle, int volume) {
        Stream s = open(playHandle);
        if (s != null) {
            s.volume = volume;
        }
        return 0;
    }

    /** A picture of an open stream: a small placeholder file where it was asked for. */
    public static synchronized int snap(int playHandle, String path) {
        return closed(playHandle) ? -1 : writePlaceholder(path);
    }

    public static synchronized int startRecord(int playHandle, String path) {
        Stream s = open(playHandle);
        if (closed(playHandle) || s != null && s.recordPath != null || writePlaceholder(path) < 0) {
            return -1;
        }
        if (s != null) {
            s.recordPath = path;
        }
        return 0;
    }

    public static synchronized int stopRecord(int playHandle) {
        Stream s = open(playHandle);
        if (s != null) {
            s.recordPath = null;
        }
        return 0;
    }

    // A few bytes where a picture or a recording was asked for: nothing is decoded here.
    static int writePlaceholder(String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0});
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized int startTalk(int handle, String devId, int channel, int seq) {
        int talkHandle = SdkAnswers.newHandle();
        int result = World.login(devId);
        if (result == 0) {
            Talk t = new Talk();
            t.sn = devId;
            t.channel = channel;
            talks.put(talkHandle, t);
        }
        SdkAnswers.answer(handle, MSG_START_TALK, result, 0, new MsgContent(talkHandle, seq, devId, null, 0));
        return talkHandle;
    }

    public static synchronized int stopTalk(int talkHandle) {
        return talks.remove(talkHandle) == null ? -1 : 0;
    }

    /** A PTZ command: stop 0 starts the move, stop 1 ends it. */
    public static synchronized int ptz(String devId, int channel, int cmd, int stop) {
        int result = World.login(devId);
        if (result == 0) {
            if (stop == 0) {
                moving.put(devId + "." + channel, cmd);
            } else {
                moving.remove(devId + "." + channel);
            }
        }
        return result;
    }

    /**
     * The channel that carries the device's channels mixed into one stream (one past its last channel), when the
     * device's SystemFunction says it can; else -1.
     */
    public static synchronized int mixedChannel(String devId) {
        World.Device d = World.device(devId);
        return d != null && canSplit(d) ? d.channels.size() : -1;
    }

    private static boolean canSplit(World.Device d) {
        Object f = d.configs.get("SystemFunction");
        JSONObject enc = f instanceof JSONObject ? ((JSONObject) f).getJSONObject("EncodeFunction") : null;
        return enc != null && enc.getBooleanValue("MultiChannel");
    }

    /** Answers a DevCmdGeneral command of this area and returns true; false leaves it to the generic answer. */
    public static boolean command(int handle, String devId, int cmd, String name, byte[] data, int channel, int seq) {
        if (!"OPMultiChannelSplit".equals(name)) {
            return false;
        }
        // The device composes the channels it is sent, if it can split and has them all.
        World.Device d = World.device(devId);
        Object sent = data == null ? null : HandleConfigData.getConfigValue(DataConverter.bytesToString(data), name);
        int result = canSplit(d) && sent instanceof JSONObject ? 0 : World.ERR_NO_CONFIG;
        JSONArray chs = result == 0 ? ((JSONObject) sent).getJSONArray("SplitChannel") : null;
        for (int i = 0; chs != null && i < chs.size(); i++) {
            if (chs.getIntValue(i) < 0 || chs.getIntValue(i) >= d.channels.size()) {
                result = World.ERR_NO_CONFIG;
            }
        }
        if (result == 0) {
            World.setConfig(devId, name, -1, sent);
        }
        SdkAnswers.answer(handle, 5131, result, cmd, new MsgContent(handle, seq, name,
                result < 0 ? null : World.bytes(World.reply(name, sent)), 0));
        return true;
    }
}
