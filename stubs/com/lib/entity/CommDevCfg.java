// Stand-in for the vendor SDK's entity: the "Consumer.CommDevCfg" config; onParse checks that the named items are present.
package com.lib.entity;

public class CommDevCfg extends BaseConfig {
    private String[] itemNames = new String[0];

    public CommDevCfg() {
        super("Consumer.CommDevCfg");
    }

    public void setItemName(String[] itemNames) {
        this.itemNames = itemNames;
    }

    /** 100 when every item is present, -2 when the config or an item is missing, -607 for text that is not JSON. */
    public int onParse(String json) {
        int result = parse(json, -1);
        if (result != 100) {
            return result;
        }
        for (String item : itemNames) {
            if (!cfg.containsKey(item)) {
                return -2;
            }
        }
        return 100;
    }
}
