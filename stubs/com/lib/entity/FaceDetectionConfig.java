// Stand-in for the vendor SDK's entity: the "Detect.FaceDetection" config.
package com.lib.entity;

public class FaceDetectionConfig extends BaseConfig {

    public FaceDetectionConfig(String name) {
        super(name);
    }

    public int onParse(String json) {
        return parse(json, -1);
    }

    public boolean getEnable() {
        return getBool("Enable");
    }

    public void setEnable(boolean enable) {
        cfg.put("Enable", enable);
    }
}
