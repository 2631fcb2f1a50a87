// Stand-in for the vendor SDK's struct: a record file search, also a download by time (fields st_* cross as bytes).
package com.lib.sdk.struct;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class H264_DVR_FINDINFO implements Serializable {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
    public byte[] st_4_fileName = new byte[128];
    public int st_5_hWnd;
    public int st_6_StreamType;

    /** The file type word: the kind in bits 26 and up, the record type bits below. */
    public void SetFileTypes(int kind, int types) {
        st_1_nFileType = (kind << 26) | types;
    }

    @Override
    public String toString() {
        int len = 0;
        while (len < st_4_fileName.length && st_4_fileName[len] != 0) {
            len++;
        }
        return String.format(Locale.US, "H264_DVR_FINDINFO ch%d type%d stream%d %s %s %s", st_0_nChannelN0,
                st_1_nFileType, st_6_StreamType, st_2_startTime, st_3_endTime,
                new String(st_4_fileName, 0, len, StandardCharsets.UTF_8));
    }
}
