// Stand-in for the vendor SDK's view library (com.ui.controls): a rounded image button with a text label (drawn as ImageTextView does).
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public class XCRoundRectImageView extends ImageTextView {

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
