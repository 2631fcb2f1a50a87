/*
 * Lists alarm voice tips in a ListView, each row a checkable text and a record button. The button
 * is visible only on the tip whose VoiceEnum is CUSTOM_VOICE. The check mark mirrors each tip's
 * selected flag, so the caller changes the selection by updating the flags and notifying the
 * adapter. Pressing the button calls the listener set through setOnCustomRecordListener, if there
 * is one.
 */
package ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.lib.FunSDK;
import com.lib.bean.AbilityVoiceTip.VoiceTip;

import java.util.List;

/**
 * Rows of alarm voice tips, the selected one checked. The custom tip (VoiceEnum 550) has a button
 * that asks the listener to record a new custom sound.
 */
public class VoiceTipAdapter extends BaseAdapter {
    /**
     * VoiceEnum value of the custom tip, the only row that shows the record button.
     */
    public static final int CUSTOM_VOICE = 550;

    public Context context;
    public List<VoiceTip> tips;
    public OnCustomRecordListener customRecordListener;

    public VoiceTipAdapter(Context context, List<VoiceTip> tips) {
        this.context = context;
        this.tips = tips;
    }

    public void setOnCustomRecordListener(OnCustomRecordListener listener) {
        customRecordListener = listener;
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Lets the list receive row clicks although the row holds a button.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            CheckedTextView text = new CheckedTextView(context);
            text.setPadding(pad, pad, pad, pad);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button record = new Button(context);
            // Kept out of focus so it takes its own clicks without taking focus from the row.
            record.setFocusable(false);
            record.setText(FunSDK.TS("Custom_Record"));
            record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rows were made
                    // still applies; with none set, the press does nothing.
                    if (customRecordListener != null) {
                        customRecordListener.onCustomRecord();
                    }
                }
            });
            row.addView(record);
        }
        VoiceTip tip = tips.get(position);
        // Child 0 is the text and child 1 the button, in the order they were added above.
        CheckedTextView text = (CheckedTextView) row.getChildAt(0);
        text.setText(tip.VoiceText);
        text.setCheckMarkDrawable(tip.selected ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // Recycled rows must reset this every time; GONE lets the text fill the whole row on the
        // other tips.
        row.getChildAt(1).setVisibility(tip.VoiceEnum == CUSTOM_VOICE ? View.VISIBLE : View.GONE);
        return row;
    }

    public interface OnCustomRecordListener {
        void onCustomRecord();
    }
}
