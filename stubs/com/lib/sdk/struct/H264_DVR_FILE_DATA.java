// Stand-in for the vendor SDK's struct: one record file found on a device (fields st_* cross as bytes).
package com.lib.sdk.struct;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class H264_DVR_FILE_DATA implements Serializable {
    public int st_0_ch;
    public int st_1_size;
    public byte[] st_2_fileName = new byte[128];
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();
    public int st_5_wnd;
    public int st_6_StreamType;

    // Not part of the struct bytes: list state the app keeps per file.
    public int downloadType;
    public boolean isChecked;
    public double currentPos;
    public int seekPosition;

    /** Begin time as seconds of the day. */
    public long getLongStartTime() {
        return st_3_beginTime.st_4_hour * 3600L + st_3_beginTime.st_5_minute * 60L + st_3_beginTime.st_6_second;
    }

    /** End time as seconds of the day. */
    public long getLongEndTime() {
        return st_4_endTime.st_4_hour * 3600L + st_4_endTime.st_5_minute * 60L + st_4_endTime.st_6_second;
    }

    /** Whether seconds of the day fall within this file. */
    public boolean isContain(long seconds) {
        return seconds >= getLongStartTime() && seconds <= getLongEndTime();
    }

    /** -1 when seconds of the day lie before this file, 1 when after it, 0 within it. */
    public int contrast(long seconds) {
        if (seconds < getLongStartTime()) {
            return -1;
        }
        return seconds > getLongEndTime() ? 1 : 0;
    }

    private String fileName() {
        int len = 0;
        while (len < st_2_fileName.length && st_2_fileName[len] != 0) {
            len++;
        }
        return new String(st_2_fileName, 0, len, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "H264_DVR_FILE_DATA ch%d size%d stream%d %s %s %s", st_0_ch, st_1_size,
                st_6_StreamType, st_3_beginTime, st_4_endTime, fileName());
    }

    // The same file found twice is one entry: equal struct values.
    @Override
    public boolean equals(Object o) {
        return o instanceof H264_DVR_FILE_DATA && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
