// Stand-in for the vendor SDK's device config bean: the "SystemInfo" config of a device (fastjson, PascalCase keys).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_SystemInfo_JSON {
    public String serialNo;
    public Integer videoInChannel;
    private String hardWare;
    private String softWareVersion;
    private String buildTime;
    private String deviceRunTime;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public Integer getVideoInChannel() {
        return videoInChannel;
    }

    public void setVideoInChannel(Integer videoInChannel) {
        this.videoInChannel = videoInChannel;
    }

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    /** Minutes the device has run, as hex text such as "0x00000E10". */
    public String getDeviceRunTime() {
        return deviceRunTime;
    }

    public void setDeviceRunTime(String deviceRunTime) {
        this.deviceRunTime = deviceRunTime;
    }
}
