// Stand-in for the vendor SDK's struct: the channel names of a device and their count.
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_ChannelNameConfigAll implements Serializable {
    // The names cross as bytes; the count does not (the SDK gives it beside them).
    public byte[][] st_0_channelTitle = new byte[32][64];
    public int nChnCount;

    public int getCanUsedChannelSize() {
        return nChnCount;
    }
}
