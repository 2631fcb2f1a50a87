/*
 * Turns a list of record file entries into one text row each: begin and end time, then a state
 * word from stateText. The list is held by reference, so the caller changes entries in place and
 * calls refreshItem to redraw one row.
 */
package app.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.util.List;

/**
 * Rows of the download list: the record's time span and its download state, with the progress
 * while it downloads.
 */
public class DownloadAdapter extends BaseAdapter {
    public Context context;
    public List<H264_DVR_FILE_DATA> files;

    public DownloadAdapter(Context context, List<H264_DVR_FILE_DATA> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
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
            // Sixteen density-independent pixels converted to pixels, e.g. 32 at density 2.0; set
            // only when the row is first made.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
        }
        H264_DVR_FILE_DATA file = files.get(position);
        if (file == null) {
            // A null entry clears the text, so a recycled row does not keep another file's times.
            row.setText("");
        } else {
            row.setText(file.st_3_beginTime + " - " + file.st_4_endTime + "\n" + stateText(file));
        }
        return row;
    }

    /** -1 preparing, 0 stopped, 1 paused, 2 downloading, 3 done, 4 failed. */
    public static String stateText(H264_DVR_FILE_DATA file) {
        // Any code not listed below, 0 included, gives the stopped text.
        switch (file.downloadType) {
            case -1:
                return FunSDK.TS("Download_Preparing");
            case 1:
                return FunSDK.TS("Download_Paused");
            case 2:
                // The cast drops any fraction, so a position of 42.9 shows as "42%".
                return FunSDK.TS("Downloading") + " " + (int) file.currentPos + "%";
            case 3:
                return FunSDK.TS("Download_Completed");
            case 4:
                return FunSDK.TS("Download_Failed");
            default:
                return FunSDK.TS("Download_Stopped");
        }
    }

    /** Redraws the row of one position, if it is on screen. */
    public void refreshItem(ListView listView, int index) {
        // Maps the adapter position to the index among the list's on-screen children, e.g. index
        // 10 with one header and first visible 8 gives child 3; outside 0..childCount-1 the row is
        // off screen and nothing is done.
        int child = index - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount();
        if (child >= 0 && child < listView.getChildCount()) {
            getView(index, listView.getChildAt(child), listView);
        }
    }
}
