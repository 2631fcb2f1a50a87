package app.ui.dialog;

/**
 * Prompt dialogs shown by the screens.
 */
public class DialogUtils {

    /** Layout used for the prompt dialogs; set once at start. */
    private static int defaultLayout;

    public static void setDefaultLayout(int layoutId) {
        defaultLayout = layoutId;
    }
}
