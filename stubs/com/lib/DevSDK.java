// Stand-in for the vendor SDK's DevSDK helpers (channel masks, default bit rate).
package com.lib;

public class DevSDK {

    // mask is a hex string such as "0x00000005"; bit ch stands for channel ch.
    public static boolean IsSelectHex(String mask, int ch) {
        return (parseMask(mask) >> ch & 1) != 0;
    }

    public static String SetSelectHex(String mask, int ch, boolean select) {
        long value = parseMask(mask);
        value = select ? value | (1L << ch) : value & ~(1L << ch);
        return String.format("0x%08X", value);
    }

    public static int GetDefaultBitRate(int compression, int resolution, int quality, int gop, int fps,
            int videoFormat, int devType) {
        return 0;
    }

    private static long parseMask(String mask) {
        if (mask == null || mask.isEmpty()) {
            return 0;
        }
        String hex = mask.startsWith("0x") || mask.startsWith("0X") ? mask.substring(2) : mask;
        return hex.isEmpty() ? 0 : Long.parseLong(hex, 16);
    }
}
