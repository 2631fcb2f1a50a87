// Stand-in for the vendor SDK's struct: the record bitmap of one channel for one day (720 bytes, one per two minutes).
package com.lib.sdk.struct;

public class SDK_SearchByTimeInfo {
    public byte[] st_1_cRecordBitMap = new byte[720];
}
