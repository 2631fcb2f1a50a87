package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the side menu, each showing the "title" of its item. The row of the checked item is
 * highlighted. The first row starts as the selected one: it is stored as the list's tag, which
 * the screen uses to tell the selected row.
 */
public class MenuAdapter extends BaseAdapter {
    public Context context;
    public ListView listView;
    public List<Map<String, Object>> items;

    public MenuAdapter(Context context, ListView listView, List<Map<String, Object>> items) {
        this.context = context;
        this.listView = listView;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setTextSize(16);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.argb(0x40, 0x3d, 0x9b, 0xe9)));
            background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
            row.setBackground(background);
        }
        row.setText(String.valueOf(items.get(position).get("title")));
        if (position == 0 && listView.getTag() == null) {
            listView.setTag(row);
            listView.setItemChecked(0, true);
        }
        return row;
    }
}
