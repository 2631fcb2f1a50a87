// Stand-in for the vendor SDK's entity: one entry of the SDK log the app lists.
package com.lib.entity;

public class Logging {
    public final String time;
    public final String model;
    public final String versionName;
    public final int sdkInt;
    public final String msg;

    public Logging(String time, String model, String versionName, int sdkInt, String msg) {
        this.time = time;
        this.model = model;
        this.versionName = versionName;
        this.sdkInt = sdkInt;
        this.msg = msg;
    }
}
