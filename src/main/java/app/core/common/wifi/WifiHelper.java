package app.core.common.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.List;

/**
 * The phone's Wi-Fi: the network it is on, and scans for a network by name.
 */
public class WifiHelper {

    public interface ScanCallback {
        /**
         * The network found, or null when it was not found.
         */
        void onScanResult(ScanResult scanResult);
    }

    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    private WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiHelper create(Activity activity) {
        return new WifiHelper(activity);
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    /**
     * The Wi-Fi connection, or null when the phone is not on Wi-Fi.
     */
    public NetworkInfo getNetworkInfo() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected() ? info : null;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Refreshes the list of networks in reach: times scans, intervalMs apart. It blocks, so it is
     * run off the main thread.
     */
    public void retryScan(int times, long intervalMs) {
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                SystemClock.sleep(intervalMs);
            }
            wifiManager.startScan();
        }
    }

    /**
     * Looks for ssid among the networks of the last scan.
     */
    public void scan(String ssid, ScanCallback callback) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID != null && result.SSID.equals(ssid)) {
                    callback.onScanResult(result);
                    return;
                }
            }
        }
        callback.onScanResult(null);
    }
}
