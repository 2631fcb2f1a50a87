// Stand-in for the vendor SDK's bean: the "NetUse.DigitalHumanAbility" config: what human detection a channel offers (fastjson, PascalCase keys).
package com.lib.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DigitalHumanAbility implements Serializable {
    private boolean humanDection;
    private boolean supportAlarmLinkLight;
    private boolean supportAlarmVoiceTips;
    private boolean supportAlarmVoiceTipsType;
    private List<DigitalHumanAbility> digitalHumanAbilityList = new ArrayList<>();

    /** Reads the ability of one channel (the config is one object). */
    public boolean onParse(String json, String name) {
        Object value = HandleConfigData.getConfigValue(json, name);
        if (!(value instanceof JSONObject)) {
            return false;
        }
        try {
            DigitalHumanAbility parsed = ((JSONObject) value).toJavaObject(DigitalHumanAbility.class);
            humanDection = parsed.humanDection;
            supportAlarmLinkLight = parsed.supportAlarmLinkLight;
            supportAlarmVoiceTips = parsed.supportAlarmVoiceTips;
            supportAlarmVoiceTipsType = parsed.supportAlarmVoiceTipsType;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Reads the abilities of all digital channels (the config is an array) into getDigitalHumanAbilityList(). */
    public boolean onParseArray(String json, String name) {
        Object value = HandleConfigData.getConfigValue(json, name);
        if (!(value instanceof JSONArray)) {
            return false;
        }
        try {
            digitalHumanAbilityList = new ArrayList<>(((JSONArray) value).toJavaList(DigitalHumanAbility.class));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public List<DigitalHumanAbility> getDigitalHumanAbilityList() {
        return digitalHumanAbilityList;
    }

    public boolean isHumanDection() {
        return humanDection;
    }

    public void setHumanDection(boolean humanDection) {
        this.humanDection = humanDection;
    }

    public boolean isSupportAlarmLinkLight() {
        return supportAlarmLinkLight;
    }

    public void setSupportAlarmLinkLight(boolean supportAlarmLinkLight) {
        this.supportAlarmLinkLight = supportAlarmLinkLight;
    }

    public boolean isSupportAlarmVoiceTips() {
        return supportAlarmVoiceTips;
    }

    public void setSupportAlarmVoiceTips(boolean supportAlarmVoiceTips) {
        this.supportAlarmVoiceTips = supportAlarmVoiceTips;
    }

    public boolean isSupportAlarmVoiceTipsType() {
        return supportAlarmVoiceTipsType;
    }

    public void setSupportAlarmVoiceTipsType(boolean supportAlarmVoiceTipsType) {
        this.supportAlarmVoiceTipsType = supportAlarmVoiceTipsType;
    }
}
