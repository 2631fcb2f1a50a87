// Stand-in for the vendor SDK's struct: an alarm a device reports (fields st_* cross as bytes).
package com.lib.sdk.struct;

public class SDK_ALARM_INFO {
    public int st_0_nChannel;
    public int st_1_iEvent;
}
