// Stand-in for the vendor SDK's struct: one device of the device list (fields st_* cross as bytes in declaration order).
package com.lib.sdk.struct;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class SDBDeviceInfo implements Serializable {
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_1_Devname = new byte[128];
    public byte[] st_4_loginName = new byte[32];
    public byte[] st_5_loginPsw = new byte[80];
    public int st_6_nDMZTcpPort;
    public int st_7_nType;

    // Not part of the struct bytes: state the app keeps per device.
    public boolean isOnline;
    public int[] SupportIPCTalk;
    public int[] isSupportPeaInHumanPeds;
    private SDK_ChannelNameConfigAll channel;

    public SDK_ChannelNameConfigAll getChannel() {
        return channel;
    }

    public void setChannel(SDK_ChannelNameConfigAll channel) {
        this.channel = channel;
    }

    public String getDeviceName() {
        int len = 0;
        while (len < st_1_Devname.length && st_1_Devname[len] != 0) {
            len++;
        }
        return new String(st_1_Devname, 0, len, StandardCharsets.UTF_8);
    }
}
