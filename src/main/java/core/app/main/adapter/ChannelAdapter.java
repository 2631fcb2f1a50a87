/*
 * Feeds a list view with one CheckedTextView per ChannelItem, built in code and recycled through
 * convertView. The items list is held by reference, so changes to an item's flags appear on the
 * next redraw of the rows.
 */
package core.app.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lib.FunSDK;

import java.util.List;

/**
 * Channel rows, one-based ("Channel 5" for index 4), checked when selected and dimmed when the
 * channel does not support the feature.
 */
public class ChannelAdapter extends BaseAdapter {
    public Context context;
    public List<ChannelItem> items;

    public ChannelAdapter(Context context, List<ChannelItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position rather than the channel.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter creates is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = new CheckedTextView(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        }
        ChannelItem item = items.get(position);
        // The label is the translated Channel2 text followed by the one-based number, e.g. channel
        // index 0 shows that text followed by 1.
        row.setText(FunSDK.TS("Channel2") + (item.getChannelIndex() + 1));
        row.setChecked(item.isSelected());
        // Both the checked state and the drawable are set on every bind, because a recycled row
        // still shows the state of the channel it showed before.
        row.setCheckMarkDrawable(item.isSelected() ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // Unsupported rows are both disabled and drawn at 40 percent opacity.
        row.setEnabled(item.isSupported());
        row.setAlpha(item.isSupported() ? 1f : 0.4f);
        return row;
    }

    /**
     * Plain holder for one row's channel index and its selected and supported flags.
     */
    public static class ChannelItem {
        public int channelIndex;
        public boolean selected;
        /** Supported until the device's ability reply says otherwise. */
        public boolean supported = true;

        public int getChannelIndex() {
            return channelIndex;
        }

        public void setChannelIndex(int channelIndex) {
            this.channelIndex = channelIndex;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSupported() {
            return supported;
        }

        public void setSupported(boolean supported) {
            this.supported = supported;
        }
    }
}
