/*
 * Builds the rows of an ExpandableListView in code: a group row for each SDBDeviceInfo with its
 * name and online state, and a child row for each channel up to the device's nChnCount. Check
 * state is kept in playInfoMap under the device id that DataConverter.bytesToString makes from
 * st_0_Devmac. fillMissingEntries runs again whenever the devices or the map change, so each
 * listed device has an entry. A check box does not record its own pick: it restores its state, may
 * clear all picks in single-choice mode, then calls the child click listener and
 * onSelectionChanged.
 */
package common.app.base.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.bean.PlayInformation;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Devices as groups and their channels as children, for picking channels to play. The picks are
 * kept per device id in PlayInformation maps (channel -> checked). A group row's arrow asks the
 * listener to load and expand the channels; a child row has a check box (id channelselect), whose
 * click goes to the child click listener like a click on the row.
 */
public class PlayChannelAdapter extends BaseExpandableListAdapter {
    public Activity activity;
    public List<SDBDeviceInfo> devices;
    public ExpandableListView.OnChildClickListener childClickListener;
    public boolean singleChoice;
    /**
     * setPlayInfo stores the map it is given, not a copy, and getPlayInfoMap returns this same
     * map, so the caller and the adapter share one map.
     */
    public HashMap<String, PlayInformation> playInfoMap = new HashMap<>();
    public SparseBooleanArray groupStates = new SparseBooleanArray();
    public OnChannelActionListener channelListener;

    public PlayChannelAdapter(Activity activity, List<SDBDeviceInfo> devices,
                              ExpandableListView.OnChildClickListener childClickListener, boolean singleChoice) {
        this.activity = activity;
        this.devices = devices;
        this.childClickListener = childClickListener;
        this.singleChoice = singleChoice;
        fillMissingEntries();
    }

    /** Every device gets an entry, so lookups by device id always find one. */
    public final void fillMissingEntries() {
        // A null device list leaves the map as it is.
        if (devices == null) {
            return;
        }
        for (SDBDeviceInfo device : devices) {
            String devId = DataConverter.bytesToString(device.st_0_Devmac);
            // Existing entries are kept, so earlier checks survive a refresh; entries for devices
            // that have left the list also stay and still count in getCheckedCount.
            if (!playInfoMap.containsKey(devId)) {
                playInfoMap.put(devId, new PlayInformation(devId));
            }
        }
    }

    public void setPlayInfo(HashMap<String, PlayInformation> map) {
        // null becomes an empty map, which then gets an entry for each current device.
        playInfoMap = map == null ? new HashMap<String, PlayInformation>() : map;
        fillMissingEntries();
        notifyDataSetChanged();
    }

    public HashMap<String, PlayInformation> getPlayInfoMap() {
        return playInfoMap;
    }

    public void setChannelListener(OnChannelActionListener listener) {
        channelListener = listener;
    }

    /** Stores the device of a group again (for example after its channels were loaded). */
    public void updateGroup(int groupPosition, SDBDeviceInfo device) {
        // Replaces the device only when a different object is given; an out-of-range position
        // skips the replacement but still refreshes entries and rows.
        if (groupPosition >= 0 && groupPosition < devices.size() && devices.get(groupPosition) != device) {
            devices.set(groupPosition, device);
        }
        fillMissingEntries();
        notifyDataSetChanged();
    }

    /** Marks whether a group's channels are loaded (true) or not (false). */
    public void setGroupState(int groupPosition, boolean loaded) {
        groupStates.put(groupPosition, loaded);
        notifyDataSetChanged();
    }

    /** Checked channels over all devices. */
    public int getCheckedCount() {
        int count = 0;
        for (PlayInformation info : playInfoMap.values()) {
            for (Map.Entry<Integer, Boolean> entry : info.getHashMap().entrySet()) {
                // Only true values count, and null counts as unchecked; entries {0: true, 1:
                // false, 2: true} give 2.
                if (Boolean.TRUE.equals(entry.getValue())) {
                    count++;
                }
            }
        }
        return count;
    }

    public final boolean isChecked(int groupPosition, int childPosition) {
        // The child position is used directly as the channel key.
        PlayInformation info = playInfoMap.get(DataConverter.bytesToString(devices.get(groupPosition).st_0_Devmac));
        return info != null && Boolean.TRUE.equals(info.getHashMap().get(childPosition));
    }

    @Override
    public int getGroupCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SDBDeviceInfo device = devices.get(groupPosition);
        // A device whose channels are not loaded has no children, so expanding it shows nothing.
        return device.getChannel() == null ? 0 : device.getChannel().nChnCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return devices.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child is just its position, which is also its channel index.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the device list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final int dp(int value) {
        // Converts dp to pixels, truncated; 16 at a density of 1.5 gives 24.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows were built by this method, so the cast and the child order (name at 0,
        // arrow at 1) hold.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView arrow = new TextView(activity);
            arrow.setPadding(dp(12), 0, 0, 0);
            // Keeping the arrow unfocusable lets the list go on handling clicks on the rest of the
            // row.
            arrow.setFocusable(false);
            row.addView(arrow);
        }
        SDBDeviceInfo device = devices.get(groupPosition);
        TextView name = (TextView) row.getChildAt(0);
        name.setText(DataConverter.bytesToString(device.st_1_Devname)
                + (device.isOnline ? "" : " (" + FunSDK.TS("Device_not_online") + ")"));
        name.setTextColor(device.isOnline ? Color.BLACK : Color.GRAY);
        TextView arrow = (TextView) row.getChildAt(1);
        arrow.setText(isExpanded ? "\u25B2" : "\u25BC");
        // The listener is set again on each bind because a recycled row may now show a different
        // group.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelListener != null) {
                    channelListener.onExpandRequested(groupPosition);
                }
            }
        });
        return row;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(32), dp(8), dp(16), dp(8));
            row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox check = new CheckBox(activity);
            check.setId(R.id.channelselect);
            // Unfocusable for the same reason as the group arrow, so the row itself stays
            // clickable.
            check.setFocusable(false);
            row.addView(check);
        }
        final LinearLayout childRow = row;
        // The channel's name as the device gives it, else its number.
        String title = DataConverter.bytesToString(devices.get(groupPosition).getChannel().st_0_channelTitle[childPosition]);
        ((TextView) row.getChildAt(0)).setText(title.isEmpty() ? FunSDK.TS("Channel2") + (childPosition + 1) : title);
        CheckBox check = (CheckBox) row.getChildAt(1);
        // State is read from the map on each bind, since a recycled row's box may still hold
        // another channel's state.
        check.setChecked(isChecked(groupPosition, childPosition));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has toggled itself; it is put back so that the click listener, which
                // toggles it as for a row click, ends with the intended state.
                CheckBox box = (CheckBox) v;
                box.setChecked(!box.isChecked());
                // In single-choice mode, a box that was unchecked before the tap clears every pick
                // in the map first, so picking a new channel starts with no other channel checked.
                if (singleChoice && !box.isChecked()) {
                    clearChecks();
                }
                if (childClickListener != null) {
                    // The list view argument is null, and the id passed is the child position.
                    childClickListener.onChildClick(null, childRow, groupPosition, childPosition, childPosition);
                }
                if (channelListener != null) {
                    channelListener.onSelectionChanged();
                }
            }
        });
        return row;
    }

    public final void clearChecks() {
        // setValue through the entry set changes the map in place; the keys stay with false
        // values, so getCheckedCount drops to 0.
        for (PlayInformation info : playInfoMap.values()) {
            for (Map.Entry<Integer, Boolean> entry : info.getHashMap().entrySet()) {
                entry.setValue(false);
            }
        }
    }

    public interface OnChannelActionListener {
        /** The arrow of a group was tapped: its channels should be loaded and shown. */
        void onExpandRequested(int index);

        /** The set of checked channels changed. */
        void onSelectionChanged();
    }
}
