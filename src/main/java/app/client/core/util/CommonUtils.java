package app.client.core.util;

import android.content.Context;

import com.lib.bean.HandleConfigData;
import com.lib.entity.RemoteDeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The length of the text in UTF-8 bytes (the device limits names by bytes).
     */
    public static int getByteLength(String text) {
        return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * The peripherals listed in a "Consumer.AddedAlarmDev" answer; empty when it holds none.
     */
    @SuppressWarnings("unchecked")
    public static List<RemoteDeviceInfo> parseDeviceList(String json) {
        HandleConfigData<List<RemoteDeviceInfo>> data = new HandleConfigData<>();
        if (data.getDataObj(json, RemoteDeviceInfo.class) && data.getObj() instanceof List) {
            return data.getObj();
        }
        return new ArrayList<>();
    }
}
