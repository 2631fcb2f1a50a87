// Stand-in for the vendor SDK's device config bean: the "General.General" config as read for the full-disk rule (fastjson; key OverWrite).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_GeneralBoth_JSON {
    private String overWrite;

    public String getOverWrite() {
        return overWrite;
    }

    public void setOverWrite(String overWrite) {
        this.overWrite = overWrite;
    }
}
