// Stand-in for the vendor SDK's view library (com.ui.controls): an image button with a checked state.
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A click offers the flipped state to the listener; the button takes it when the listener returns
 * true (or when no listener is set). The state shows as the view's selected state.
 */
public class ButtonCheck extends ImageView {

    public interface OnButtonClickListener {
        boolean onButtonClick(ButtonCheck button, boolean isChecked);
    }

    private OnButtonClickListener listener;
    private boolean checked;

    public ButtonCheck(Context context) {
        super(context);
        setClickable(true);
    }

    public ButtonCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnButtonClick(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
    }

    /** 0 is unchecked, any other value checked. */
    public void setBtnValue(int value) {
        setChecked(value != 0);
    }

    @Override
    public boolean performClick() {
        boolean newState = !checked;
        if (listener == null || listener.onButtonClick(this, newState)) {
            setChecked(newState);
        }
        return super.performClick();
    }
}
