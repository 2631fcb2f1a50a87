// Stand-in for the vendor SDK's entity: one alarm record from the alarm server, kept as its JSON (keys ID, PicSize, StartTime, Event, Status).
package com.lib.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AlarmInfo {
    private String originJson;
    private JSONObject info = new JSONObject();

    /** False when json is not a JSON object; the record then stays empty. */
    public boolean onParse(String json) {
        originJson = json;
        try {
            JSONObject parsed = JSON.parseObject(json);
            if (parsed != null) {
                info = parsed;
                return true;
            }
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getOriginJson() {
        return originJson;
    }

    /** The alarm id, a decimal number as text. */
    public String getId() {
        return info.getString("ID");
    }

    public int getPicSize() {
        return info.getIntValue("PicSize");
    }

    /** "yyyy-MM-dd HH:mm:ss", so that text order is time order. */
    public String getStartTime() {
        return info.getString("StartTime");
    }

    public String getEvent() {
        return info.getString("Event");
    }

    /** "Start" or "Stop". */
    public String getStatus() {
        return info.getString("Status");
    }
}
