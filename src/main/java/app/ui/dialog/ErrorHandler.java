package app.ui.dialog;

import android.content.Context;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.MyEyeApplication;

/**
 * Tells the user that an SDK request failed.
 */
public class ErrorHandler {

    private static final ErrorHandler INSTANCE = new ErrorHandler();

    private ErrorHandler() {
    }

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The text for an SDK result code: "" for a success (code >= 0), otherwise the translated
     * "Error" text with the code.
     */
    public static String getErrorMessage(int code) {
        if (code >= 0) {
            return "";
        }
        return FunSDK.TS("Error") + "(" + code + ")";
    }

    /**
     * Shows the message for the failed request (what, the message id; arg1, the result code;
     * str, the request's name if any) as a toast, a long one when longToast is set.
     */
    public void handleError(int what, int arg1, String str, boolean longToast) {
        String message = getErrorMessage(arg1);
        if (message.isEmpty()) {
            return;
        }
        Context context = LoadingDialog.getActivity();
        if (context == null || LoadingDialog.getActivity().isFinishing()) {
            context = MyEyeApplication.getInstance();
        }
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), message,
                    longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
