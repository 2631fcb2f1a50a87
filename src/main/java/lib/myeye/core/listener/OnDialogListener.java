package lib.myeye.core.listener;

/**
 * Answers of the device verify dialog: retry the request with message id msg for the device, or
 * the state of its check box.
 */
public interface OnDialogListener {
    void onDeviceRetry(int msg, String devId);

    void onCheckedRetry(int msg, boolean checked);
}
