package lib.myeye.core.control;

import common.app.base.listener.TimeSelectListener;

/**
 * A light control view asks its listener to show a time picker; the picked time comes back through
 * onTimeSelected.
 */
public interface OnTimePickerListener extends TimeSelectListener {
    void onShowTimePicker(int startHour, int endHour, boolean isSet);
}
