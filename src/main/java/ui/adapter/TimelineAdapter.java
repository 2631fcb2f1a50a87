package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.mobile.optimus.connect.R;
import com.ui.controls.XMRecordView;

import java.util.List;
import java.util.Map;

/**
 * Tiles of the playback timeline for a HorizontalListView, one a map: a char[][] of recorded
 * minutes under "data" and the tile's start time under "time". Each tile is totalWidth / columns
 * wide; columns / 2 blank tiles pad each end.
 */
public class TimelineAdapter extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> data;
    public LayoutInflater inflater;
    public int totalWidth;
    public int columns;
    public int timeUnit;

    public TimelineAdapter(Context context, List<Map<String, Object>> list, int totalWidth, int columns, int timeUnit) {
        this.context = context;
        this.data = list;
        this.totalWidth = totalWidth;
        this.columns = columns > 0 ? columns : 4;
        this.timeUnit = timeUnit;
        inflater = LayoutInflater.from(context);
    }

    /** Replaces the tiles and the tile settings; the caller then notifies the change. */
    public void updateData(List<Map<String, Object>> list, int columns, int timeUnit) {
        this.data = list;
        this.columns = columns > 0 ? columns : 4;
        this.timeUnit = timeUnit;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.match_league_round_item, parent, false);
        }
        int width = totalWidth / columns;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.width = width;
        view.setLayoutParams(lp);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.match_league_roung_item_ll);
        container.getLayoutParams().width = width;
        XMRecordView recordView = (XMRecordView) view.findViewById(R.id.imageView);
        if (position >= columns / 2 && position < getCount() - columns / 2) {
            if (recordView.getTimeUnit() != timeUnit * 60) {
                recordView.setTimeUnit(timeUnit * 60);
            }
            recordView.setData((char[][]) data.get(position).get("data"));
            recordView.setShowTime((String) data.get(position).get("time"));
            recordView.setShow(true);
            recordView.setLastTime(position + 1 == getCount() - columns / 2);
        } else {
            recordView.setShow(false);
        }
        recordView.requestLayout();
        return view;
    }
}
