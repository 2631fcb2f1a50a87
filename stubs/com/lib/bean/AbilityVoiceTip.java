// Stand-in for the vendor SDK's bean: the "Ability.VoiceTipType" config: the alarm voice prompts a device offers (a list of {VoiceEnum, VoiceText}).
package com.lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AbilityVoiceTip {
    public List<VoiceTip> voiceTipList = new ArrayList<>();

    public boolean onParse(String json, String name) {
        Object value = HandleConfigData.getConfigValue(json, name);
        if (!(value instanceof JSONArray)) {
            return false;
        }
        try {
            voiceTipList = new ArrayList<>(((JSONArray) value).toJavaList(VoiceTip.class));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static class VoiceTip implements Parcelable {
        public int VoiceEnum;
        public String VoiceText;
        // Not in the config: whether the list shows this prompt as chosen.
        public boolean selected;

        public VoiceTip() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(VoiceEnum);
            dest.writeString(VoiceText);
            dest.writeInt(selected ? 1 : 0);
        }

        public static final Creator<VoiceTip> CREATOR = new Creator<VoiceTip>() {
            @Override
            public VoiceTip createFromParcel(Parcel in) {
                VoiceTip tip = new VoiceTip();
                tip.VoiceEnum = in.readInt();
                tip.VoiceText = in.readString();
                tip.selected = in.readInt() != 0;
                return tip;
            }

            @Override
            public VoiceTip[] newArray(int size) {
                return new VoiceTip[size];
            }
        };
    }
}
