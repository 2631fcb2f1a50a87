// Stand-in for the vendor SDK's struct: a search for the recorded minutes of a day (fields st_* cross as bytes).
package com.lib.sdk.struct;

public class SDK_SearchByTime {
    public int st_0_nHighChannel;
    public int st_1_nLowChannel;
    public int st_2_nFileType;
    public SDK_SYSTEM_TIME st_3_stBeginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_stEndTime = new SDK_SYSTEM_TIME();
    public int st_6_nHighStreamType;
    public int st_7_nLowStreamType;

    /** The file type word: the kind in bits 26 and up, the record type bits below. */
    public void SetFileTypes(int kind, int types) {
        st_2_nFileType = (kind << 26) | types;
    }
}
