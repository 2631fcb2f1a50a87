// Stand-in for the vendor SDK's device config bean: one disk of the "StorageInfo" config list (fastjson; key Partition).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_StorageInfo_JSON {
    private List<DEV_Partition_JSON> partition = new ArrayList<>();

    public List<DEV_Partition_JSON> getPartition() {
        return partition;
    }

    public void setPartition(List<DEV_Partition_JSON> partition) {
        this.partition = partition;
    }
}
