// Stand-in for the vendor SDK's bean: the "OPMultiChannelSplit" command: which channels a multi-channel stream shows (fastjson, PascalCase keys).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class OPMultiChannelSplit {
    private int[] splitChannel;
    private int splitWinType;
    private int channelNumber;

    public int[] getSplitChannel() {
        return splitChannel;
    }

    public void setSplitChannel(int[] splitChannel) {
        this.splitChannel = splitChannel;
    }

    public int getSplitWinType() {
        return splitWinType;
    }

    public void setSplitWinType(int splitWinType) {
        this.splitWinType = splitWinType;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }
}
