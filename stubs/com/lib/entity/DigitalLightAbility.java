// Stand-in for the vendor SDK's entity: the "NetUse.DigitalLightAbility" config of one channel: which lights the camera has.
package com.lib.entity;

public class DigitalLightAbility extends BaseConfig {

    public DigitalLightAbility(String name) {
        super(name);
    }

    public int onParse(String json, int channel) {
        return parse(json, channel);
    }

    public boolean isSupportCameraWhiteLight() {
        return getBool("SupportCameraWhiteLight");
    }

    public boolean isSupportDoubleLightBulb() {
        return getBool("SupportDoubleLightBulb");
    }

    public boolean isSupportMusicLightBulb() {
        return getBool("SupportMusicLightBulb");
    }
}
