// Stand-in for the vendor SDK's bean: which channels of one device are chosen for playback, by channel.
package com.lib.bean;

import java.util.HashMap;

public class PlayInformation {
    private final String devId;
    private final HashMap<Integer, Boolean> hashMap = new HashMap<>();

    public PlayInformation(String devId) {
        this.devId = devId;
    }

    public HashMap<Integer, Boolean> getHashMap() {
        return hashMap;
    }
}
