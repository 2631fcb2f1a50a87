/*
 * An adapter that feeds a FixedGallery with record file items and registers itself with FunSDK to
 * receive picture downloads. The constructor hooks the gallery's click and selection events: a
 * click reports execute true, and a selection reports execute false and is then forwarded to the
 * optional selected listener. getView builds each item as a SquareProgressBar with a white centred
 * label and looks up the file's cached picture by device, channel and begin time. Highlight, play
 * times and marks are stored by position and drawn on the next redraw; release unregisters from
 * FunSDK.
 */
package app.core.main.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.widget.FixedGallery;
import com.ui.controls.SquareProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Record files as gallery items (three to the item width), each showing the file's picture and time
 * span. Each picture is fetched from the device once, into the image cache folder; the progress
 * line shows round an item while its picture is awaited.
 * The selected file is highlighted and shows the play time set for it. A tap on an item is
 * reported as an action to execute (play it), a change of the selected item as a switch. In a mode
 * other than 0 items can be toggled (marked) for deletion.
 */
@SuppressWarnings("deprecation")
public class FileGalleryAdapter extends android.widget.BaseAdapter implements IFunSDKResult {
    public Context context;
    public List<H264_DVR_FILE_DATA> files;
    public FixedGallery gallery;
    public int itemWidth;
    public int mode;
    /**
     * -1 means no item is highlighted; clear returns to it.
     */
    public int selectedPosition = -1;
    public boolean playing;
    public boolean showProgress;
    public String devId;
    public int channel;
    /**
     * Keyed by position, so entries refer to places in files rather than to the files themselves;
     * resetPosition and clear empty it.
     */
    public Map<Integer, Date> playDates = new HashMap<>();
    public Set<Integer> toggledItems = new HashSet<>();
    /**
     * Paths whose download has been started. A path is requested at most once for the life of the
     * adapter, whatever the outcome of that download.
     */
    public Set<String> fetchedPictures = new HashSet<>();
    public int sdkId;
    public OnItemActionListener itemActionListener;
    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public SquareProgressBar.ProgressListener progressListener;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public FileGalleryAdapter(Context context, List<H264_DVR_FILE_DATA> files, FixedGallery gallery) {
        this.context = context;
        this.files = files;
        this.gallery = gallery;
        itemWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The id passed to every picture download and unregistered in release; results for it
        // arrive in OnFunSDKResult.
        sdkId = FunSDK.GetId(sdkId, this);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(view, position, true);
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(view, position, false);
                }
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    /** The width that three items share, normally the screen width. */
    public void setItemWidth(int width) {
        itemWidth = width;
        notifyDataSetChanged();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public void setOnItemSelectListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setProgressListener(SquareProgressBar.ProgressListener listener) {
        progressListener = listener;
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
    }

    public void setDevice(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Marks belong to one mode, so switching modes drops them.
        toggledItems.clear();
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /** Marks or unmarks a file for deletion. */
    public void toggleItem(int position) {
        // remove returns false when the position was not marked, so one call marks and the next
        // unmarks.
        if (!toggledItems.remove(position)) {
            toggledItems.add(position);
        }
        notifyDataSetChanged();
    }

    /** Highlights the file being played; playing tells whether the player runs. */
    public void selectPosition(int position, boolean execute, boolean playing) {
        selectedPosition = position;
        this.playing = playing;
        notifyDataSetChanged();
    }

    /** The play time to show on a file's item. */
    public void setPlayDate(int position, Date date) {
        playDates.put(position, date);
        notifyDataSetChanged();
    }

    public void resetPosition(int position) {
        selectedPosition = position;
        playDates.clear();
        notifyDataSetChanged();
    }

    public void clear() {
        selectedPosition = -1;
        playDates.clear();
        toggledItems.clear();
    }

    public void release() {
        clear();
        itemActionListener = null;
        itemSelectedListener = null;
        progressListener = null;
        FunSDK.UnRegUser(sdkId);
    }

    @Override
    public int getCount() {
        // A null list shows no items.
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
        // convertView is cast without a check, so the gallery may only hand back items made by
        // this method.
        SquareProgressBar item = (SquareProgressBar) convertView;
        if (item == null) {
            item = new SquareProgressBar(context);
            item.setPadding(4, 4, 4, 4);
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            // getChildAt(1) further down finds this label, so its place among the item's children
            // must stay the same.
            item.addView(label);
        }
        // Three items share itemWidth; a width of 1080 gives items 360 wide. max keeps the width
        // at 1 or more when itemWidth is under 3.
        item.setLayoutParams(new Gallery.LayoutParams(Math.max(1, itemWidth / 3), ViewGroup.LayoutParams.MATCH_PARENT));
        H264_DVR_FILE_DATA file = files.get(position);
        StringBuilder text = new StringBuilder();
        boolean arrived = false;
        if (file != null) {
            text.append(file.st_3_beginTime).append("\n").append(file.st_4_endTime);
            SDK_SYSTEM_TIME t = file.st_3_beginTime;
            // The begin time becomes the number that both names the cached picture and is sent
            // with its download.
            int time = FunSDK.ToTimeType(new int[]{t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour,
                    t.st_5_minute, t.st_6_second});
            // For example, device abc, channel 0 and time number 12345 give abc_0_12345.jpg in the
            // image cache folder.
            String path = MyEyeApplication.imageCacheDir + File.separator + devId + "_" + file.st_0_ch + "_" + time
                    + ".jpg";
            arrived = new File(path).exists();
            // Decoded only when the item comes to show another picture, not on each play-time update.
            if (!Objects.equals(arrived ? path : null, item.imageView.getTag())) {
                item.imageView.setImageBitmap(arrived ? BitmapFactory.decodeFile(path) : null);
                item.imageView.setTag(arrived ? path : null);
            }
            // add returns false for a path already requested, so a missing picture is asked for
            // only once; without a device id no download starts.
            if (!arrived && devId != null && fetchedPictures.add(path)) {
                FunSDK.DownloadRecordBImage(sdkId, devId, file.st_0_ch, time, path, 0, 0);
            }
        }
        // The progress line shows only while progress display is on and the picture is not yet on
        // disk.
        item.showProgress(showProgress && !arrived);
        Date playDate = playDates.get(position);
        // The play time shows only on the highlighted item, and only once one has been set for its
        // position.
        if (position == selectedPosition && playDate != null) {
            text.append("\n").append(timeFormat.format(playDate));
        }
        // The check mark appears only outside mode 0, so stored marks stay hidden there.
        if (mode != 0 && toggledItems.contains(position)) {
            text.append("\n\u2713");
        }
        ((TextView) item.getChildAt(1)).setText(text);
        // The highlighted item is drawn blue and every other item dark gray.
        item.setBackgroundColor(position == selectedPosition ? Color.rgb(0x3d, 0x9b, 0xe9) : Color.DKGRAY);
        return item;
    }

    /** A file's picture has arrived (5535): its item shows it. */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every 5535 result redraws all items, success or not, and getView then finds any newly
        // written picture on disk. An arg1 below 0 is reported to the progress listener as a
        // failure.
        if (msg.what == 5535) {
            if (progressListener != null) {
                progressListener.onStateChanged(msg.arg1 >= 0);
            }
            notifyDataSetChanged();
        }
        return 0;
    }

    public interface OnItemActionListener {
        void onItemAction(View view, int position, boolean execute);
    }
}
