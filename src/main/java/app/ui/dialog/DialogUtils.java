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

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;

import app.data.DataConverter;
import lib.myeye.core.listener.OnDialogListener;

/**
 * Prompt dialogs: confirmations and the device password prompt.
 */
public class DialogUtils {

    /** Layout of the device password prompt; set once at start. */
    private static int defaultLayout;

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
}
