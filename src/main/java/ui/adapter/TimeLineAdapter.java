/*
 * Lays out a horizontal time line in a RecyclerView as equal-width cells, each an XMRecordView
 * that draws the char[][] and time label of one map in data. The first and last columns / 2 cells
 * stay blank so the real cells can be scrolled to the middle. Each holder listens for taps on its
 * item view and reports them to this adapter, which it receives as both listeners, and the adapter
 * forwards them to whatever was set with setOnItemClickListener or setOnItemLongClickListener.
 * updateData swaps in a new list, column count and time unit, then rebinds every cell.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.optimus.connect.R;
import com.ui.controls.XMRecordView;

import java.util.List;
import java.util.Map;

/**
 * Time line adapter with one map per cell: a char[][] under "data" and a String under "time".
 * Other value types fail the casts in onBindViewHolder.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineHolder>
        implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    //设置点击和长按监听

    public AdapterView.OnItemClickListener clickListener;

    public AdapterView.OnItemLongClickListener longClickListener;

    public Context context;
    public List<Map<String, Object>> data;
    public LayoutInflater inflater;
    /**
     * Passed to the record view multiplied by 60, so 10 becomes 600.
     */
    public int timeUnit;
    /**
     * Each cell is totalWidth / columns wide, with integer division, so 1080 over 4 columns gives
     * 270.
     */
    public int totalWidth;
    public int columns;
    public TimeLineAdapter(Context context, List<Map<String, Object>> list, int totalWidth, int columns, int timeUnit){
        this.context = context;
        data = list;
        this.totalWidth = totalWidth;
        // Defaults to 4 when not positive, which also keeps totalWidth / columns in onCreateViewHolder from
        // dividing by zero.
        this.columns = columns > 0 ? columns : 4;
        this.timeUnit = timeUnit;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (clickListener != null) {
            clickListener.onItemClick(adapterView, view, i, l);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (longClickListener != null) {
            return longClickListener.onItemLongClick(adapterView, view, i, l);
        }
        // Returns false when no listener is set, so the long click is not reported as consumed.
        return false;
    }

    /**
     * Holds the cell's views and reports taps and long taps on its item view.
     */
    public static class TimeLineHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,View.OnLongClickListener {

        public XMRecordView recordView;
        public TextView timeText;
        public LinearLayout container;

        public AdapterView.OnItemClickListener clickListener;

        public AdapterView.OnItemLongClickListener longClickListener;

        public TimeLineHolder(View itemView, AdapterView.OnItemClickListener clickListener, AdapterView.OnItemLongClickListener longClickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null){
                // getAdapterPosition is RecyclerView.NO_POSITION when the item was removed and
                // layout has not caught up; getItemId is RecyclerView.NO_ID because this adapter
                // does not override getItemId.
                clickListener.onItemClick(null, v, getAdapterPosition(), getItemId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(longClickListener!=null){
                return longClickListener.onItemLongClick(null, v, getAdapterPosition(), getItemId());
            }
            return false;
        }

        public static LinearLayout getContainer(TimeLineHolder holder) {
            return holder.container;
        }

        /**
         * Static setters return the value they store.
         */
        public static LinearLayout setContainer(TimeLineHolder holder, LinearLayout container) {
            holder.container = container;
            return container;
        }

        public static XMRecordView getRecordView(TimeLineHolder holder) {
            return holder.recordView;
        }

        public static XMRecordView setRecordView(TimeLineHolder holder, XMRecordView view) {
            holder.recordView = view;
            return view;
        }

        public static TextView setTimeText(TimeLineHolder holder, TextView textView) {
            holder.timeText = textView;
            return textView;
        }
    }
    @Override
    public void onBindViewHolder(TimeLineHolder arg0, int arg1) {
        // Only cells from columns / 2 to getItemCount() - columns / 2 - 1 show data; the same number of cells
        // at each end are blank. With columns 4 and 10 items, positions 2 to 7 are shown.
        if(arg1 >= (columns / 2) && arg1 < (getItemCount() - columns / 2)) {
            // The unit is only reset when it differs, so views already showing the current unit
            // are left as they are.
            if(TimeLineHolder.getRecordView(arg0).getTimeUnit() != timeUnit * 60){
                TimeLineHolder.getRecordView(arg0).setTimeUnit(timeUnit * 60);
            }
            TimeLineHolder.getRecordView(arg0).setData((char [][])data.get(arg1).get("data"));
            TimeLineHolder.getRecordView(arg0).setShowTime((String)data.get(arg1).get("time"));
            TimeLineHolder.getRecordView(arg0).requestLayout();
            TimeLineHolder.getRecordView(arg0).setShow(true);
            // True only for the last data cell: with columns 4 and 10 items, position 7.
            TimeLineHolder.getRecordView(arg0).setLastTime(arg1 + 1 == getItemCount() - columns / 2);
        }else {
            // Resetting show to false also clears a recycled view that last held a data cell.
            TimeLineHolder.getRecordView(arg0).setShow(false);
            TimeLineHolder.getRecordView(arg0).requestLayout();
        }
    }

    @Override
    public TimeLineHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        TimeLineHolder holder = null;
        View view = inflater.inflate(R.layout.match_league_round_item, arg0,false);
        holder = new TimeLineHolder(view, this, this);
        TimeLineHolder.setContainer(holder, (LinearLayout)view.findViewById(R.id.match_league_roung_item_ll));
        TimeLineHolder.setRecordView(holder, (XMRecordView)view.findViewById(R.id.imageView));
        TimeLineHolder.setTimeText(holder, (TextView)view.findViewById(R.id.textView));
        // Width is fixed when the holder is created, so after updateData changes columns, holders
        // that already exist keep their earlier width.
        TimeLineHolder.getContainer(holder).getLayoutParams().width = totalWidth / columns;
        return holder;
    }

    public void updateData(List<Map<String, Object>> list, int columns, int timeUnit){
        // Same fallback to 4 as the constructor when columns is not positive.
        this.columns = columns > 0 ? columns : 4;
        this.timeUnit = timeUnit;
        this.data = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
