// Stand-in for the vendor SDK's entity: one channel of one device chosen for live view or playback.
package com.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayInfo implements Parcelable {
    private final int channel;
    private final String devId;

    public PlayInfo(int channel, String devId) {
        this.channel = channel;
        this.devId = devId;
    }

    public int getChannel() {
        return channel;
    }

    public String getDevId() {
        return devId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channel);
        dest.writeString(devId);
    }

    public static final Creator<PlayInfo> CREATOR = new Creator<PlayInfo>() {
        @Override
        public PlayInfo createFromParcel(Parcel in) {
            return new PlayInfo(in.readInt(), in.readString());
        }

        @Override
        public PlayInfo[] newArray(int size) {
            return new PlayInfo[size];
        }
    };
}
