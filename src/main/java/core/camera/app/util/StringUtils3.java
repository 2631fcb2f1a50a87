package core.camera.app.util;

/**
 * Null-safe string checks.
 */
public class StringUtils3 {

    private StringUtils3() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True if both are null or both hold the same text. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
