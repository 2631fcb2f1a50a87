// Stand-in for the vendor SDK's device config bean: the "Record"/"ExtRecord" config of a channel: mode, pre-record, packet length and the week schedule (fastjson, PascalCase keys).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_RecordJSON_JSON {
    private int preRecord;
    private int packetLength;
    private String recordMode;
    // Per weekday (7), per time section: mask of record types, and "1 hh:mm:ss-hh:mm:ss".
    private String[][] mask;
    private String[][] timeSection;

    public int getPreRecord() {
        return preRecord;
    }

    public void setPreRecord(int preRecord) {
        this.preRecord = preRecord;
    }

    public int getPacketLength() {
        return packetLength;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public String getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    public String[][] getMask() {
        return mask;
    }

    public void setMask(String[][] mask) {
        this.mask = mask;
    }

    public String[][] getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(String[][] timeSection) {
        this.timeSection = timeSection;
    }
}
