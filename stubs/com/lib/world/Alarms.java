// Stand-in world: the alarm server and pushed alarms. Not a vendor class; FunSDK answers through it.
package com.lib.world;

public final class Alarms {
    private Alarms() {
    }

    /** Answers a DevCmdGeneral command of this area and returns true; false leaves it to the generic answer. */
    public static boolean command(int handle, String devId, int cmd, String name, byte[] data, int channel, int seq) {
        return false;
    }
}
