/*
 * Shows a dialog fragment with a date picker and, when showTime is set, a 24-hour time picker,
 * both seeded from initialDate. Pressing OK builds a Date from the picked fields and passes it to
 * the listener. The Builder fills in a DateTimePicker, and show() hands that picker to a new
 * PickerFragment. The fragment reads initialDate, showTime and listener only when its dialog is
 * created and when OK is pressed.
 */
package app.player.core.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date, and with showTime also a time of day, in a dialog. OK hands the picked moment to
 * the DateTimeListener. Made with a Builder.
 */
public class DateTimePicker {
    public static final String TAG = "DateTimePicker";

    public FragmentManager fragmentManager;
    public DateTimeListener listener;
    /**
     * Defaults to the moment the picker was made. setInitialDate ignores null, so this never
     * becomes null.
     */
    public Date initialDate = new Date();
    public boolean showTime;

    public DateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setInitialDate(Date date) {
        if (date != null) {
            initialDate = date;
        }
    }

    public void show() {
        // Each call creates and shows a new fragment under the same TAG.
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragment.show(fragmentManager, TAG);
    }

    public static class Builder {
        public DateTimePicker picker;

        public Builder(FragmentManager fragmentManager) {
            picker = new DateTimePicker(fragmentManager);
        }

        public Builder setListener(DateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            picker.setInitialDate(date);
            return this;
        }

        public Builder setShowTime(boolean showTime) {
            picker.showTime = showTime;
            return this;
        }

        public DateTimePicker build() {
            return picker;
        }
    }

    /** The dialog; it holds its picker only while shown from it. */
    public static class PickerFragment extends DialogFragment {
        public DateTimePicker picker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (picker == null) {
                // Recreated by the system without its picker: nothing to report to.
                dismissAllowingStateLoss();
                // Returning the base dialog lets creation complete while the fragment dismisses
                // itself.
                return super.onCreateDialog(savedInstanceState);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(picker.initialDate);
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            final DatePicker datePicker = new DatePicker(getActivity());
            // Calendar.MONTH is zero-based, as DatePicker expects, so the month passes straight
            // through, e.g. January as 0.
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
            layout.addView(datePicker);
            // The time picker is always built and seeded but is added only with showTime. The OK
            // handler reads it only in that case as well.
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            if (picker.showTime) {
                layout.addView(timePicker);
            }
            android.widget.ScrollView scroll = new android.widget.ScrollView(getActivity());
            scroll.addView(layout);
            return new AlertDialog.Builder(getActivity())
                    .setView(scroll)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar picked = Calendar.getInstance();
                            // clear() zeroes every field first. Without showTime the result is
                            // midnight of the picked day, and seconds and milliseconds are always
                            // zero. For example, 5 March with 14:07 gives 14:07:00.000 on that
                            // day.
                            picked.clear();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            if (picker.showTime) {
                                picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                                picked.set(Calendar.MINUTE, timePicker.getMinute());
                            }
                            // Without a listener, OK just closes the dialog.
                            if (picker.listener != null) {
                                picker.listener.onDateTimeSet(picked.getTime());
                            }
                        }
                    })
                    .create();
        }
    }
}
