package app.player.util;

/**
 * Fixed settings of the app.
 */
public class AppConfig {

    /**
     * Text that the Wi-Fi name of a device in access-point mode contains (matched
     * case-insensitively anywhere in the SSID).
     */
    public static String[] wifiPrefixes = {"IPC", "Camera"};

    private AppConfig() {
    }
}
