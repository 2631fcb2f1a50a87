/*
 * Shows an hour and minute picker and returns the chosen pair to a TimeSelectListener. onCreate
 * calls initValue to build zero-padded labels "00" to "23" and "00" to "59". onCreateView sets
 * each picker's range to the indexes of those labels and preselects the indexes given to
 * setSelection, so setSelection must be called before the view is created. Confirm passes the
 * picked indexes and the selected flag to the listener, and cancel just dismisses.
 */
package com.mobile.myeye.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.mobile.optimus.connect.R;
import com.ui.controls.NumberPicker;

import common.app.base.listener.TimeSelectListener;

public class NumberPickDialog extends DialogFragment implements View.OnClickListener {

    public NumberPicker numberPickerHour;
    public NumberPicker numberPickerMin;
    public View rootView;
    /**
     * Not shown or edited here. It is passed back unchanged to onTimeSelected.
     */
    public boolean selected;
    public int indexHour;
    public int indexminute;
    public String[] contentHour;
    public String[] contentMinute;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (listener!=null) {
                    // Each picker's value is a label index, and label i shows the number i, so the
                    // index is the hour or minute itself. For example, index 7 displays "07".
                    listener.onTimeSelected(numberPickerHour.getValue(), numberPickerMin.getValue(), selected);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
        initValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.light_time_select,null);
        numberPickerHour=(NumberPicker)rootView.findViewById(R.id.numpicker_hour);
        numberPickerMin=(NumberPicker)rootView.findViewById(R.id.numpicker_min);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(this);
        // Blocks focus on the picker's children, so the value is only changed through the picker
        // and not typed in.
        numberPickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerHour.setMaxValue(contentHour.length-1);
        numberPickerHour.setMinValue(0);
        numberPickerHour.setDisplayedValues(contentHour);

        numberPickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickerMin.setMaxValue(contentMinute.length-1);
        numberPickerMin.setMinValue(0);
        numberPickerMin.setDisplayedValues(contentMinute);

        // Set after the min and max values, so the preselected index falls inside the range
        // already configured.
        numberPickerMin.setValue(indexminute);
        numberPickerHour.setValue(indexHour);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public final void initValue(){

        contentHour = new String[24];
        for (int i = 0 ; i < contentHour.length ; i++){
            // Single digits get a leading zero, so 5 becomes "05" and 12 stays "12".
            if (i < 10) {
                contentHour[i] = "0"+i;
            } else {
                contentHour[i] = ""+i;
            }
        }

        contentMinute = new String[60];

        for (int i = 0 ; i < contentMinute.length ; i++){
            if (i < 10) {
                contentMinute[i] = "0"+i;
            } else {
                contentMinute[i] = ""+i;
            }
        }
    }

    public void setSelection(int hour, int min, boolean selected) {
        indexHour = hour;
        indexminute = min;
        this.selected = selected;

    }


    public TimeSelectListener listener;

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }
}
