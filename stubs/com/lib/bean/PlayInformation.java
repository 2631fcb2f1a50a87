// Stand-in for the vendor SDK's bean: which channels of one device are chosen for playback, by channel.
package com.lib.bean;

import java.util.HashMap;

public class PlayInformation {
    private final String devId;
    private final HashMap<Integer, Boolean> hashMap = new HashMap<>();

    // Every channel a device can have (32) starts unchosen: callers read each one.
    public PlayInformation(String devId) {
        this.devId = devId;
        for (int i = 0; i < 32; i++) {
            hashMap.put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getHashMap() {
        return hashMap;
    }
}
