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

    // A plain estimate (no encoder tables here): kbit/s for the picture's size (indexed like the app's resolution
    // table), its frame rate and quality (1..6); H.265 (7) needs less than H.264 (8).
    public static int GetDefaultBitRate(int compression, int resolution, int quality, int gop, int fps,
            int videoFormat, int devType) {
        int[] pixels = com.mobile.myeye.setting.DevEncodeSettingActivity.resolutionPixels;
        if (resolution < 0 || resolution >= pixels.length) {
            return 0;
        }
        double kbps = pixels[resolution] * (double) Math.max(fps, 1) * (0.02 + 0.01 * quality) / 1000;
        return (int) (compression == 7 ? kbps * 0.6 : kbps);
    }

    private static long parseMask(String mask) {
        if (mask == null || mask.isEmpty()) {
            return 0;
        }
        String hex = mask.startsWith("0x") || mask.startsWith("0X") ? mask.substring(2) : mask;
        return hex.isEmpty() ? 0 : Long.parseLong(hex, 16);
    }
}
