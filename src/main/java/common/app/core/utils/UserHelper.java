/*
 * Wraps the system WifiManager in one process-wide instance built from the application context, so
 * passing an activity does not keep it alive. To join a device's access point, call enableWifi,
 * then startScan and getScanResults to find it. Then use findConfig to reuse a saved entry, or
 * createConfig for a new one, and addNetwork to save and connect. Each method that uses the
 * manager tolerates its absence by doing nothing or returning false, null or an empty list.
 */
package common.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

/**
 * The phone's Wi-Fi: state, scan, and joining a network (a device's access point).
 */
public class UserHelper {

    private static UserHelper sInstance;

    private final WifiManager wifiManager;

    private UserHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so that two threads calling first at the same moment still share one instance;
     * only the first call's context is used.
     */
    public static synchronized UserHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserHelper(context);
        }
        return sInstance;
    }

    /** Prepares the helper when the signed-in user's main screen opens. */
    public static void initUser(Activity activity) {
        // Only makes sure the single instance exists.
        getInstance(activity);
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void enableWifi() {
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** Starts a scan; with waitMillis above 0 it then waits that long for results. */
    public void startScan(int waitMillis) {
        if (wifiManager != null) {
            wifiManager.startScan();
            if (waitMillis > 0) {
                // Blocks the calling thread for the whole wait before the caller reads
                // getScanResults.
                SystemClock.sleep(waitMillis);
            }
        }
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        // A null list from the system becomes an empty one, so callers can iterate without a null
        // check.
        return results == null ? Collections.<ScanResult>emptyList() : results;
    }

    /** A network to join: type 1 open, 2 WEP, 3 WPA/WPA2 (PSK). */
    public WifiConfiguration createConfig(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // Saved SSIDs are written inside double quote marks, e.g. Cam is stored with quotes around
        // it; findConfig matches on that same quoted form.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case 2:
                // The quoted WEP key is taken as text rather than hex, and it goes in slot 0, the
                // slot chosen for transmitting.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case 3:
                // The passphrase is likewise quoted as text.
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            // Type 1 and any unknown type give an open network with no key management.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    /** Adds (or updates) the network and connects to it; false if that fails. */
    public boolean addNetwork(WifiConfiguration config) {
        if (wifiManager == null || config == null) {
            return false;
        }
        // A config taken from getConfiguredNetworks carries its id and is updated; a new one from
        // createConfig has no id yet, so it is added.
        int id = config.networkId >= 0 ? wifiManager.updateNetwork(config) : wifiManager.addNetwork(config);
        // A negative id means the system refused the config; enableNetwork with true also disables
        // the other saved networks, so the phone moves to this one.
        return id >= 0 && wifiManager.enableNetwork(id, true);
    }

    /** The saved network with this SSID (quoted or not), or null. */
    public WifiConfiguration findConfig(String ssid) {
        if (wifiManager == null || ssid == null) {
            return null;
        }
        // Example: both Cam and the quoted form of Cam look up the quoted form, since saved SSIDs
        // carry the quotes.
        String quoted = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (quoted.equals(c.SSID)) {
                    return c;
                }
            }
        }
        return null;
    }
}
