// Stand-in for the vendor SDK's entity: the "NetUse.DigitalEncode" config of a digital channel, with the same keys as Simplify.Encode.
package com.lib.entity;

public class DigitalEncodeConfig extends EncodeConfigSimplify {

    public DigitalEncodeConfig(String name) {
        super(name);
    }
}
