/*
 * The constructor builds the whole layout in code: a vertical column of title, content, optional
 * password field, custom area and a row of two buttons. Title, content and cancel button start
 * hidden and their setters show them only for non-empty text, while the confirm button always
 * stays visible. The setters return the dialog so calls can be chained before show.
 */
package com.mobile.myeye.view.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with a title, a content text and a cancel and a confirm button. Type 6 adds a
 * password input (read with getInputText), type 7 takes a custom view through addView.
 * A button without a listener just closes the dialog.
 */
public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int INPUT_TYPE = 6;
    public static final int CUSTOM_TYPE = 7;

    /**
     * Fixed at construction; only INPUT_TYPE changes the layout, as the custom area is added for
     * every type.
     */
    public int alertType;
    public TextView titleView;
    public TextView contentView;
    public EditText inputView;
    public LinearLayout customLayout;
    public Button cancelButton;
    public Button confirmButton;
    public OnSweetClickListener cancelListener;
    public OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        // Must come before setContentView, which the constructor calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // Keeps the dialog at least 280 dp wide even with short texts.
        root.setMinimumWidth(dp(280));

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, pad / 2, 0, 0);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        // For other types inputView stays null, which getInputText checks.
        if (alertType == INPUT_TYPE) {
            inputView = new EditText(context);
            inputView.setSingleLine(true);
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            root.addView(inputView);
        }

        customLayout = new LinearLayout(context);
        customLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(customLayout);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        cancelButton = new Button(context);
        cancelButton.setVisibility(View.GONE);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        // Width 0 with weight 1 splits the row evenly between the visible buttons; when cancel is
        // GONE, confirm takes the whole row. Confirm gets its own copy of the params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, lp);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(lp));
        root.addView(buttons);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // With a listener set the dialog is not dismissed automatically; the listener
                    // must call dismiss if the dialog should close.
                    cancelListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        setContentView(root);
    }

    public final int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // which becomes 23 rather than 22.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        // Empty or null text hides the title again, so a later call can remove it.
        titleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        // Unlike the other setters, empty text leaves the confirm button visible, just blank.
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /** The text typed into the input of type 6; "" for the other types. */
    public String getInputText() {
        return inputView == null ? "" : inputView.getText().toString();
    }

    /** Puts a custom view above the buttons, with the given height in pixels. */
    public void addView(View view, int height) {
        // A view can have only one parent and ViewGroup.addView throws if it already has one, so
        // it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Height is in pixels, so convert with dp for a dp value; repeated calls stack views one
        // below another.
        customLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
