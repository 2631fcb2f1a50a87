// Stand-in for the hosts behind the vendor SDK: one small in-memory world that FunSDK's answers are computed from.
// Not a vendor class. Devices (with their passwords, channels and configs) are seeded from devices.json and the
// configs-*.json files beside this class; accounts exist only once registered.
package com.lib.world;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.data.DataConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class World {
    // Error codes as the app's callers check them.
    public static final int ERR_PASSWORD = -11301;
    public static final int ERR_OFFLINE = -10005;
    public static final int ERR_NO_CONFIG = -11406;
    public static final int ERR_ACCOUNT_PASSWORD = -604101;
    public static final int ERR_NO_ACCOUNT = -604100;

    // The seed files that configs are read from, one per area.
    private static final String[] CONFIG_FILES = {"device", "live", "playback", "settings", "alarm", "face", "account"};

    public static final class Device {
        public String sn;
        public String name;
        public String ip;
        public int port;
        public String user;
        public String password;
        public boolean online;
        public int type;
        public final List<String> channels = new ArrayList<>();
        // Config JSON values by full name ("Camera.Param.[0]") or plain name for the whole device.
        public final Map<String, Object> configs = new HashMap<>();
    }

    public static final class Account {
        public String name;
        public String password;
        public String phone = "";
        public String email = "";
        // Devices of the account by serial, each with the name and login the app gave when adding it.
        public final Map<String, DeviceEntry> devices = new LinkedHashMap<>();
    }

    // A device as a list (account or local) holds it: what the app knows of it.
    public static final class DeviceEntry {
        public String sn;
        public String name;
        public String user;
        public String password;
        public int port;
        public int type;
    }

    public static final Map<String, Device> devices = new LinkedHashMap<>();
    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    public static final Map<String, DeviceEntry> localDevices = new LinkedHashMap<>();
    // The account logged in; null for the local or access-point list.
    public static Account current;

    static {
        reset();
    }

    private World() {
    }

    /** Forgets accounts and lists and reloads the seeded devices. */
    public static synchronized void reset() {
        devices.clear();
        accounts.clear();
        localDevices.clear();
        current = null;
        JSONArray seed = JSON.parseArray(read("devices.json"));
        for (int i = 0; i < seed.size(); i++) {
            JSONObject o = seed.getJSONObject(i);
            Device d = new Device();
            d.sn = o.getString("sn");
            d.name = o.getString("name");
            d.ip = o.getString("ip");
            d.port = o.getIntValue("port");
            d.user = o.getString("user");
            d.password = o.getString("password");
            d.online = o.getBooleanValue("online");
            d.type = o.getIntValue("type");
            d.channels.addAll(o.getJSONArray("channels").toJavaList(String.class));
            devices.put(d.sn, d);
        }
        // {"*": {config: value}, "<sn>": {config: value}}: "*" is given to every device, then what each file gives
        // one device goes over it.
        List<JSONObject> files = new ArrayList<>();
        for (String area : CONFIG_FILES) {
            String text = read("configs-" + area + ".json");
            files.add(text == null ? new JSONObject() : JSON.parseObject(text));
        }
        for (boolean own : new boolean[]{false, true}) {
            for (JSONObject all : files) {
                for (Device d : devices.values()) {
                    JSONObject cfgs = all.getJSONObject(own ? d.sn : "*");
                    if (cfgs != null) {
                        for (String name : cfgs.keySet()) {
                            d.configs.put(name, merge(d.configs.get(name), JSON.parse(cfgs.getString(name))));
                        }
                    }
                }
            }
        }
    }

    // A config given by several files: objects are merged field by field, anything else is replaced.
    private static Object merge(Object old, Object value) {
        if (old instanceof JSONObject && value instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) value).entrySet()) {
                ((JSONObject) old).put(e.getKey(), merge(((JSONObject) old).get(e.getKey()), e.getValue()));
            }
            return old;
        }
        return value;
    }

    private static String read(String file) {
        try (InputStream in = World.class.getResourceAsStream(file)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized Device device(String sn) {
        return sn == null ? null : devices.containsKey(sn) ? devices.get(sn) : Devices.find(sn);
    }

    /** The list the app sees now: the logged-in account's, or the local one. */
    public static synchronized Map<String, DeviceEntry> list() {
        return current != null ? current.devices : localDevices;
    }

    /** The password the app gives for a device: the one set on the phone, else the list's. */
    public static synchronized String appPassword(String sn) {
        String local = com.lib.FunSDK.DevGetLocalPwd(sn);
        if (local != null) {
            return local;
        }
        DeviceEntry e = list().get(sn);
        return e == null ? null : e.password;
    }

    /** 0 when the app can reach the device with the password it holds, else the error code a device gives. */
    public static synchronized int login(String sn) {
        Device d = device(sn);
        // A device not joined to a network is reached at its access point's address.
        if (d == null || !d.online && !Devices.AP_ADDRESS.equals(sn)) {
            return ERR_OFFLINE;
        }
        String pwd = appPassword(sn);
        pwd = pwd == null ? "" : pwd;
        // A password changed from the app is kept as the hash the app sent.
        return d.password.equals(pwd) || d.password.equals(com.lib.FunSDK.DevMD5Encrypt(pwd)) ? 0 : ERR_PASSWORD;
    }

    /** The stored value of a config for a channel (or the device's own when the channel has none); null if none. */
    public static synchronized Object config(String sn, String name, int channel) {
        Device d = device(sn);
        if (d == null) {
            return null;
        }
        Object v = d.configs.get(HandleConfigData.getFullName(name, channel));
        return v != null || channel < 0 ? v : d.configs.get(name);
    }

    public static synchronized void setConfig(String sn, String name, int channel, Object value) {
        Device d = device(sn);
        if (d != null) {
            d.configs.put(HandleConfigData.getFullName(name, channel), value);
        }
    }

    /** The reply a device sends for a config: {"Name": name, name: value, "Ret": 100, "SessionID": "0x1"}. */
    public static String reply(String name, Object value) {
        JSONObject root = new JSONObject(true);
        root.put("Name", name);
        if (value != null) {
            root.put(name, value);
        }
        root.put("Ret", 100);
        root.put("SessionID", "0x00000001");
        return root.toJSONString();
    }

    /** The list the app sees now, as the SDBDeviceInfo records the app parses. */
    public static synchronized byte[] listBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DeviceEntry e : list().values()) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            DataConverter.setValue(info.st_0_Devmac, e.sn);
            DataConverter.setValue(info.st_1_Devname, e.name);
            DataConverter.setValue(info.st_4_loginName, e.user);
            DataConverter.setValue(info.st_5_loginPsw, e.password);
            info.st_6_nDMZTcpPort = e.port;
            info.st_7_nType = e.type;
            byte[] b = DataConverter.toBytes(info);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    public static byte[] bytes(String text) {
        if (text == null) {
            return null;
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        byte[] z = new byte[b.length + 1];
        System.arraycopy(b, 0, z, 0, b.length);
        return z;
    }
}
