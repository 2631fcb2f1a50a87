/*
 * Per-channel play window data for fisheye preview, adding a channel name.
 */
package app.preview.fisheye;

import app.core.play.PlayWindowData;

public class FishEyeChannelInfo extends PlayWindowData {
    public String channelName;
}
