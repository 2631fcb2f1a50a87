// Stand-in for the vendor SDK's entity: the "OPConsumerProCmd" command of a device with wireless accessories (keys Cmd, Arg1, Arg2); the reply carries Ret.
package com.lib.entity;

public class OPConsumerProCmd extends BaseConfig {
    public static final String CALSSNAME = "OPConsumerProCmd";

    public OPConsumerProCmd() {
        super(CALSSNAME);
    }

    public void setCmdName(String cmdName) {
        cfg.put("Cmd", cmdName);
    }

    public void setArg1(String arg1) {
        cfg.put("Arg1", arg1);
    }

    public void setArg2(String arg2) {
        cfg.put("Arg2", arg2);
    }

    /** The command sent last, or the one a reply echoes. */
    public String getCmdName() {
        return getStr("Cmd");
    }

    /** True when the reply is JSON; getRet() then holds its Ret. */
    public boolean onParse(String json) {
        return parse(json, -1) != -607;
    }

    public int getRet() {
        return ret;
    }
}
