// Stand-in for the vendor SDK's bean: the daylight-saving period of a time zone, as the app computes it.
package com.lib.bean;

public class DayLightTimeBean {
    public boolean useDLT;
    public int year;
    public int beginMonth;
    public int beginDay;
    public int endMonth;
    public int endDay;
}
