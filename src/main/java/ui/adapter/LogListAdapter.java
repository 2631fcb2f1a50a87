/*
 * Shows log entries in a ListView as small text rows, each holding its time and message separated
 * by two spaces. The list is held by reference and may be null, in which case the adapter reports
 * no rows.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lib.entity.Logging;

import java.util.List;

/**
 * One row a log entry: its time and message.
 */
public class LogListAdapter extends BaseAdapter {
    public Context context;
    public List<Logging> logs;

    public LogListAdapter(Context context, List<Logging> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs == null ? 0 : logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            // 8 dp in pixels: at density 3.0 this gives 24 px of padding around 12 sp text.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(12);
        }
        Logging log = logs.get(position);
        row.setText(log.time + "  " + log.msg);
        return row;
    }
}
