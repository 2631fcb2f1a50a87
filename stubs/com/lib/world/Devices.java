// Stand-in world: the device lists, adding and the LAN. Not a vendor class; FunSDK answers through it.
// A device is reached by its serial or by "ip:port"; devices that are offline are not joined to a network yet, so
// their access point is up (at the address the app dials in that mode) and Wi-Fi configuration makes one join.
package com.lib.world;

import com.lib.MsgContent;
import com.lib.SdkAnswers;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_NetWifiConfig;

import app.data.DataConverter;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public final class Devices {
    // A device already in the list it is added to.
    public static final int ERR_EXISTS = -99992;
    // A device's own address while it serves its access point.
    public static final String AP_ADDRESS = "192.168.10.1:34567";

    private Devices() {
    }

    /** The device an id names: its serial, "ip:port" (or the access point's address), else null. */
    public static synchronized World.Device find(String id) {
        if (id == null) {
            return null;
        }
        if (World.devices.containsKey(id)) {
            return World.devices.get(id);
        }
        for (World.Device d : World.devices.values()) {
            if (id.equals(d.ip + ":" + d.port) || id.equals(d.ip)) {
                return d;
            }
        }
        return AP_ADDRESS.equals(id) || AP_ADDRESS.startsWith(id + ":") ? apDevice() : null;
    }

    // The first device that has not joined a network: its access point is up.
    private static World.Device apDevice() {
        for (World.Device d : World.devices.values()) {
            if (!d.online) {
                return d;
            }
        }
        return null;
    }

    private static SDBDeviceInfo info(byte[] devInfo) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        DataConverter.bytesToObj(info, devInfo);
        return info;
    }

    private static void put(World.DeviceEntry e, SDBDeviceInfo info) {
        e.sn = DataConverter.bytesToString(info.st_0_Devmac);
        e.name = DataConverter.bytesToString(info.st_1_Devname);
        e.user = DataConverter.bytesToString(info.st_4_loginName);
        e.password = DataConverter.bytesToString(info.st_5_loginPsw);
        e.port = info.st_6_nDMZTcpPort;
        e.type = info.st_7_nType;
    }

    /** SysAddDevice: the device joins the list the app sees now (5004); one already there is refused. */
    public static synchronized void add(int handle, byte[] devInfo, int seq) {
        SDBDeviceInfo info = info(devInfo);
        String sn = DataConverter.bytesToString(info.st_0_Devmac);
        Map<String, World.DeviceEntry> list = World.list();
        int result = list.containsKey(sn) ? ERR_EXISTS : 0;
        if (result == 0) {
            World.DeviceEntry e = new World.DeviceEntry();
            put(e, info);
            list.put(sn, e);
        }
        SdkAnswers.answer(handle, 5004, result, 0, new MsgContent(handle, seq, sn, null, 0));
    }

    /** SysChangeDevInfo: the list's entry takes the new name and login (5005). */
    public static synchronized void change(int handle, byte[] devInfo, int seq) {
        SDBDeviceInfo info = info(devInfo);
        String sn = DataConverter.bytesToString(info.st_0_Devmac);
        World.DeviceEntry e = World.list().get(sn);
        if (e != null) {
            put(e, info);
        }
        SdkAnswers.answer(handle, 5005, e == null ? World.ERR_OFFLINE : 0, 0, new MsgContent(handle, seq, sn, null, 0));
    }

    /** SysGetDevState for "A;B;": one 5009 a device, arg1 1 online or 0 offline, str the id. */
    public static synchronized void states(int handle, String ids, int seq) {
        for (String id : ids.split(";")) {
            if (!id.isEmpty()) {
                World.Device d = find(id);
                SdkAnswers.answer(handle, 5009, d != null && d.online ? 1 : 0, 0, new MsgContent(handle, seq, id, null, 0));
            }
        }
    }

    /** The channel count the SDK knows for a device it can reach, else 0. */
    public static synchronized int channelCount(String devId) {
        World.Device d = find(devId);
        return d == null || !d.online ? 0 : d.channels.size();
    }

    /** DevGetChnName: 5100 with arg1 and arg3 the channel count and the names, once the app's password is right. */
    public static synchronized void channelNames(int handle, String devId, int seq) {
        World.Device d = find(devId);
        int result = d == null ? World.ERR_OFFLINE : World.login(devId);
        byte[] data = null;
        if (result == 0) {
            SDK_ChannelNameConfigAll all = new SDK_ChannelNameConfigAll();
            for (int i = 0; i < d.channels.size() && i < all.st_0_channelTitle.length; i++) {
                DataConverter.setValue(all.st_0_channelTitle[i], d.channels.get(i));
            }
            data = DataConverter.toBytes(all);
            result = d.channels.size();
        }
        SdkAnswers.answer(handle, 5100, result, 0, new MsgContent(handle, seq, devId, data, Math.max(result, 0)));
    }

    private static SDK_CONFIG_NET_COMMON_V2 record(World.Device d) {
        SDK_CONFIG_NET_COMMON_V2 common = new SDK_CONFIG_NET_COMMON_V2();
        DataConverter.setValue(common.st_14_sSn, d.sn);
        return common;
    }

    /** DevSearchDevice: the devices online on the LAN, arg2 the count and pData their records (5126). */
    public static synchronized void search(int handle, int seq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = 0;
        for (World.Device d : World.devices.values()) {
            if (d.online) {
                byte[] b = DataConverter.toBytes(record(d));
                out.write(b, 0, b.length);
                count++;
            }
        }
        SdkAnswers.answer(handle, 5126, 0, count, new MsgContent(handle, seq, null, out.toByteArray(), 0));
    }

    /**
     * DevStartAPConfig: the network and password go out by Wi-Fi; a device that has not joined a network takes them,
     * joins and is reported found (5127, arg1 > 1, its record). With none waiting nothing answers.
     */
    public static synchronized void startAPConfig(int handle, String ssid, String config) {
        World.Device d = apDevice();
        if (d != null) {
            join(handle, d, ssid, config);
        }
    }

    // The device keeps the network it was given, comes online and is reported to the running configuration.
    private static void join(int handle, World.Device d, String ssid, String config) {
        com.alibaba.fastjson.JSONObject wifi = new com.alibaba.fastjson.JSONObject(true);
        wifi.put("SSID", ssid);
        wifi.put("Keys", config);
        d.configs.put("NetWork.Wifi", wifi);
        d.online = true;
        SdkAnswers.answer(handle, 5127, 2, 0, new MsgContent(handle, 0, d.sn, DataConverter.toBytes(record(d)), 0));
    }

    /**
     * DevSetConfig of the Wi-Fi settings (SDK_NetWifiConfig) to a device's access point: it joins that network.
     * Answers 5110 (arg1 0, or the error of a device not there).
     */
    public static synchronized void setWifi(int handle, String devId, byte[] data, int seq) {
        World.Device d = find(devId);
        int result = d == null ? World.ERR_OFFLINE : 0;
        SdkAnswers.answer(handle, 5110, result, 0, new MsgContent(handle, seq, devId, null, 0));
        if (d != null) {
            SDK_NetWifiConfig cfg = new SDK_NetWifiConfig();
            DataConverter.bytesToObj(cfg, data);
            join(handle, d, DataConverter.bytesToString(cfg.st_01_sSSID), DataConverter.bytesToString(cfg.st_08_sKeys));
        }
    }
}
