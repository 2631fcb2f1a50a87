// Stand-in for the vendor SDK's native decoder manager: there is no decoder here, the choice is only kept.
package com.lib.decoder;

public class DecoderManaer {
    private static boolean enableHDec;

    public static void SetEnableHDec(boolean enable) {
        enableHDec = enable;
    }
}
