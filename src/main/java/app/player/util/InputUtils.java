package app.player.util;

public class InputUtils {
    /**
     * True for null or text of blanks only.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
