// Stand-in for the vendor SDK's bean: what the app learned about one device after logging in to it.
package com.lib.bean;

import com.lib.devbean.DEV_SystemInfo_JSON;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;

public class DeviceInfo {
    public String devDevId;
    public DEV_SystemInfo_JSON sysInfoJson;
    public int nNetConnnectType;
    public H264_DVR_DEVICEINFO info;

    // The fields are set by their callers as replies arrive; the stand-in holds nothing else to renew.
    public void refresh() {
    }
}
