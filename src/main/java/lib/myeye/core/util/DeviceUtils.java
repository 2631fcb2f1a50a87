package lib.myeye.core.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Whether the device is reached by its serial number (through the cloud) rather than by an IP
     * address or domain name.
     */
    public static boolean isSupportedDevice(String devId) {
        return devId != null && !devId.isEmpty() && !devId.contains(".") && !devId.contains(":");
    }
}
