/*
 * Builds its whole layout in code: a vertical column holding a title, an optional message, a
 * single-line masked input, a hidden check box and a row of two equal buttons. Callers fill it
 * through the setters and attach click listeners. A click listener ends the dialog with close,
 * which stores the result where a dismiss handler can read it. Changes to the check box go to an
 * OnCheckChangeListener, which receives the dialog itself.
 */
package common.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog asking for a password: title, message, input, an optional extra check box, and a
 * negative and a positive button. The buttons only call their listeners; a listener closes the
 * dialog with close(result).
 */
public class InputDialog extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public EditText inputView;
    public CheckBox extraCheck;
    public Button negativeButton;
    public Button positiveButton;
    public OnCheckChangeListener checkChangeListener;
    /**
     * Only close sets it, so a dialog dismissed any other way keeps its previous value, which is
     * false if it was never closed.
     */
    public boolean result;

    public static InputDialog create(Context context) {
        return new InputDialog(context);
    }

    public InputDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 16 dp in pixels: at density 2 it is 32, and the message gets half of that, 16,
        // above and below.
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
        inputView = new EditText(context);
        inputView.setSingleLine(true);
        // The password variation hides the typed characters, and it only works combined with the
        // text class.
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(inputView);
        extraCheck = new CheckBox(context);
        // Hidden until setExtraButton gives it some text.
        extraCheck.setVisibility(View.GONE);
        extraCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkChangeListener != null) {
                    checkChangeListener.onCheckChanged(InputDialog.this, isChecked);
                }
            }
        });
        root.addView(extraCheck);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // The platform's OK and Cancel labels stay until setPositiveText or setNegativeText
        // replaces them.
        positiveButton.setText(android.R.string.ok);
        negativeButton.setText(android.R.string.cancel);
        // Width 0 with weight 1 for both buttons splits the row evenly whatever their labels; the
        // positive button gets its own copy of the params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(negativeButton, lp);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);
        setContentView(root);
    }

    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
        // An empty or null message is removed from the layout instead of leaving a blank gap.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setInputText(String text) {
        inputView.setText(text);
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    /** Shows the extra check box with the given text; checked null means unchecked. */
    public void setExtraButton(Boolean checked, String text) {
        extraCheck.setText(text);
        // Changing the state here also notifies the check listener if one is already set.
        extraCheck.setChecked(Boolean.TRUE.equals(checked));
        extraCheck.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setOnNegativeClickListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        checkChangeListener = listener;
    }

    /** Closes the dialog; result tells whether it was confirmed. */
    public void close(boolean result) {
        // Stored before dismiss, so a dismiss listener sees the outcome.
        this.result = result;
        dismiss();
    }

    /** Puts the cursor in the input and opens the keyboard. */
    public void focusInput() {
        inputView.requestFocus();
        if (getWindow() != null) {
            // Asks for the keyboard when the window gains focus, which covers a dialog not shown
            // yet; showSoftInput covers one already on screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Receives the dialog itself, so one listener can serve several dialogs.
     */
    public interface OnCheckChangeListener {
        void onCheckChanged(android.content.DialogInterface dialog, boolean checked);
    }
}
