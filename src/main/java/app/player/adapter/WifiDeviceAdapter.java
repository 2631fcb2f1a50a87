/*
 * Shows each scanned WiFiDevice as a plain text row with its ssid above its mac; the list is held
 * by reference and a null list counts as empty.
 */
package app.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.entity.WiFiDevice;

import java.util.List;

/**
 * Rows of device access points found by a Wi-Fi scan: SSID and MAC.
 */
public class WifiDeviceAdapter extends BaseAdapter {
    public Context context;
    public List<WiFiDevice> devices;

    public WifiDeviceAdapter(Context context, List<WiFiDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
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
        // convertView is reused only as a TextView, which every row made here is.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // Padding of 16 density-independent pixels, set once when the row is created and kept
            // on reuse.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
        }
        WiFiDevice device = devices.get(position);
        row.setText(device.ssid + "\n" + device.mac);
        return row;
    }
}
