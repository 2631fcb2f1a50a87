// Stand-in for the vendor SDK's bean: a query to the vendor server for the abilities of one device (JSON keys sn, abilities, lang).
package com.lib.bean;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SysDevAbilityInfoBean {
    private final String devId;

    public SysDevAbilityInfoBean(String devId) {
        this.devId = devId;
    }

    /** {"sn": devId, "abilities": [abilityName], "lang": the app's language}. */
    public String getSendJson(Context context, String abilityName) {
        JSONObject json = new JSONObject(true);
        json.put("sn", devId);
        JSONArray abilities = new JSONArray();
        abilities.add(abilityName);
        json.put("abilities", abilities);
        json.put("lang", context.getResources().getConfiguration().locale.getLanguage());
        return json.toJSONString();
    }
}
