// Stand-in for the vendor SDK's device config bean: one partition of a disk in "StorageInfo" (fastjson; sizes as hex text).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_Partition_JSON {
    private String totalSpace;
    private String remainSpace;

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public String getRemainSpace() {
        return remainSpace;
    }

    public void setRemainSpace(String remainSpace) {
        this.remainSpace = remainSpace;
    }
}
