/*
 * Adapts a list of remote device records to a ListView, one text row per entry showing the device
 * name above its id. setData replaces the whole list and redraws the view. A null list becomes an
 * empty one, so getCount returns 0 instead of failing.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.entity.RemoteDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the wireless modules paired with a device: name and id.
 */
public class DeviceListAdapter extends BaseAdapter {
    public Context context;
    public List<RemoteDeviceInfo> devices;

    public DeviceListAdapter(Context context, List<RemoteDeviceInfo> devices) {
        this.context = context;
        // The given list is kept by reference, so changes made to it later show after the next
        // redraw.
        this.devices = devices == null ? new ArrayList<RemoteDeviceInfo>() : devices;
    }

    public void setData(List<RemoteDeviceInfo> devices) {
        this.devices = devices == null ? new ArrayList<RemoteDeviceInfo>() : devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView comes from earlier calls to this method, so the cast holds; padding is set
        // only when a row is first made.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
        }
        RemoteDeviceInfo info = devices.get(position);
        row.setText(info.getDevName() + "\n" + info.getmDevId());
        return row;
    }
}
