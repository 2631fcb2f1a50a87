// Stand-in for the vendor SDK's entity: an alarm config (motion, blind, loss, human, sensor): switches, level and channel masks.
package com.lib.entity;

public class CommonAlarmConfig extends BaseConfig {

    public CommonAlarmConfig(String name) {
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

    public boolean isRecord() {
        return getBool("Record");
    }

    public void setRecord(boolean record) {
        cfg.put("Record", record);
    }

    public boolean isSnap() {
        return getBool("Snap");
    }

    public void setSnap(boolean snap) {
        cfg.put("Snap", snap);
    }

    public boolean getMessage() {
        return getBool("Message");
    }

    public void setMessage(boolean message) {
        cfg.put("Message", message);
    }

    public int getLevel() {
        return getInt("Level", 0);
    }

    public void setLevel(int level) {
        cfg.put("Level", level);
    }

    // Channel masks as hex text, bit n for channel n (see DevSDK.SetSelectHex).
    public String getRecordMask() {
        return getStr("RecordMask");
    }

    public void setRecordMask(String mask) {
        cfg.put("RecordMask", mask);
    }

    public String getSnapShotMask() {
        return getStr("SnapShotMask");
    }

    public void setSnapShotMask(String mask) {
        cfg.put("SnapShotMask", mask);
    }

    public boolean isVoiceEnable() {
        return getBool("VoiceEnable");
    }

    public void setVoiceEnable(boolean enable) {
        cfg.put("VoiceEnable", enable);
    }

    /** -1 when the config has no voice type. */
    public int getVoiceType() {
        return getInt("VoiceType", -1);
    }

    public void setVoiceType(int type) {
        cfg.put("VoiceType", type);
    }
}
