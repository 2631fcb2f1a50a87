// Stand-in for the vendor SDK's bean: the "SystemFunction" config: groups of feature flags (fastjson reads the public fields by name).
package com.lib.bean;

public class SystemFunctionBean {
    public AlarmFunction AlarmFunction = new AlarmFunction();
    public EncodeFunction EncodeFunction = new EncodeFunction();
    public OtherFunction OtherFunction = new OtherFunction();

    public static class AlarmFunction {
        public boolean Consumer433Alarm;
        public boolean HumanDectionNVRNew;
        public boolean PEAInHumanPed;
        public boolean NewVideoAnalyze;
    }

    public static class EncodeFunction {
        public boolean MultiChannel;
    }

    public static class OtherFunction {
        public boolean SupportDigitalEncode;
        public boolean SupportSetDigIP;
        public boolean SupportAlarmVoiceTipsType;
    }
}
