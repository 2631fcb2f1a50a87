// Stand-in for the vendor SDK's alarm server (MPS) client: push links, alarm search, alarm pictures.
package com.lib.Mps;

import com.lib.MsgContent;
import com.lib.SdkAnswers;

public class MpsClient {

    public static int Init(int handle, byte[] info, int seq) {
        return 0;
    }

    public static int LinkDev(int handle, String devId, String user, String pwd, int seq) {
        SdkAnswers.answer(handle, 6000, 0, 0, new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    public static int UnlinkDev(int handle, String devId, int seq) {
        SdkAnswers.answer(handle, 6001, 0, 0, new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    // The caller handles this answer under 6001.
    public static int UnlinkAllAccountsOfDev(int handle, String devId, int seq) {
        SdkAnswers.answer(handle, 6001, 0, 0, new MsgContent(handle, seq, devId, null, 0));
        return 0;
    }

    public static int SearchAlarmInfo(int handle, byte[] req, int seq) {
        return 0;
    }

    public static int DownloadAlarmImage(int handle, String devId, String path, String infoJson, int width, int height,
            int seq) {
        return 0;
    }

    public static int DeleteMediaFile(int handle, String devId, String type, String fileName, int seq) {
        return 0;
    }
}
