/*
 * Reads the active network from the connectivity service and maps it to a small code that callers
 * compare against.
 */
package app.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network connection.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /** 0 when offline, 1 on Wi-Fi, 2 on mobile data, 3 on any other network. */
    public static int getNetworkType(Context context) {
        // A missing connectivity service is treated like having no network and returns 0.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also returns 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
