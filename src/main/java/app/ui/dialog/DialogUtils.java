package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.data.DataConverter;
import lib.myeye.core.listener.OnDialogListener;

/**
 * Prompt dialogs: confirmations, the device password prompt, and an input dialog built step
 * by step (create, set..., show).
 */
public class DialogUtils {

    /** Layout of the device password prompt; set once at start. */
    private static int defaultLayout;

    private final Activity activity;
    private final EditText input;
    private final TextView inputTitle;
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    private DialogCallback resultCallback;
    private boolean cancelable = true;

    /** Told how an input dialog was closed. */
    public interface DialogCallback {
        void onResult(DialogInterface dialog, boolean success);
    }

    public static void setDefaultLayout(int layoutId) {
        defaultLayout = layoutId;
    }

    /**
     * Title, message, and Cancel and OK buttons. The listeners run when their button is
     * pressed; either may be null.
     */
    public static void showConfirmDialog(Activity activity, String title, String message,
                                         View.OnClickListener cancelListener, View.OnClickListener okListener) {
        showDialog(activity, title, message, FunSDK.TS("Cancel"), FunSDK.TS("OK"), cancelListener, okListener);
    }

    /** A message with OK and Cancel buttons. */
    public static void showConfirmDialog(Activity activity, String message,
                                         View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showDialog(activity, null, message, FunSDK.TS("Cancel"), FunSDK.TS("OK"), cancelListener, okListener);
    }

    /** A message with two buttons of the given texts, left (negative) and right (positive). */
    public static void showTwoButtonDialog(Activity activity, String message, String leftText, String rightText,
                                           View.OnClickListener leftListener, View.OnClickListener rightListener) {
        showDialog(activity, null, message, leftText, rightText, leftListener, rightListener);
    }

    private static void showDialog(Activity activity, String title, String message, String negative, String positive,
                                   final View.OnClickListener negativeListener, final View.OnClickListener positiveListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(negative, clickThrough(negativeListener))
                .setPositiveButton(positive, clickThrough(positiveListener));
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /** Passes a dialog button press on to a view click listener (given the button). */
    private static DialogInterface.OnClickListener clickThrough(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) d).getButton(which));
                }
            }
        };
    }

    /**
     * Asks for the device's password after the device refused the saved one. OK stores the
     * password for the device in the SDK and tells the listener to retry (onDeviceRetry with
     * what and the device id). showGesture: whether the retrieve-password path may be offered;
     * this prompt does not offer it.
     */
    public static void showVerifyDialog(Context context, SDBDeviceInfo device, final int what,
                                        final OnDialogListener listener, boolean showGesture) {
        if (context == null || device == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final String devId = DataConverter.bytesToString(device.st_0_Devmac);
        final String user = DataConverter.bytesToString(device.st_4_loginName);
        View view = null;
        EditText found = null;
        if (defaultLayout != 0) {
            view = LayoutInflater.from(context).inflate(defaultLayout, null);
            found = findEditText(view);
        }
        final EditText pwdInput;
        if (found != null) {
            pwdInput = found;
        } else {
            pwdInput = new EditText(context);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(pwdInput);
            } else {
                view = pwdInput;
            }
        }
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(device.getDeviceName())
                .setMessage(FunSDK.TS("input_password"))
                .setView(view)
                .setNegativeButton(FunSDK.TS("Cancel"), null)
                .setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        FunSDK.DevSetLocalPwd(devId, user, pwdInput.getText().toString());
                        if (listener != null) {
                            listener.onDeviceRetry(what, devId);
                        }
                    }
                })
                .show();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText e = findEditText(group.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    // ---- input dialog ----

    private DialogUtils(Activity activity) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);
        inputTitle = new TextView(activity);
        inputTitle.setVisibility(View.GONE);
        input = new EditText(activity);
        content.addView(inputTitle);
        content.addView(input);
        builder = new AlertDialog.Builder(activity).setView(content);
    }

    /** Starts an input dialog over the activity. */
    public static DialogUtils create(Activity activity) {
        return new DialogUtils(activity);
    }

    public void setTitle(String title, String message) {
        builder.setTitle(title);
        builder.setMessage(message);
    }

    public void setDefaultInput(String text) {
        input.setText(text);
    }

    /** The caption over the input box: title and label, each left out when null. */
    public void setInputTitle(String title, String label) {
        StringBuilder sb = new StringBuilder();
        if (title != null) {
            sb.append(title);
        }
        if (label != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(label);
        }
        inputTitle.setText(sb);
        inputTitle.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setInputHint(String hint) {
        input.setHint(hint);
    }

    public void setNegativeText(String text) {
        negativeText = text;
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    /** Runs on the negative button; the dialog stays open until dismiss is called. */
    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    /** Runs on the positive button; the dialog stays open until dismiss is called. */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setResultCallback(DialogCallback callback) {
        resultCallback = callback;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        builder.setCancelable(cancelable);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (resultCallback != null) {
                    resultCallback.onResult(d, false);
                }
            }
        });
        dialog.show();
        // Set after show, so a press does not close the dialog by itself.
        bindButton(AlertDialog.BUTTON_NEGATIVE, negativeListener);
        bindButton(AlertDialog.BUTTON_POSITIVE, positiveListener);
    }

    private void bindButton(int which, final View.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        dismiss(false);
                    }
                }
            });
        }
    }

    /** Closes the input dialog; success tells the result callback how. */
    public void dismiss(boolean success) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (resultCallback != null) {
                resultCallback.onResult(dialog, success);
            }
        }
    }
}
