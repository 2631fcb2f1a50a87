// Stand-in for the vendor SDK's struct: a device found on the LAN or by Wi-Fi config (fields st_* cross as bytes).
package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Arrays;

public class SDK_CONFIG_NET_COMMON_V2 implements Serializable {
    public byte[] st_14_sSn = new byte[64];

    // The same device reported twice is one entry: equal serial numbers.
    @Override
    public boolean equals(Object o) {
        return o instanceof SDK_CONFIG_NET_COMMON_V2 && Arrays.equals(st_14_sSn, ((SDK_CONFIG_NET_COMMON_V2) o).st_14_sSn);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(st_14_sSn);
    }
}
