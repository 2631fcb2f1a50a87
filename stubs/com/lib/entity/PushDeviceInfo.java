// Stand-in for the vendor SDK's entity: a device in the alarm push list; its push switch is the app preference "device_push_<sn>".
package com.lib.entity;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;

public class PushDeviceInfo {
    private String sn;
    private SDBDeviceInfo info;

    public PushDeviceInfo(String sn, SDBDeviceInfo info) {
        this.sn = sn;
        this.info = info;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public SDBDeviceInfo getInfo() {
        return info;
    }

    public void setInfo(SDBDeviceInfo info) {
        this.info = info;
    }

    // The same preferences file as the app's PreferenceUtils, which PushService reads.
    public boolean getPush(Context context, boolean def) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("device_push_" + sn, def);
    }

    public void setPush(Context context, boolean push) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("device_push_" + sn, push).apply();
    }

    // One entry per device: equal serial numbers.
    @Override
    public boolean equals(Object o) {
        return o instanceof PushDeviceInfo && sn != null && sn.equals(((PushDeviceInfo) o).sn);
    }

    @Override
    public int hashCode() {
        return sn == null ? 0 : sn.hashCode();
    }
}
