package app.player.common.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a Wi-Fi network by its name.
 */
public class WifiConfigHelper {
    private final WifiManager wifiManager;

    private WifiConfigHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiConfigHelper getInstance(Context context) {
        return new WifiConfigHelper(context);
    }

    /**
     * Switches to the network named ssid (quoted or not): a network the phone knows is enabled, an
     * unknown one is added as an open network. False when the switch could not be started.
     */
    public boolean connectToWifi(String ssid) {
        if (ssid == null) {
            return false;
        }
        String quoted = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
        int networkId = -1;
        if (wifiManager.getConfiguredNetworks() != null) {
            for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                if (quoted.equals(config.SSID)) {
                    networkId = config.networkId;
                }
            }
        }
        if (networkId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quoted;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(config);
        }
        return networkId != -1 && wifiManager.enableNetwork(networkId, true);
    }
}
