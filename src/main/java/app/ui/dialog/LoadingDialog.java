package app.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * The app's one loading dialog (a ProgressDialog). Screens bind it to themselves with
 * show(Activity), then show it with a text, and dismiss it when the answer arrives.
 */
public class LoadingDialog {

    private static Activity sActivity;
    private static ProgressDialog sDialog;
    private static boolean sCancelable = true;

    private LoadingDialog() {
    }

    /**
     * Binds the dialog to the activity (closing it if it is still shown over another activity);
     * it is shown by show(String).
     */
    public static void show(Activity activity) {
        if (activity != sActivity) {
            dismiss();
            sDialog = null;
            sActivity = activity;
        }
    }

    /** The activity the dialog is bound to, or null. */
    public static Activity getActivity() {
        return sActivity;
    }

    /** Shows the dialog with the text (or updates the text while it is shown). */
    public static void show(String message) {
        if (sActivity == null || sActivity.isFinishing()) {
            return;
        }
        if (sDialog == null) {
            sDialog = new ProgressDialog(sActivity);
            sDialog.setIndeterminate(true);
        }
        if (message != null) {
            sDialog.setMessage(message);
        }
        sDialog.setCancelable(sCancelable);
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
    }

    public static void setCancelable(boolean cancelable) {
        sCancelable = cancelable;
        if (sDialog != null) {
            sDialog.setCancelable(cancelable);
        }
    }

    public static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            try {
                sDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window has already gone with its activity
            }
        }
        sCancelable = true;
    }

    /** Shows a short notice over the bound activity. */
    public static void showTip(String text) {
        if (sActivity != null) {
            Toast.makeText(sActivity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Sets the click listener on every view under root. */
    public static void bindView(ViewGroup root, View.OnClickListener listener) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.setOnClickListener(listener);
            if (child instanceof ViewGroup) {
                bindView((ViewGroup) child, listener);
            }
        }
    }

    /** Sets the touch listener on every view under root. */
    public static void bindTouchListener(ViewGroup root, View.OnTouchListener listener) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            child.setOnTouchListener(listener);
            if (child instanceof ViewGroup) {
                bindTouchListener((ViewGroup) child, listener);
            }
        }
    }
}
