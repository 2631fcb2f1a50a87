// Stand-in for the vendor SDK's struct: a device time zone as minutes west of UTC.
package com.lib.sdk.struct;

public class SDK_TimeZone {
    public int st_0_minuteswest;
}
