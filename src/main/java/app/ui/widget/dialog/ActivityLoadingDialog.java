package app.ui.widget.dialog;

import android.app.Activity;

import app.ui.dialog.LoadingDialog;

/**
 * Shows the app's loading dialog over a given activity: with(activity).show(text). It is the
 * same dialog as LoadingDialog, so LoadingDialog.dismiss() closes it.
 */
public class ActivityLoadingDialog {
    public Activity activity;

    public ActivityLoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public static ActivityLoadingDialog with(Activity activity) {
        return new ActivityLoadingDialog(activity);
    }

    public void show(String message) {
        LoadingDialog.show(activity);
        LoadingDialog.show(message);
    }
}
