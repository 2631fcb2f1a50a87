// Stand-in for the vendor SDK's bean: the "System.TimeZone" config (fastjson writes the public fields under their names).
package com.lib.bean;

public class TimeZoneBean {
    public int timeMin;
    public int FirstUserTimeZone;
}
