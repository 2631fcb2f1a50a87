// Stand-in for the vendor SDK's bean: reads and builds the {"Name":"<cfg>", "<cfg>": {...}} JSON envelope of device configs.
package com.lib.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class HandleConfigData<T> {
    private T obj;

    /**
     * Parses the config named by the reply's "Name" into an object of clz, or into an ArrayList of
     * clz when the config is an array. Returns false when the reply holds no such config.
     */
    @SuppressWarnings("unchecked")
    public boolean getDataObj(String json, Class<?> clz) {
        Object value = getConfigValue(json, null);
        try {
            if (value instanceof JSONArray) {
                obj = (T) new ArrayList<>(((JSONArray) value).toJavaList(clz));
                return true;
            }
            if (value instanceof JSONObject) {
                obj = (T) ((JSONObject) value).toJavaObject(clz);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public T getObj() {
        return obj;
    }

    public String getSendData(String name, Object data) {
        return getSendData(name, "0x1", data);
    }

    /** Builds {"Name": name, "SessionID": session, name: data}; null when data cannot be written. */
    public static String getSendData(String name, String session, Object data) {
        try {
            JSONObject root = new JSONObject(true);
            root.put("Name", name);
            root.put("SessionID", session);
            root.put(name, data);
            return root.toJSONString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when the reply's "Ret" is 100 (success). */
    public static boolean getDataRet(String json) {
        try {
            JSONObject root = JSON.parseObject(json);
            return root != null && root.getIntValue("Ret") == 100;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The name of a channel's config, e.g. "Detect.HumanDetection.[1]"; a negative channel gives name. */
    public static String getFullName(String name, int channel) {
        return channel < 0 ? name : name + ".[" + channel + "]";
    }

    /**
     * The value stored under the reply's "Name" (or under name when the reply has no "Name"): a
     * JSONObject, a JSONArray, another JSON value, or null.
     */
    public static Object getConfigValue(String json, String name) {
        try {
            JSONObject root = JSON.parseObject(json);
            if (root == null) {
                return null;
            }
            String key = root.containsKey("Name") ? root.getString("Name") : name;
            return key == null ? null : root.get(key);
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }
}
