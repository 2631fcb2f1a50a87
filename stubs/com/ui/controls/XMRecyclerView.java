// Stand-in for the vendor SDK's view library (com.ui.controls): its list view, a plain RecyclerView.
package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class XMRecyclerView extends RecyclerView {

    public XMRecyclerView(Context context) {
        super(context);
    }

    public XMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
