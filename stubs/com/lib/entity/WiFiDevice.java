// Stand-in for the vendor SDK's entity: a device access point seen on Wi-Fi, remembered once added (ActiveAndroid model).
package com.lib.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(name = "WiFiDevices")
public class WiFiDevice extends Model implements Serializable {
    @Column(name = "ssid")
    public String ssid;

    @Column(name = "mac")
    public String mac;

    @Column(name = "sn")
    public String sn;

    /** The saved record with the same SSID and MAC, or null. */
    public static WiFiDevice findBySsidAndMac(WiFiDevice device) {
        return new Select().from(WiFiDevice.class).where("ssid = ? AND mac = ?", device.ssid, device.mac).executeSingle();
    }

    // One access point: equal SSID and MAC.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WiFiDevice)) {
            return false;
        }
        WiFiDevice other = (WiFiDevice) o;
        return (ssid == null ? other.ssid == null : ssid.equals(other.ssid))
                && (mac == null ? other.mac == null : mac.equals(other.mac));
    }

    @Override
    public int hashCode() {
        return (ssid == null ? 0 : ssid.hashCode()) * 31 + (mac == null ? 0 : mac.hashCode());
    }
}
