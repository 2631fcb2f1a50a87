/*
 * Supplies a list view with one plain text row per device, showing the serial number decoded from
 * the device struct's byte field. setEditable switches every row between the bare serial and the
 * serial followed by "  >", and redraws the list.
 */
package app.player.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

import app.data.DataConverter;

import java.util.List;

/**
 * Rows of devices found on the LAN, by serial number. An editable list marks each row as one
 * that opens a further step.
 */
public class DeviceAdapter extends BaseAdapter {
    public Context context;
    public List<SDK_CONFIG_NET_COMMON_V2> devices;
    public boolean editable;

    public DeviceAdapter(Context context, List<SDK_CONFIG_NET_COMMON_V2> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null device list counts as empty, so the list shows no rows instead of failing.
        return devices == null ? 0 : devices.size();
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
        // Rows are recycled: a passed-in convertView is reused as it is and keeps its padding, so
        // only newly made rows set it.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 16 dp converted to pixels and truncated, e.g. 32 px on each side at density 2.0.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
        }
        String sn = DataConverter.bytesToString(devices.get(position).st_14_sSn);
        row.setText(editable ? sn + "  >" : sn);
        return row;
    }
}
