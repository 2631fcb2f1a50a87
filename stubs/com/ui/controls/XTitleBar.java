// Stand-in for the vendor SDK's view library (com.ui.controls): a title bar with a back button, a title and a right icon.
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title comes from android:text and the right icon from android:src in the layout.
 */
public class XTitleBar extends LinearLayout {

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnBackListener {
        void onBack();
    }

    private OnLeftClickListener leftClickListener;
    private OnRightClickListener rightClickListener;

    public XTitleBar(Context context) {
        this(context, null);
    }

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Framework attribute ids in ascending order, as obtainStyledAttributes needs them.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        Drawable rightIcon = a.getDrawable(0);
        CharSequence title = a.getText(1);
        a.recycle();

        ImageView left = new ImageView(context);
        left.setImageResource(android.R.drawable.ic_menu_revert);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onLeftClick();
                }
            }
        });
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView right = new ImageView(context);
        right.setImageDrawable(rightIcon);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick();
                }
            }
        });
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftClick(OnLeftClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightIvClick(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }
}
