// Stand-in for the vendor SDK's struct: the channel names of a device and their count.
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_ChannelNameConfigAll implements Serializable {
    public int nChnCount;

    public int getCanUsedChannelSize() {
        return nChnCount;
    }
}
