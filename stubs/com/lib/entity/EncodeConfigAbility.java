// Stand-in for the vendor SDK's entity: the "EncodeCapability" config of one channel: resolution masks and encoding power.
package com.lib.entity;

import com.alibaba.fastjson.JSONArray;

public class EncodeConfigAbility extends BaseConfig {

    public EncodeConfigAbility(String name) {
        super(name);
    }

    public int onParse(String json, int channel) {
        return parse(json, channel);
    }

    public long getImageSizePerChannel() {
        return getLong("ImageSizePerChannel");
    }

    public long getResolutionMask() {
        return getLong("ResolutionMask");
    }

    /** Per main-stream resolution, the hex mask of the extra-stream resolutions that may go with it. */
    public org.json.JSONArray getExImageSizePerChannelEx() {
        JSONArray array = cfg.getJSONArray("ExImageSizePerChannelEx");
        try {
            return array == null ? null : new org.json.JSONArray(array.toJSONString());
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    public long getComb_ResolutionMask() {
        return getLong("Comb_ResolutionMask");
    }

    public long getMaxEncodePowerPerChannel() {
        return getLong("MaxEncodePowerPerChannel");
    }
}
