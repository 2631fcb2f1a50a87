// Stand-in for the vendor SDK's bean: the daylight-saving rule of the "General.Location" config (fastjson; keys DSTRule, DSTStart, DSTEnd).
package com.lib.bean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class LocationBean {
    private String dSTRule;
    private DSTimeBean dSTStart;
    private DSTimeBean dSTEnd;

    public String getdSTRule() {
        return dSTRule;
    }

    public void setdSTRule(String dSTRule) {
        this.dSTRule = dSTRule;
    }

    public DSTimeBean getdSTStart() {
        return dSTStart;
    }

    public void setdSTStart(DSTimeBean dSTStart) {
        this.dSTStart = dSTStart;
    }

    public DSTimeBean getdSTEnd() {
        return dSTEnd;
    }

    public void setdSTEnd(DSTimeBean dSTEnd) {
        this.dSTEnd = dSTEnd;
    }
}
