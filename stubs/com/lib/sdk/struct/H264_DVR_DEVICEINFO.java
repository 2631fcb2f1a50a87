// Stand-in for the vendor SDK's struct: the device info a login returns (fields st_* cross as bytes in declaration order).
package com.lib.sdk.struct;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class H264_DVR_DEVICEINFO {
    public int st_1_byChanNum;
    public int st_16_deviceTye;
    public int[] st_23_status = new int[8];

    public int GetChnCount() {
        return st_1_byChanNum;
    }

    /**
     * Fills the fields from a SystemInfo JSON reply ({"Name":"SystemInfo","SystemInfo":{...}} or
     * the inner object): channels from VideoInChannel + DigChannel, type from DeviceType.
     */
    public void ParserFromJson(byte[] data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject root = JSON.parseObject(new String(data, StandardCharsets.UTF_8).trim());
            if (root == null) {
                return;
            }
            JSONObject info = root.containsKey("Name") ? root.getJSONObject(root.getString("Name")) : root;
            if (info != null) {
                st_1_byChanNum = info.getIntValue("VideoInChannel") + info.getIntValue("DigChannel");
                st_16_deviceTye = info.getIntValue("DeviceType");
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
    }
}
