// Stand-in for the vendor SDK's bean: the "ChannelSystemFunction" reply: per-channel feature flags, 1 = supported (fastjson, PascalCase keys).
package com.lib.bean;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class ChannelSystemFunction {
    private int[] supportIPCTalk;
    private int[] supportPeaInHumanPed;

    public boolean onParse(String json, String name) {
        Object value = HandleConfigData.getConfigValue(json, name);
        if (!(value instanceof JSONObject)) {
            return false;
        }
        try {
            ChannelSystemFunction parsed = ((JSONObject) value).toJavaObject(ChannelSystemFunction.class);
            supportIPCTalk = parsed.supportIPCTalk;
            supportPeaInHumanPed = parsed.supportPeaInHumanPed;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public int[] getSupportIPCTalk() {
        return supportIPCTalk;
    }

    public void setSupportIPCTalk(int[] supportIPCTalk) {
        this.supportIPCTalk = supportIPCTalk;
    }

    public int[] getSupportPeaInHumanPed() {
        return supportPeaInHumanPed;
    }

    public void setSupportPeaInHumanPed(int[] supportPeaInHumanPed) {
        this.supportPeaInHumanPed = supportPeaInHumanPed;
    }
}
