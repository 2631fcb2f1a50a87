/*
 * Builds a confirmation dialog in code, with no layout file: a vertical column of title, message
 * and a row of cancel and OK buttons. Callers set texts and click listeners through the setters,
 * then show it. A listener ends it with dismiss(result), which records the outcome in result
 * before closing, so a dismiss listener can read it.
 */
package lib.widget.dialog.simple;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message and an OK and a cancel button. The buttons only call their
 * listeners; a listener closes the dialog with dismiss(result).
 */
public class MessageDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public Button okButton;
    public Button cancelButton;
    /**
     * Set only by dismiss(boolean); a plain dismiss() or a back press leaves the previous value,
     * which is false for a new dialog.
     */
    public boolean result;

    public static MessageDialog create(Context context) {
        return new MessageDialog(context);
    }

    public MessageDialog(Context context) {
        super(context);
        // Must come before setContentView, since a window feature can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels: at density 2.0 this is 32 px around the column, halved to 16 px above
        // and below the message.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        okButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        okButton.setText(android.R.string.ok);
        // Zero width with weight 1 makes the two buttons split the row evenly; the OK button gets
        // its own copy of these params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, lp);
        buttons.addView(okButton, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);
        setContentView(root);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /** Closes the dialog; result tells whether it ended by a choice. */
    public void dismiss(boolean result) {
        this.result = result;
        dismiss();
    }
}
