// Stand-in world: what a device does for its settings screens (device info, clock, reboot, password change, upgrade,
// custom-voice file transfer, wireless accessories) and the WeChat alarm listening. Not a vendor class; FunSDK answers
// through it.
package com.lib.world;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.SdkAnswers;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;

import app.data.DataConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Settings {
    // Error the account server gives when a device's WeChat alarm is not listened to.
    public static final int ERR_WX_OFF = -604600;

    // Devices whose alarms the account's WeChat listens to (a device made anew by World.reset starts off).
    private static final Map<World.Device, Boolean> wxListen = new WeakHashMap<>();
    // How far each device's clock is from the phone's, in ms.
    private static final Map<World.Device, Long> clockOffset = new WeakHashMap<>();

    private Settings() {
    }

    /** SysWXAlarmStateCheck (5066), SysOpenWXAlarmListen (5064), SysCloseWXAlarmListen (5065). */
    public static synchronized int wxAlarm(int handle, int msgId, String devId, int seq) {
        World.Device d = World.device(devId);
        int result = World.current == null ? World.ERR_NO_ACCOUNT : d == null ? World.ERR_OFFLINE : 0;
        if (result == 0 && msgId != 5066) {
            wxListen.put(d, msgId == 5064);
        } else if (result == 0 && !Boolean.TRUE.equals(wxListen.get(d))) {
            result = ERR_WX_OFF;
        }
        SdkAnswers.answer(handle, msgId, result, 0, new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    /** Answers a DevCmdGeneral command of this area and returns true; false leaves it to the generic answer. */
    public static boolean command(int handle, String devId, int cmd, String name, byte[] data, int channel, int seq) {
        World.Device d = World.device(devId);
        if ("OPTimeQuery".equals(name)) {
            SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name,
                    World.bytes(World.reply(name, clock(d))), 0));
            return true;
        }
        if ("OPMachine".equals(name)) {
            // A reboot starts the device's run time again.
            sysInfo(d).put("DeviceRunTime", "0x00000000");
            SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name, World.bytes(World.reply(name, null)), 0));
            return true;
        }
        if ("OPConsumerProCmd".equals(name)) {
            JSONObject op = (JSONObject) HandleConfigData.getConfigValue(DataConverter.bytesToString(data), name);
            JSONObject reply = new JSONObject(true);
            reply.put("Name", name);
            reply.put(name, op);
            reply.put("Ret", consumerCommand(d, op.getString("Cmd"), op.getString("Arg1"), op.getString("Arg2")));
            SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name, World.bytes(reply.toJSONString()), 0));
            return true;
        }
        if ("GetStorageHeadData".equals(name)) {
            // The disks' head data, as the zip the device sends: here its StorageInfo.
            SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name,
                    zip("StorageInfo.json", World.reply("StorageInfo", World.config(devId, "StorageInfo", -1))), 0));
            return true;
        }
        return false;
    }

    // A command to the device's wireless accessories (Consumer.AddedAlarmDev): the device's Ret, 100 when done.
    private static int consumerCommand(World.Device d, String cmd, String arg1, String arg2) {
        Object list = World.config(d.sn, "Consumer.AddedAlarmDev", -1);
        if (!(list instanceof JSONArray)) {
            return -11406;
        }
        JSONArray added = (JSONArray) list;
        if ("StartAddDev".equals(cmd)) {
            // The accessory that answers the pairing gets the next id and its type's name.
            int next = 0x101;
            for (int i = 0; i < added.size(); i++) {
                next = Math.max(next, (int) Long.parseLong(added.getJSONObject(i).getString("DevID").substring(2), 16) + 1);
            }
            JSONObject dev = new JSONObject(true);
            dev.put("DevID", String.format("0x%08X", next));
            dev.put("DevName", arg1);
            added.add(dev);
            return 100;
        }
        if ("StopAddDev".equals(cmd)) {
            return 100;
        }
        for (int i = 0; i < added.size(); i++) {
            JSONObject dev = added.getJSONObject(i);
            if (dev.getString("DevID").equals(arg1)) {
                if ("DeleteDev".equals(cmd)) {
                    added.remove(i);
                } else if ("ChangeDevName".equals(cmd)) {
                    dev.put("DevName", arg2);
                }
                return 100;
            }
        }
        return -12;
    }

    private static byte[] zip(String entry, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Answers a DevSetConfigByJson of this area (the device logged in) and returns true; false stores it plainly. */
    public static boolean setConfig(int handle, String devId, String name, String json, int channel, int seq) {
        if ("OPTimeSetting".equals(name)) {
            int result = 0;
            try {
                // The device's clock runs on from the time it was set to.
                clockOffset.put(World.device(devId), timeFormat().parse(
                        String.valueOf(HandleConfigData.getConfigValue(json, name))).getTime() - System.currentTimeMillis());
            } catch (ParseException e) {
                result = -11502;
            }
            SdkAnswers.answer(handle, 5129, result, channel, new MsgContent(handle, seq, name, null, 0));
            return true;
        }
        Object sentName = null;
        try {
            sentName = JSON.parseObject(json).getString("Name");
        } catch (RuntimeException e) {
            // not a config reply: stored as sent
        }
        Object all = World.config(devId, name, -1);
        if (channel < 0 && all instanceof JSONArray && (name + ".[").length() < String.valueOf(sentName).length()
                && String.valueOf(sentName).startsWith(name + ".[")) {
            // One channel's entry of a config kept as an array, named "Name.[n]".
            String n = String.valueOf(sentName);
            int index = Integer.parseInt(n.substring(name.length() + 2, n.length() - 1));
            int result = index < ((JSONArray) all).size() ? 0 : -11406;
            if (result == 0) {
                ((JSONArray) all).set(index, HandleConfigData.getConfigValue(json, n));
            }
            SdkAnswers.answer(handle, 5129, result, channel, new MsgContent(handle, seq, name, null, 0));
            return true;
        }
        if (!"ModifyPassword".equals(name)) {
            return false;
        }
        // The old and new passwords come as the app's hash; the old one must match the device's.
        World.Device d = World.device(devId);
        JSONObject cmd = (JSONObject) HandleConfigData.getConfigValue(json, name);
        String old = cmd.getString("PassWord");
        boolean right = d.user.equals(cmd.getString("UserName"))
                && (old.equals(FunSDK.DevMD5Encrypt(d.password)) || old.equals(d.password));
        if (right) {
            d.password = cmd.getString("NewPassWord");
        }
        SdkAnswers.answer(handle, 5129, right ? 0 : World.ERR_PASSWORD, channel, new MsgContent(handle, seq, name, null, 0));
        return true;
    }

    private static SimpleDateFormat timeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    // The device's clock: the phone's time moved by what it was last set to.
    private static synchronized String clock(World.Device d) {
        Long offset = clockOffset.get(d);
        return timeFormat().format(new Date(System.currentTimeMillis() + (offset == null ? 0 : offset)));
    }

    private static JSONObject sysInfo(World.Device d) {
        Object info = d.configs.get("SystemInfo");
        if (!(info instanceof JSONObject)) {
            info = new JSONObject();
            d.configs.put("SystemInfo", info);
        }
        return (JSONObject) info;
    }

    // The firmware the vendor offers a device (seeded as "Upgrade.Release"), when it is not what the device runs.
    private static JSONObject newerFirmware(World.Device d) {
        Object release = d.configs.get("Upgrade.Release");
        if (!(release instanceof JSONObject)) {
            return null;
        }
        String version = ((JSONObject) release).getString("SoftWareVersion");
        return version.equals(sysInfo(d).getString("SoftWareVersion")) ? null : (JSONObject) release;
    }

    /** DevGetConnectType (5151): arg1 the way the app reaches the device, direct IP on the local list, else P2P. */
    public static int connectType(int handle, String devId, int seq) {
        int result = World.login(devId);
        SdkAnswers.answer(handle, 5151, result < 0 ? result : World.current == null ? 2 : 0, 0,
                new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    /** DevCheckUpgrade (5125): arg1 1 when newer firmware is offered for the device, 0 when it runs the newest. */
    public static int checkUpgrade(int handle, String devId, int seq) {
        int result = World.login(devId);
        if (result == 0) {
            result = newerFirmware(World.device(devId)) != null ? 1 : 0;
        }
        SdkAnswers.answer(handle, 5125, result, 0, new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    /**
     * DevStartUpgrade: the device fetches the offered firmware, takes it and restarts: 5119 started, 5120 with
     * arg1 the phase (1 download, 2 upload, 3 upgrade, 10 done with arg2 0) and arg2 its percent, 5103 the device
     * restarting, 5104 back online. With nothing offered the upgrade fails (10, arg2 -1).
     */
    public static int startUpgrade(int handle, String devId, int type, int seq) {
        World.Device d = World.device(devId);
        JSONObject release = World.login(devId) == 0 && type >= 1 ? newerFirmware(d) : null;
        SdkAnswers.answer(handle, 5119, 0, 0, new MsgContent(handle, seq, devId, null, 0));
        if (release == null) {
            SdkAnswers.answer(handle, 5120, 10, -1, new MsgContent(handle, seq, devId, null, 0));
            return 0;
        }
        for (int phase = 1; phase <= 3; phase++) {
            for (int percent = 0; percent <= 100; percent += 50) {
                SdkAnswers.answer(handle, 5120, phase, percent, new MsgContent(handle, seq, devId, null, 0));
            }
        }
        sysInfo(d).putAll(release);
        sysInfo(d).put("DeviceRunTime", "0x00000000");
        SdkAnswers.answer(handle, 5120, 10, 0, new MsgContent(handle, seq, devId, null, 0));
        SdkAnswers.answer(handle, 5103, 0, 0, new MsgContent(handle, seq, devId, null, 0));
        SdkAnswers.answer(handle, 5104, 0, 0, new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    // A file being sent to a device: the OPFile command that opened it and the chunks come so far.
    private static final class Transfer {
        World.Device device;
        JSONObject file;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<int[]> chunks = new ArrayList<>();
    }

    private static final Map<Integer, Transfer> transfers = new HashMap<>();
    private static int lastTransfer;
    // The chunks a device took in its last transfer, each {size, last-chunk flag}.
    private static final Map<World.Device, List<int[]>> received = new WeakHashMap<>();

    /** DevStartFileTransfer (5152): opens a transfer of the OPFile described; returns its id. */
    public static synchronized int startFileTransfer(int handle, String devId, String json, int seq) {
        int result = World.login(devId);
        Object file = HandleConfigData.getConfigValue(json, "OPFile");
        if (result == 0 && !(file instanceof JSONObject)) {
            result = -11406;
        }
        int id = 0;
        if (result == 0) {
            Transfer t = new Transfer();
            t.device = World.device(devId);
            t.file = (JSONObject) file;
            id = ++lastTransfer;
            transfers.put(id, t);
        }
        SdkAnswers.answer(handle, 5152, result, 0, new MsgContent(handle, seq, "OPFile", null, 0));
        return id;
    }

    /**
     * DevFileDataTransfer (5153 with the chunk's seq): the device takes each chunk; on the last one it keeps the
     * custom alarm voice on each channel that plays voice tips, and refuses (-400019, the channels listed) the others.
     */
    public static synchronized int fileDataTransfer(int handle, String devId, byte[] data, int end, int seq) {
        Transfer t = null;
        for (Transfer open : transfers.values()) {
            if (open.device == World.device(devId)) {
                t = open;
            }
        }
        int result = t == null ? -11406 : World.login(devId);
        byte[] reply = null;
        if (result == 0) {
            t.data.write(data, 0, data.length);
            t.chunks.add(new int[]{data.length, end});
            received.put(World.device(devId), t.chunks);
        }
        if (result == 0 && end == 1) {
            JSONArray refused = new JSONArray();
            for (Object ch : t.file.getJSONArray("Channel")) {
                int channel = ((Number) ch).intValue();
                if (!keepVoice(World.device(devId), channel, t.file.getString("FileName"))) {
                    refused.add(channel);
                }
            }
            if (!refused.isEmpty()) {
                result = -400019;
                JSONObject opFile = new JSONObject();
                opFile.put("Channel", refused);
                reply = World.bytes(World.reply("OPFile", opFile));
            }
        }
        SdkAnswers.answer(handle, 5153, result, 0, new MsgContent(handle, seq, "OPFile", reply, 0));
        return 0;
    }

    public static synchronized int stopFileTransfer(int transferId) {
        transfers.remove(transferId);
        return 0;
    }

    // A channel that plays voice tips takes the file as its custom voice (tip 550 gets its name).
    private static boolean keepVoice(World.Device d, int channel, String fileName) {
        Object ability = World.config(d.sn, "NetUse.DigitalHumanAbility", channel);
        Object tips = World.config(d.sn, "Ability.VoiceTipType", channel);
        if (!(ability instanceof JSONObject) || !((JSONObject) ability).getBooleanValue("SupportAlarmVoiceTipsType")
                || !(tips instanceof JSONArray)) {
            return false;
        }
        JSONArray own = (JSONArray) ((JSONArray) tips).clone();
        for (int i = 0; i < own.size(); i++) {
            JSONObject tip = (JSONObject) own.getJSONObject(i).clone();
            if (tip.getIntValue("VoiceEnum") == 550) {
                tip.put("VoiceText", fileName);
            }
            own.set(i, tip);
        }
        World.setConfig(d.sn, "Ability.VoiceTipType", channel, own);
        return true;
    }

    /** The chunks the device took in its last transfer, each {size, last-chunk flag}. */
    public static synchronized List<int[]> received(String sn) {
        List<int[]> chunks = received.get(World.device(sn));
        return chunks == null ? new ArrayList<>() : chunks;
    }

    // DevGetAttr: attribute 4 is the device info, its channel count and type from what the device holds.
    public static int getAttr(int handle, String devId, int attr, int channel, int seq) {
        int result = World.login(devId);
        byte[] data = null;
        if (result == 0 && attr == 4) {
            World.Device d = World.device(devId);
            H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
            info.st_1_byChanNum = d.channels.size();
            Object sys = World.config(devId, "SystemInfo", -1);
            info.st_16_deviceTye = sys instanceof JSONObject ? ((JSONObject) sys).getIntValue("DeviceType") : 0;
            data = DataConverter.toBytes(info);
        }
        // On success arg1 is the size of what is returned.
        SdkAnswers.answer(handle, 5109, data != null ? data.length : result, 0, new MsgContent(handle, seq, devId, data, attr));
        return 0;
    }
}
