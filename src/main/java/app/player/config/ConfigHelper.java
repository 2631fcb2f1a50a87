package app.player.config;

import com.lib.bean.HandleConfigData;
import com.lib.entity.BaseConfig;

import java.util.List;

import app.player.DeviceManager;

/**
 * One device config handled by BaseConfigActivity. Made with (name, obj), the config object (a
 * BaseConfig) parses its own JSON and writes it back with getSendMsg(); made with (name, obj, list),
 * the JSON is parsed into obj, or into list when the device answers an array.
 */
public class ConfigHelper<T> {
    public String name;
    public T obj;
    public List<T> list;
    public int channel = DeviceManager.getInstance().currentChannel;
    boolean parsed;
    boolean get;
    boolean set;

    public ConfigHelper(String name, T obj) {
        this.name = name;
        this.obj = obj;
    }

    public ConfigHelper(String name, T obj, List<T> list) {
        this(name, obj);
        this.list = list;
        this.parsed = true;
    }

    /**
     * Parses the device's JSON into obj or list; false when it does not parse.
     */
    @SuppressWarnings("unchecked")
    boolean parse(String json) {
        HandleConfigData data = new HandleConfigData();
        if (!data.getDataObj(json, obj.getClass())) {
            return false;
        }
        if (data.getObj() instanceof List) {
            list = (List<T>) data.getObj();
        } else {
            obj = (T) data.getObj();
        }
        return true;
    }

    /**
     * The JSON that writes this config to the device.
     */
    String getSendData() {
        if (parsed) {
            return HandleConfigData.getSendData(HandleConfigData.getFullName(name, channel), "0x1",
                    list != null ? list : obj);
        }
        return ((BaseConfig) obj).getSendMsg();
    }
}
