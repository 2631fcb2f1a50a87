/*
 * Shows a one-off toast, long or short by flag, without keeping a handle to cancel it.
 */
package common.app.core.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notices.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
