// Stand-in world: a device's settings commands, upgrade and file transfer. Not a vendor class; FunSDK answers through it.
package com.lib.world;

import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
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
