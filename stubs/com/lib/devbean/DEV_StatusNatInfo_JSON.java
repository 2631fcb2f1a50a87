// Stand-in for the vendor SDK's device config bean: the "Status.NatInfo" reply: the cloud connection state (fastjson; key NatStatus).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_StatusNatInfo_JSON {
    private String natStatus;

    public String getNatStatus() {
        return natStatus;
    }

    public void setNatStatus(String natStatus) {
        this.natStatus = natStatus;
    }
}
