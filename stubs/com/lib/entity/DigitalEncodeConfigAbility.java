// Stand-in for the vendor SDK's entity: the "NetUse.DigitalAbility" config of a digital channel: the encode capability keys plus EncodeEnable.
package com.lib.entity;

public class DigitalEncodeConfigAbility extends EncodeConfigAbility {

    public DigitalEncodeConfigAbility(String name) {
        super(name);
    }

    public boolean isEncodeEnable() {
        return getBool("EncodeEnable");
    }
}
