// Stand-in for the vendor SDK's entity: the "AVEnc.SmartH264" config of one channel.
package com.lib.entity;

public class H264Config extends BaseConfig {

    public H264Config(String name) {
        super(name);
    }

    public int onParse(String json, int channel) {
        return parse(json, channel);
    }

    public boolean getSmartH264() {
        return getBool("SmartH264");
    }

    public void setSmartH264(boolean smart) {
        cfg.put("SmartH264", smart);
    }
}
