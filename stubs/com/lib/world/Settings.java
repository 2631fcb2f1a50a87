// Stand-in world: a device's settings commands, upgrade and file transfer. Not a vendor class; FunSDK answers through it.
package com.lib.world;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.SdkAnswers;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;

import app.data.DataConverter;

public final class Settings {
    private Settings() {
    }

    /** Answers a DevCmdGeneral command of this area and returns true; false leaves it to the generic answer. */
    public static boolean command(int handle, String devId, int cmd, String name, byte[] data, int channel, int seq) {
        return false;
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
