// Stand-in for the vendor SDK's bean: the "SystemInfo" config of a device (fastjson, PascalCase keys).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class SystemInfoBean {
    private String hardWare;
    private String buildTime;
    private String serialNo;
    private String softWareVersion;
    private int videoInChannel;

    public String getHardWare() {
        return hardWare;
    }

    public void setHardWare(String hardWare) {
        this.hardWare = hardWare;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSoftWareVersion() {
        return softWareVersion;
    }

    public void setSoftWareVersion(String softWareVersion) {
        this.softWareVersion = softWareVersion;
    }

    public int getVideoInChannel() {
        return videoInChannel;
    }

    public void setVideoInChannel(int videoInChannel) {
        this.videoInChannel = videoInChannel;
    }
}
