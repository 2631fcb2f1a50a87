/*
 * Shows record file entries as rows with a check box and the same two-line text that
 * DownloadAdapter gives. Check state lives in each entry's isChecked, not in the views: the box
 * only reports its position through the listener, and the screen changes isChecked and redraws,
 * through refreshItem for one row or setAllChecked for all.
 */
package app.player.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.util.List;

/**
 * Rows of a device's record files for download: a check box, the time span and the download
 * state. Tapping the check box reports the position to OnItemActionListener; the screen then
 * toggles the row. A null entry gives an empty row.
 */
public class FileListAdapter extends BaseAdapter {
    public Context context;
    public List<H264_DVR_FILE_DATA> files;
    public OnItemActionListener itemActionListener;

    public FileListAdapter(Context context, List<H264_DVR_FILE_DATA> files) {
        this.context = context;
        this.files = files;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    /** Checks or unchecks every file row. */
    public void setAllChecked(boolean checked) {
        if (files != null) {
            for (H264_DVR_FILE_DATA file : files) {
                if (file != null) {
                    // Null entries are skipped; notifyDataSetChanged then redraws every row from
                    // the new flags.
                    file.isChecked = checked;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Blocking descendant focus, with the box made non-focusable below, leaves the row
            // itself able to take the list's item clicks.
            row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            CheckBox check = new CheckBox(context);
            check.setFocusable(false);
            row.addView(check);
            // Width 0 with weight 1 lets the text take all the space the check box leaves.
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Children 0 and 1 are the box and text built above, so a recycled convertView must be a
        // row from this adapter.
        CheckBox check = (CheckBox) row.getChildAt(0);
        TextView text = (TextView) row.getChildAt(1);
        final H264_DVR_FILE_DATA file = files.get(position);
        if (file == null) {
            check.setVisibility(View.INVISIBLE);
            // Clearing the listener stops a recycled row from reporting clicks for the position it
            // showed before.
            check.setOnClickListener(null);
            text.setText("");
            return row;
        }
        check.setVisibility(View.VISIBLE);
        check.setChecked(file.isChecked);
        // A new listener is set on every bind so that it captures this position and entry, not
        // those of the row's earlier use.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen decides the new state; the box shows it after the refresh.
                ((CheckBox) v).setChecked(file.isChecked);
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(position);
                }
            }
        });
        text.setText(file.st_3_beginTime + " - " + file.st_4_endTime + "\n" + DownloadAdapter.stateText(file));
        return row;
    }

    /** Redraws the row of one position, if it is on screen. */
    public void refreshItem(ListView listView, int index) {
        // Same position-to-child mapping as DownloadAdapter.refreshItem; the visible row is
        // rebound in place.
        int child = index - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
        if (child >= 0 && child < listView.getChildCount()) {
            getView(index, listView.getChildAt(child), listView);
        }
    }

    public interface OnItemActionListener {
        void onItemAction(int position);
    }
}
