// Stand-in for the vendor SDK's entity: the "SystemFunction" config as read for smart H264 (EncodeFunction.SmartH264).
package com.lib.entity;

import com.alibaba.fastjson.JSONObject;

public class SystemFunctionAbility extends BaseConfig {

    public SystemFunctionAbility(String name) {
        super(name);
    }

    public int onParse(String json) {
        return parse(json, -1);
    }

    public boolean getSmartH264() {
        JSONObject encode = cfg.getJSONObject("EncodeFunction");
        return encode != null && encode.getBooleanValue("SmartH264");
    }
}
