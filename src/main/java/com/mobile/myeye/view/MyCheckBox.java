package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * CheckBox that knows the list position it shows and reports a change by the user to
 * OnMyClickListener together with that position.
 */
public class MyCheckBox extends CheckBox {
    public int position;
    public OnMyClickListener myClickListener;

    public MyCheckBox(Context context) {
        super(context);
        init();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change by the user is reported, not one made by setChecked on bind.
                if (myClickListener != null && buttonView.isPressed()) {
                    myClickListener.onMyClick(buttonView, position, isChecked);
                }
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        myClickListener = listener;
    }

    public interface OnMyClickListener {
        void onMyClick(android.view.View v, int rid, boolean isChecked);
    }
}
