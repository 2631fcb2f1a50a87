// Stand-in for the vendor SDK's entity: the "Simplify.Encode" config of one channel: main stream and extra (EX_) stream settings.
package com.lib.entity;

public class EncodeConfigSimplify extends BaseConfig {

    public EncodeConfigSimplify(String name) {
        super(name);
    }

    public int onParse(String json, int channel) {
        return parse(json, channel);
    }

    public String getResolution() {
        return getStr("Resolution");
    }

    public void setResolution(String resolution) {
        cfg.put("Resolution", resolution);
    }

    public int getFPS() {
        return getInt("FPS", 0);
    }

    public void setFPS(int fps) {
        cfg.put("FPS", fps);
    }

    public int getQuality() {
        return getInt("Quality", 0);
    }

    public void setQuality(int quality) {
        cfg.put("Quality", quality);
    }

    public boolean isAudioEnable() {
        return getBool("AudioEnable");
    }

    public void setAudioEnable(boolean enable) {
        cfg.put("AudioEnable", enable);
    }

    public String getEX_Resolution() {
        return getStr("EX_Resolution");
    }

    public void setEX_Resolution(String resolution) {
        cfg.put("EX_Resolution", resolution);
    }

    public int getEX_FPS() {
        return getInt("EX_FPS", 0);
    }

    public void setEX_FPS(int fps) {
        cfg.put("EX_FPS", fps);
    }

    public int getEX_Quality() {
        return getInt("EX_Quality", 0);
    }

    public void setEX_Quality(int quality) {
        cfg.put("EX_Quality", quality);
    }

    public boolean isEX_VideoEnable() {
        return getBool("EX_VideoEnable");
    }

    public void setEX_VideoEnable(boolean enable) {
        cfg.put("EX_VideoEnable", enable);
    }

    public boolean isEX_AudioEnable() {
        return getBool("EX_AudioEnable");
    }

    public void setEX_AudioEnable(boolean enable) {
        cfg.put("EX_AudioEnable", enable);
    }
}
