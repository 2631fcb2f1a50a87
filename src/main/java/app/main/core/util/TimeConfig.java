package app.main.core.util;

public class TimeConfig {
    /**
     * Milliseconds between page refreshes; the main screen sets it by login mode.
     */
    public static int PAGE_DELAY = 5000;
}
