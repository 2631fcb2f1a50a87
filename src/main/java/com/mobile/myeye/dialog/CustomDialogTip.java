/*
 * Shows one caller-supplied string in a frameless dialog built from the smart_analyze_dialog
 * layout. The text is stored by setText and copied into the title view in onActivityCreated, after
 * onCreateView has found that view. So setText has to be called before that point, because later
 * calls only change the field and not what is displayed.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mobile.optimus.connect.R;

public class CustomDialogTip  extends DialogFragment {
    public TextView title;
    public String text;

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so title is already assigned here.
        title.setText(text);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.smart_analyze_dialog_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container.
        View view =inflater.inflate(R.layout.smart_analyze_dialog,null);
        title=(TextView) view.findViewById(R.id.smart_analyze_dialog_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setText(String str){
        text=str;
    }
}
