// Stand-in for the vendor SDK's alarm server (MPS) client: push links, alarm search, alarm pictures, answered by
// com.lib.world.Alarms.
package com.lib.Mps;

import com.lib.world.Alarms;

public class MpsClient {

    public static int Init(int handle, byte[] info, int seq) {
        return 0;
    }

    public static int LinkDev(int handle, String devId, String user, String pwd, int seq) {
        Alarms.link(handle, devId, user, pwd, seq);
        return 0;
    }

    public static int UnlinkDev(int handle, String devId, int seq) {
        Alarms.unlink(handle, devId, false, seq);
        return 0;
    }

    // The caller handles this answer under 6001.
    public static int UnlinkAllAccountsOfDev(int handle, String devId, int seq) {
        Alarms.unlink(handle, devId, true, seq);
        return 0;
    }

    public static int SearchAlarmInfo(int handle, byte[] req, int seq) {
        Alarms.search(handle, req, seq);
        return 0;
    }

    public static int DownloadAlarmImage(int handle, String devId, String path, String infoJson, int width, int height,
            int seq) {
        Alarms.downloadImage(handle, devId, path, infoJson, seq);
        return 0;
    }

    public static int DeleteMediaFile(int handle, String devId, String type, String fileName, int seq) {
        return 0;
    }
}
