// Stand-in for the vendor SDK's bean: the "Detect.MotionDetectIPC" config: alarm light and voice prompt (keys TipEnable, VoiceEnable, VoiceType).
package com.lib.bean;

import com.lib.entity.BaseConfig;

public class MotionDetectIPC extends BaseConfig {

    public MotionDetectIPC() {
        super("Detect.MotionDetectIPC");
    }

    public boolean onParse(String json, String name) {
        this.name = name;
        return parse(json, -1) == 100;
    }

    public boolean isTipEnable() {
        return getBool("TipEnable");
    }

    public void setTipEnable(boolean enable) {
        cfg.put("TipEnable", enable);
    }

    public boolean isVoiceEnable() {
        return getBool("VoiceEnable");
    }

    public void setVoiceEnable(boolean enable) {
        cfg.put("VoiceEnable", enable);
    }

    public int getVoiceType() {
        return getInt("VoiceType", -1);
    }

    public void setVoiceType(int type) {
        cfg.put("VoiceType", type);
    }
}
