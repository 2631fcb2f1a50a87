package lib.widget.render;

import com.lib.sdk.struct.SDK_FishEyeFrame;

/**
 * How a window renders its frames: a plain frame type, or the device's fisheye frame.
 */
public class FishEyeFrameInfo {
    private FrameType frameType;
    private SDK_FishEyeFrame fishEyeFrame;

    public FishEyeFrameInfo(FrameType frameType) {
        this.frameType = frameType;
    }

    public FishEyeFrameInfo(SDK_FishEyeFrame fishEyeFrame) {
        this.fishEyeFrame = fishEyeFrame;
    }
}
