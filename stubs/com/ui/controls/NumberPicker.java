// Stand-in for the vendor SDK's view library (com.ui.controls): its number picker, handed on to the framework's.
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
