// Stand-in for the vendor SDK's device config bean: the "SupportExtRecord" ability: 0 main stream, 1 extra stream, 2 both (fastjson; key AbilityPram).
package com.lib.devbean;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType(naming = PropertyNamingStrategy.PascalCase)
public class DEV_SupportExtRecordJSON_JSON {
    private String abilityPram;

    public String getAbilityPram() {
        return abilityPram;
    }

    public void setAbilityPram(String abilityPram) {
        this.abilityPram = abilityPram;
    }
}
