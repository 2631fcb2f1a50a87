package app.common;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day: seconds since midnight and their "HH:mm:ss" text.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /** Minutes since midnight as "HH:mm". */
    public static String formatTime(int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static String formatHms(int hour, int minute, int second) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    /** Hour, minute and second given as text, as "HH:mm:ss". */
    public static String formatHmsText(String hour, String minute, String second) {
        return formatHms(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), Integer.parseInt(second.trim()));
    }

    /** Seconds since midnight as "HH:mm:ss". */
    public static String formatSeconds(int seconds) {
        return formatHms(seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Seconds since midnight. */
    public static long toSeconds(int hour, int minute, int second) {
        return hour * 3600L + minute * 60L + second;
    }

    /** Seconds since midnight, from hour, minute and second given as text. */
    public static long toSeconds(String hour, String minute, String second) {
        return toSeconds(Integer.parseInt(hour.trim()), Integer.parseInt(minute.trim()), Integer.parseInt(second.trim()));
    }

    /** Today at the hour, minute and second given as text. */
    public static Date parseDate(String hour, String minute, String second) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.trim()));
        c.set(Calendar.MINUTE, Integer.parseInt(minute.trim()));
        c.set(Calendar.SECOND, Integer.parseInt(second.trim()));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
