// Stand-in for the vendor SDK's struct: the Wi-Fi settings sent to a device (fields st_* cross as bytes).
package com.lib.sdk.struct;

public class SDK_NetWifiConfig {
    public boolean st_00_bEnable;
    public byte[] st_01_sSSID = new byte[36];
    public byte[] st_05_sEncrypType = new byte[32];
    public byte[] st_06_sAuth = new byte[32];
    public int st_07_nKeyType;
    public byte[] st_08_sKeys = new byte[128];
}
