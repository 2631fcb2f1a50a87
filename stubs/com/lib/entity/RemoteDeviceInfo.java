// Stand-in for the vendor SDK's entity: one wireless accessory added to a device (fastjson; keys DevName, DevID).
package com.lib.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class RemoteDeviceInfo {
    private String devName;
    private String mDevId;

    @JSONField(name = "DevName")
    public String getDevName() {
        return devName;
    }

    @JSONField(name = "DevName")
    public void setDevName(String devName) {
        this.devName = devName;
    }

    @JSONField(name = "DevID")
    public String getmDevId() {
        return mDevId;
    }

    @JSONField(name = "DevID")
    public void setmDevId(String mDevId) {
        this.mDevId = mDevId;
    }
}
