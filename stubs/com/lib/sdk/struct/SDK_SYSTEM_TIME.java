// Stand-in for the vendor SDK's struct: a date and time of a record file or a time search.
package com.lib.sdk.struct;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SDK_SYSTEM_TIME implements Serializable {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;

    /** This time plus offsetSeconds, in the local time zone. */
    public Date getTime(int offsetSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(st_0_year, st_1_month - 1, st_2_day, st_4_hour, st_5_minute, st_6_second);
        calendar.add(Calendar.SECOND, offsetSeconds);
        return calendar.getTime();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                st_0_year, st_1_month, st_2_day, st_4_hour, st_5_minute, st_6_second);
    }
}
