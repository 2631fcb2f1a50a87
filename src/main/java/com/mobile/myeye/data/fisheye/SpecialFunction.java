package com.mobile.myeye.data.fisheye;

import java.util.HashSet;
import java.util.Set;

/**
 * Fisheye devices whose picture is shown as it comes, without dewarping. A device is one when
 * its hardware and build are listed in dontDewarpModels ("hardware" or "hardware/build"); no
 * model is listed here.
 */
public class SpecialFunction {
    private static SpecialFunction instance;
    public Set<String> dontDewarpModels = new HashSet<>();
    private final Set<String> dontDewarpSerials = new HashSet<>();

    public static synchronized SpecialFunction getInstance() {
        if (instance == null) {
            instance = new SpecialFunction();
        }
        return instance;
    }

    public boolean isDontDewarpDevice(String hardWare, String buildTime) {
        return dontDewarpModels.contains(hardWare) || dontDewarpModels.contains(hardWare + "/" + buildTime);
    }

    /**
     * Remembers the serial number of a device whose model must not be dewarped.
     */
    public void checkDontDewarpDevice(String hardWare, String buildTime, String serialNo) {
        if (isDontDewarpDevice(hardWare, buildTime)) {
            dontDewarpSerials.add(serialNo);
        }
    }

    public boolean isDontDewarp(String serialNo) {
        return dontDewarpSerials.contains(serialNo);
    }
}
