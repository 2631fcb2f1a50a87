// Stand-in for the vendor SDK's config name constants (only the ones the app uses).
package com.lib;

public class ECONFIG {
    public static final String CFG_TIME_ZONE = "TimeZone";
    public static final String CFG_WIFI = "NetWork.Wifi";
}
