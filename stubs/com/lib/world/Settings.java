// Stand-in world: a device's settings commands, upgrade and file transfer. Not a vendor class; FunSDK answers through it.
package com.lib.world;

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
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Settings {
    // Error the account server gives when a device's WeChat alarm is not listened to.
    public static final int ERR_WX_OFF = -604600;

    // Devices whose alarms the account's WeChat listens to (a device made anew by World.reset starts off).
    private static final Map<World.Device, Boolean> wxListen = new WeakHashMap<>();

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
        if ("GetStorageHeadData".equals(name)) {
            // The disks' head data, as the zip the device sends: here its StorageInfo.
            SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name,
                    zip("StorageInfo.json", World.reply("StorageInfo", World.config(devId, "StorageInfo", -1))), 0));
            return true;
        }
        return false;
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
        SdkAnswers.answer(handle, 5109, result, 0, new MsgContent(handle, seq, devId, data, attr));
        return 0;
    }
}
