package lib.myeye.core.light;

import android.content.Context;

/**
 * The light panel of a camera with two lights (white and infrared): the same choices as the white
 * light, written to the device config "Light.DoubleLight".
 */
public class DoubleLightListener extends WhiteLightListener {

    public DoubleLightListener(Context context, String devId) {
        super(context, devId, "Light.DoubleLight");
    }
}
