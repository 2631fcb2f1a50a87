// Stand-in for the vendor SDK's entity base: one device config kept as JSON, so that writing it back keeps every key.
package com.lib.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * The subclasses read and write the keys of one config object. A key is named after its getter
 * without "get"/"is" (e.g. isVoiceEnable() reads "VoiceEnable"); numbers may also come as hex text
 * such as "0x00000004".
 */
public class BaseConfig {
    protected String name;
    // The value under name in the reply: the config object, or an array of them (one per channel).
    protected Object value;
    protected JSONObject cfg = new JSONObject(true);
    protected int ret = 100;

    public BaseConfig(String name) {
        this.name = name;
        this.value = cfg;
    }

    /**
     * Reads a reply {"Name": ..., "Ret": ..., "<Name>": {...} or [{...}, ...]}. Returns 100 when
     * the config is found (element ch of an array; element 0 for a negative ch), -607 for text
     * that is not a JSON object, the reply's Ret when it is negative, -2 when the config is missing.
     */
    protected int parse(String json, int ch) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return -607;
            }
            ret = root.containsKey("Ret") ? root.getIntValue("Ret") : 100;
            if (ret < 0) {
                return ret;
            }
            String key = root.containsKey("Name") ? root.getString("Name") : name;
            Object v = root.get(key);
            Object item = v;
            if (v instanceof JSONArray) {
                JSONArray array = (JSONArray) v;
                int index = Math.max(ch, 0);
                item = index < array.size() ? array.get(index) : null;
            }
            if (!(item instanceof JSONObject)) {
                return -2;
            }
            name = key;
            value = v;
            cfg = (JSONObject) item;
            return 100;
        } catch (JSONException | ClassCastException e) {
            return -607;
        }
    }

    /** The config to send: {"Name": name, "SessionID": "0x1", name: config}. */
    public String getSendMsg() {
        JSONObject root = new JSONObject(true);
        root.put("Name", name);
        root.put("SessionID", "0x1");
        root.put(name, value);
        return root.toJSONString();
    }

    protected static long toLong(Object o) {
        try {
            if (o instanceof Number) {
                return ((Number) o).longValue();
            }
            if (o instanceof String) {
                String s = ((String) o).trim();
                return s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected long getLong(String key) {
        return toLong(cfg.get(key));
    }

    protected int getInt(String key, int def) {
        return cfg.containsKey(key) ? (int) toLong(cfg.get(key)) : def;
    }

    protected boolean getBool(String key) {
        return cfg.getBooleanValue(key);
    }

    protected String getStr(String key) {
        return cfg.getString(key);
    }
}
