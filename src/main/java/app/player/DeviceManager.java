/*
 * Keeps one shared, lazily created store of camera device state: the device list, either decoded
 * from native byte buffers or copied from arrays; a per-id DeviceInfo map filled on demand; push
 * devices; pending ids; and the current device id and channel. Lookups such as findDeviceByMac and
 * supportsHumanPea scan deviceList, so they see whatever the last parse or set call left there.
 * Login type and fisheye flags are read through PreferenceUtils. The fisheye keys and the pea
 * lookup both depend on currentDevId and currentChannel being set first.
 */
package app.player;

import android.content.Context;

import com.lib.bean.DeviceInfo;
import com.lib.devbean.DEV_SystemInfo_JSON;
import com.lib.entity.PushDeviceInfo;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import app.data.DataConverter;
import app.player.settings.DeviceSettings;
import app.player.util.PreferenceUtils;
import core.camera.app.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class DeviceManager {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    public static DeviceManager instance;
    /**
     * parseDeviceList and setDeviceList clear and refill this same list object, so a reference
     * taken from getDeviceList sees each refill.
     */
    public List<SDBDeviceInfo> deviceList = new ArrayList<SDBDeviceInfo>();
    public SDBDeviceInfo selectedDevice;
    public String currentDevId;
    /**
     * Entries are added by getOrCreateDeviceInfo, even for ids that were only looked up; nothing
     * here removes them.
     */
    public HashMap<String, DeviceInfo> deviceInfoMap = new HashMap<>();
    /**
     * Null until getPushDevices creates it; findPushDevice treats null as having no devices.
     */
    public Vector<PushDeviceInfo> pushDevices;
    public String firmwareVersion;
    public DeviceSettings settings = new DeviceSettings();
    /**
     * Zero means not yet loaded: getLoginType reads the preference again on every call while it
     * stays 0.
     */
    public int loginType;
    public boolean enabled = true;
    public TreeMap<Integer, Boolean> channelFlags = new TreeMap<>();
    /**
     * Together with lastDevice, this remembers the most recent successful findDeviceByMac hit.
     */
    public String lastMac = "";
    public SDBDeviceInfo lastDevice = null;
    /**
     * Used as the index into isSupportPeaInHumanPeds and as the suffix of the fisheye preference
     * keys.
     */
    public int currentChannel;
    public List<String> pendingIds = new ArrayList<String>();

    public DeviceManager() {
        new HashMap<>();
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Returns null for a null or empty buffer; otherwise DataConverter fills a fresh config from
     * the bytes.
     */
    public SDK_ChannelNameConfigAll parseChannelNames(byte[] data) {
        if (data != null && data.length > 0) {
            SDK_ChannelNameConfigAll config = new SDK_ChannelNameConfigAll();
            DataConverter.bytesToObj(config, data);
            return config;
        }
        return null;
    }

    public SDBDeviceInfo findDeviceByMac(String mac) {
        // This caches the last MAC match, used while that device is still in the list. A null MAC
        // never matches.
        if (lastMac.equals(mac) && deviceList.contains(lastDevice)) {
            return lastDevice;
        }
        for (SDBDeviceInfo device : this.deviceList) {
            // The first match in list order wins; a miss leaves the cached pair unchanged.
            if (DataConverter.bytesToString(device.st_0_Devmac).equals(mac)) {
                lastDevice = device;
                lastMac = mac;
                return device;
            }
        }
        return null;
    }

    public DeviceInfo getCurrentDevice() {
        return getOrCreateDeviceInfo(currentDevId);
    }

    /**
     * The same object is returned for the same id on later calls, so fields set on it by callers
     * are kept.
     */
    public DeviceInfo getOrCreateDeviceInfo(String devDevId) {
        DeviceInfo device = null;
        if (deviceInfoMap.containsKey(devDevId)) {
            device = deviceInfoMap.get(devDevId);
        } else {
            device = new DeviceInfo();
            device.devDevId = devDevId;
            deviceInfoMap.put(devDevId, device);
        }
        return device;
    }

    public List<SDBDeviceInfo> getDeviceList() {
        return this.deviceList;
    }

    /**
     * The list is cleared first, so null or empty input leaves it empty. The record count uses
     * integer division and ignores trailing bytes: with a record size of 100 and 250 bytes, count
     * is 2 and the last 50 bytes are dropped.
     */
    public List<SDBDeviceInfo> parseDeviceList(byte[] data) {
        deviceList.clear();
        if (data != null && data.length > 0) {
            int size = DataConverter.sizeOf(new SDBDeviceInfo());
            int count = data.length / size;
            SDBDeviceInfo[] devices = new SDBDeviceInfo[count];
            for (int i = 0; i < count; i++) {
                devices[i] = new SDBDeviceInfo();
            }
            DataConverter.bytesToObj(devices, data);
            for (SDBDeviceInfo sdbDeviceInfo : devices) {
                deviceList.add(sdbDeviceInfo);
            }
        }
        return this.deviceList;
    }

    /**
     * Copies the first nSearchCount entries. A count larger than the array throws partway, leaving
     * the list cleared and holding only the entries copied so far.
     */
    public List<SDBDeviceInfo> setDeviceList(SDBDeviceInfo[] deviceInfoArray, int nSearchCount) {
        this.deviceList.clear();
        for (int i = 0; i < nSearchCount; i++) {
            this.deviceList.add(deviceInfoArray[i]);
        }
        return this.deviceList;
    }

    /**
     * Both calls resolve to the same map entry: the first creates it if needed and the second
     * updates it.
     */
    public void setSystemInfo(String devDevId, DEV_SystemInfo_JSON systemInfo, int nNetConnnectType) {
        getOrCreateDeviceInfo(devDevId).sysInfoJson = systemInfo;
        getOrCreateDeviceInfo(devDevId).nNetConnnectType = nNetConnnectType;
    }

    public void setDeviceInfo(String devDevId, H264_DVR_DEVICEINFO deviceInfo, int nNetConnnectType) {
        getOrCreateDeviceInfo(devDevId).info = deviceInfo;
        getOrCreateDeviceInfo(devDevId).nNetConnnectType = nNetConnnectType;
    }

    public void addPendingId(String devId) {
        this.pendingIds.add(devId);
    }

    public void clearPendingIds() {
        if (pendingIds != null) {
            pendingIds.clear();
        }
    }

    /**
     * An index at or past the end selects null. A negative index passes the size check, and get
     * then throws.
     */
    public SDBDeviceInfo selectDevice(int index) {
        if (deviceList != null && deviceList.size() > index) {
            selectedDevice = deviceList.get(index);
        } else {
            selectedDevice = null;
        }
        return this.selectedDevice;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public DeviceSettings getSettings() {
        return settings;
    }

    /**
     * A null context skips the lookup and returns the cached value unchanged.
     */
    public int getLoginType(Context context) {
        if (loginType == 0 && context != null) {
            loginType = PreferenceUtils.getInstance(context).getInt("last_login_type", 0);
        }
        return loginType;
    }

    /**
     * Scans linearly, comparing each device's serial with sn, and returns the first match or null.
     */
    public PushDeviceInfo findPushDevice(String sn) {
        if (pushDevices == null) {
            return null;
        }
        for (PushDeviceInfo device : pushDevices) {
            if (device.getSn().equals(sn)) {
                return device;
            }
        }
        return null;
    }

    public Vector<PushDeviceInfo> getPushDevices() {
        if (pushDevices == null) {
            pushDevices = new Vector<>();
        }
        return pushDevices;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSettings(DeviceSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads currentDevId and currentChannel from the shared instance, not from this object. For id
     * abc and channel 2, the keys are is_fish_sw_360abc2 and is_fish_sw_180abc2; if either flag is
     * true, the result is true.
     */
    public Boolean isFishEyeEnabled(Context context) {
        boolean fishObj = PreferenceUtils.getInstance(context).getBoolean("is_fish_sw_360" + getInstance().currentDevId + getInstance().currentChannel, false);
        if (fishObj || PreferenceUtils.getInstance(context).getBoolean("is_fish_sw_180" + getInstance().currentDevId + getInstance().currentChannel, false)) {
            return true;
        }
        return false;
    }

    /**
     * True only for login types 1, 4, 5 and 6, after getLoginType has loaded the value.
     */
    public boolean isSpecialLoginType(Context context) {
        int type = getLoginType(context);
        if (type == 6 || type == 5 || type == 1 || type == 4) {
            return true;
        }
        return false;
    }

    /**
     * A null id never matches; duplicates added by addPendingId are all kept, and one match is
     * enough.
     */
    public boolean containsPendingId(String devId) {
        if (devId == null) {
            return false;
        }
        for (String id : pendingIds) {
            if (devId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first device whose MAC string matches currentDevId is checked, and its answer is
     * final. The result is true only when that device's isSupportPeaInHumanPeds holds 1 at
     * currentChannel: with {0, 1}, channel 1 gives true, and channel 2 gives false because the
     * array is too short.
     */
    public boolean supportsHumanPea() {
        for (SDBDeviceInfo sdbDeviceInfo : deviceList) {
            boolean result = false;
            if (sdbDeviceInfo != null && StringUtils3.isEqual(DataConverter.bytesToString(sdbDeviceInfo.st_0_Devmac), currentDevId)) {
                if (sdbDeviceInfo == null
                        || sdbDeviceInfo.isSupportPeaInHumanPeds == null
                        || sdbDeviceInfo.isSupportPeaInHumanPeds.length <= currentChannel
                        || sdbDeviceInfo.isSupportPeaInHumanPeds[currentChannel] != 1) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
        }
        return false;
    }
}
