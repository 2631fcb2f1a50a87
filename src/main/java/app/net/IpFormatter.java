package app.net;

/**
 * Device configs hold an IPv4 address as a hex number whose lowest byte is the first part, e.g.
 * "0x0A01A8C0" for 192.168.1.10.
 */
public class IpFormatter {

    /**
     * The dotted form of a device address; "" when it is not a hex address.
     */
    public static String parse(String hex) {
        try {
            long value = Long.parseLong(hex.trim().replaceFirst("^0[xX]", ""), 16);
            return (value & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 24) & 0xFF);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The device form of a dotted address; "" when it is not one.
     */
    public static String format(String dotted) {
        String[] parts = dotted.split("\\.");
        if (parts.length != 4) {
            return "";
        }
        long value = 0;
        try {
            for (int i = 3; i >= 0; i--) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) {
                    return "";
                }
                value = (value << 8) | part;
            }
        } catch (NumberFormatException e) {
            return "";
        }
        return String.format("0x%08X", value);
    }
}
