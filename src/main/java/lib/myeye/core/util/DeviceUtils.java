/*
 * Tells a tablet from a phone by the screen-size bucket of the current configuration: large and
 * xlarge both count as tablets.
 */
package lib.myeye.core.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
