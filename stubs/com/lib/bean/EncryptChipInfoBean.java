// Stand-in for the vendor SDK's bean: the "EncyptChipInfo" reply (fastjson; key OEMID).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class EncryptChipInfoBean {
    private int oEMID;

    public int getoEMID() {
        return oEMID;
    }

    public void setoEMID(int oEMID) {
        this.oEMID = oEMID;
    }
}
