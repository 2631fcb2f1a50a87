/*
 * Lists push devices, showing each one's name, its st_0_Devmac bytes as text, and a checked or
 * unchecked image from getPush(context, false). Taps on that image are handed to the
 * OnButtonClickListener set through setListener, together with the row position; rows are recycled
 * through DeviceViewHolder stored as the view tag.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.entity.PushDeviceInfo;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;

import java.util.List;
import java.util.Vector;

public class PushDeviceAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<PushDeviceInfo> devices;
    /**
     * May be null; taps are then ignored.
     */
    public OnButtonClickListener listener;

    public interface OnButtonClickListener{
        void onButtonClick(int position, View v);
    }

    /**
     * Keeps the given Vector itself, so later changes to it show up after notifyDataSetChanged.
     */
    public PushDeviceAdapter(Context context, Vector<PushDeviceInfo> devices) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int arg0) {
        return devices.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DeviceViewHolder();
            convertView = inflater.inflate(R.layout.item_push, parent, false);
            viewHolder.deviceName = (TextView) convertView.findViewById(R.id.tv_push_dev_name);
            viewHolder.devSn = (TextView) convertView.findViewById(R.id.tv_push_dev_sn);
            viewHolder.pushButton = (ImageView) convertView.findViewById(R.id.iv_push_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }
        PushDeviceInfo devInfo = devices.get(position);
        viewHolder.deviceName.setText(devInfo.getInfo().getDeviceName());
        viewHolder.devSn.setText(DataConverter.bytesToString(devInfo.getInfo().st_0_Devmac));
        // getPush with false decides whether the row is drawn checked_yes or checked_no.
        if (devInfo.getPush(context, false)) {
            viewHolder.pushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.checked_yes));
        } else {
            viewHolder.pushButton.setImageDrawable(context.getResources().getDrawable(R.drawable.checked_no));
        }
        // A new listener on every bind captures the current position, so a recycled row reports
        // the device it now shows.
        viewHolder.pushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the rows were bound still
                // receives taps.
                if (getListener(PushDeviceAdapter.this) != null) {
                    getListener(PushDeviceAdapter.this).onButtonClick(position, v);
                }
            }
        });
        viewHolder.pushButton.setVisibility(View.VISIBLE);

        return convertView;
    }

    public class DeviceViewHolder {
        public TextView devSn;
        public TextView deviceName;
        public ImageView pushButton;
    }

    public static OnButtonClickListener getListener(PushDeviceAdapter adapter) {
        return adapter.listener;
    }
}
