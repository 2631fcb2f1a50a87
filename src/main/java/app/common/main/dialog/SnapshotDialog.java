/*
 * A title-less dialog built in code: a vertical layout holding a DatePicker and an OK button. The
 * picker opens on the given calendar's date and allows nothing later than the current moment. OK
 * builds the picked date, closes the dialog and passes the day of month and the date to the
 * listener, while showing and dismissing report visibility true and false. The listener field is
 * read only when an event fires, so setListener may be called after construction. fileType,
 * channel and streamType are only stored here.
 */
package app.common.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.lib.FunSDK;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks the day whose recordings are shown. It opens on the calendar's day; OK reports the picked
 * day to the listener. The listener also hears when the dialog shows and goes.
 */
public class SnapshotDialog extends Dialog {
    public Calendar calendar;
    public String fileType;
    public int channel;
    public int streamType;
    public DatePicker datePicker;
    public OnDialogListener listener;

    public SnapshotDialog(Context context, Calendar calendar, String fileType, int channel, int streamType) {
        super(context);
        this.calendar = calendar;
        this.fileType = fileType;
        this.channel = channel;
        this.streamType = streamType;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Calendar and DatePicker both count months from zero, so the month passes through without
        // adjustment. The null argument means date changes in the picker are not reported until
        // OK.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Days after the current moment cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());
        root.addView(datePicker);
        Button okButton = new Button(context);
        okButton.setText(FunSDK.TS("OK"));
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Calendar picked = Calendar.getInstance();
                // Calendar.getInstance starts at the current moment, and this set changes only
                // year, month and day. The Date therefore keeps the present time of day: picking 3
                // March while it is 14:05 gives 3 March 14:05.
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(datePicker.getDayOfMonth(), picked.getTime());
                }
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onVisibilityChanged(false);
                }
            }
        });
    }

    public void setListener(OnDialogListener listener) {
        this.listener = listener;
    }

    public interface OnDialogListener {
        void onDateSelected(int day, Date date);

        void onVisibilityChanged(boolean visible);
    }
}
