/*
 * Drives a horizontally scrolling timeline of one day's recordings and keeps a shared position,
 * held in recordTime's hour and minute fields, in step with it. User scrolling is read back in
 * onScrolled, which turns the first visible item and its pixel offset into a position and reports
 * it through PlaybackTimeListener while a drag is active. When scrolling stops, a one-second Timer
 * runs seekToNearestRecord off the main thread and, if a recorded slot exists, posts to handler,
 * which scrolls there and reports the position to the OnPlayerActionListener. scrollToTime,
 * scrollToTimeStrings and onItemClick move the list the other way, from a position to an adapter
 * index and pixel offset. createView must run before the other methods, since it builds the views,
 * model and handler they use.
 */
package com.mobile.myeye.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.optimus.connect.R;
import com.ui.controls.ImageTextView;
import com.ui.controls.XMRecyclerView;

import app.player.DeviceManager;
import ui.adapter.TimeLineAdapter;
import app.core.main.listener.OnPlayerActionListener;
import app.device.model.TimeGridModel;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PlayBackByTimeFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public XMRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public TimeLineAdapter adapter;
    public TimeGridModel recordTime;
    public ImageTextView tipView;
    /**
     * Pending idle timer, if any; it also acts as a token, since handler drops messages whose obj
     * is not the current scrollTimer.
     */
    public Timer scrollTimer;
    /**
     * Last value reported to listener.onTimeChanged, kept so onScrolled reports only changes of at
     * least 60.
     */
    public int timeValue;
    public OnPlayerActionListener callback;
    public Handler handler;
    /**
     * While true, onScrolled ignores list movement; set after an idle seek finds no recording and
     * cleared when a new drag starts.
     */
    public boolean scrolling = false;
    /**
     * True from the start of a drag until the list goes idle, so only user-driven movement reaches
     * onTimeChanged, not programmatic scrolls.
     */
    public boolean syncEnabled;

    /**
     * Monitor guarding scrolling, which the Timer thread writes.
     */
    public byte[] lock = new byte[1];
    public PlaybackTimeListener listener;

    /**
     * Stores the new interval on the model first so the adapter and later position math agree on
     * how many units one item spans.
     */
    public void updateTimeBar(int interval) {
        recordTime.setInterval(interval);
        adapter.updateData(recordTime.items, recordTime.columns, interval);
        adapter.notifyDataSetChanged();
    }

    public void resetTimeBar() {
        recordTime.clearItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true when the current position is on a recorded slot (no move), false when there are
     * no flags or none is set, and otherwise moves hour to the nearest set slot and zeroes minute.
     * Example: hour 100 with set flags at 97 and 103 gives equal distances of 3; the tie goes to
     * 97, the lower slot.
     */
    public final boolean seekToNearestRecord() {
        boolean coverUp = false;
        boolean coverDown = false;
        int upPos = 0;
        int downPos = 0;
        boolean isSelect = false;
        if (DeviceManager.getInstance().channelFlags != null
                && DeviceManager.getInstance().channelFlags.containsKey(recordTime.hour)
                && Boolean.TRUE.equals(DeviceManager.getInstance().channelFlags.get(recordTime.hour))) {
            return true;
        } else {
            if (DeviceManager.getInstance().channelFlags == null) {
                return false;
            }
            // Scans start one step either side of hour because hour itself was already found
            // unset.
            upPos = recordTime.hour + 1;
            downPos = recordTime.hour - 1;

            // 查找上面的录像时间段.
            for (; upPos < DeviceManager.getInstance().channelFlags.size(); upPos++) {
                isSelect = Boolean.TRUE.equals(DeviceManager.getInstance().channelFlags.get(upPos));
                if (isSelect) {
                    coverUp = true;
                    break;
                }
            }

            boolean isSelect1 = false;
            boolean coverDown1 = false;
            // 查找下面的录像时间段.
            for (; downPos >= 0; downPos--) {
                isSelect1 = Boolean.TRUE.equals(DeviceManager.getInstance().channelFlags.get(downPos));
                if (isSelect1) {
                    coverDown1 = true;
                    break;
                }
            }

            if (coverDown1 && coverUp) {
                int upInterval = Math.abs(upPos - recordTime.hour);
                int downInterval = Math.abs(downPos - recordTime.hour);
                recordTime.hour = upInterval >= downInterval ? downPos : upPos;
                recordTime.minute = 0;
            } else if (coverUp) {
                recordTime.hour = upPos;
                recordTime.minute = 0;
            } else if (coverDown1) {
                recordTime.hour = downPos;
                recordTime.minute = 0;
            }
            // coverDown is reused as the result flag: true when either direction found a slot.
            if (coverUp || coverDown1) {
                coverDown = true;
            }
        }
        return coverDown;
    }

    /**
     * hour times 60 plus minute; scrollToTime splits this back with time % 60 and time / 60, so
     * the two must stay in step.
     */
    public int getTotalMinutes() {
        return recordTime.hour * 60 + recordTime.minute;
    }

    public TimeGridModel getRecordTime() {
        return recordTime;
    }

    public final void initAdapterAndHandler() {
        recordTime = new TimeGridModel();
        adapter = new TimeLineAdapter(attachedActivity,
                recordTime.items, screenWidth, recordTime.columns, recordTime.interval);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(adapter);

        // It is created during createView, so messages from the Timer thread are handled on the
        // thread that built the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != scrollTimer) {
                    return;
                }
                scrollToTime(getTotalMinutes());
                notifyTimeChanged();
            }
        };
    }

    public final void initViews() {
        LinearLayout remoteplayRecordTypeColor = (LinearLayout) rootView.findViewById(
                R.id.remoteplay_record_type_color);
        tipView = rootView.findViewById(R.id.tv_tip);
        // Opens the snapshot dialog only when the host is a PlayBackActivity; other hosts get no
        // click action.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof PlayBackActivity) {
                    ((PlayBackActivity) getActivity()).showSnapshotDialog();
                }
            }
        });

        RelativeLayout bannerLayout = (RelativeLayout) rootView.findViewById(R.id.banner_rl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Added without layout params; arrowView is added after it with CENTER_IN_PARENT so it is
        // drawn over the middle of the list.
        recyclerView = new XMRecyclerView(attachedActivity, null);
        bannerLayout.addView(recyclerView);

        ImageView arrowView = new ImageView(attachedActivity);
        arrowView.setImageResource(R.drawable.arrows);
        arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerLayout.addView(arrowView, layoutParams);

        layoutManager = new LinearLayoutManager(attachedActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // A new drag cancels any pending nearest-record seek so it cannot jump the
                    // list while the user is moving it, and reopens position tracking.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (scrollTimer != null) {
                            scrollTimer.cancel();
                            scrollTimer = null;
                        }
                        synchronized (lock) {
                            scrolling = false;
                        }
                        if (listener != null) {
                            listener.onScrollStart();
                        }
                        syncEnabled = true;
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (scrollTimer != null) {
                            scrollTimer.cancel();
                            scrollTimer = null;
                        }
                        // one second after scrolling stops, jump to the nearest recorded time
                        final Timer timer = new Timer();
                        scrollTimer = timer;
                        scrollTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                boolean isFind = seekToNearestRecord();
                                timer.cancel();
                                if (isFind) {
                                    handler.sendMessage(handler.obtainMessage(0, timer));
                                } else {
                                    // No recording found: freeze position tracking so later layout
                                    // passes do not overwrite hour and minute.
                                    synchronized (lock) {
                                        scrolling = true;
                                    }
                                }
                            }
                        }, 1000);
                        if (listener != null) {
                            listener.onScrollIdle();
                        }
                        syncEnabled = false;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrolling) {
                    return;
                }
                int firstIndex = layoutManager.findFirstVisibleItemPosition();
                // Items are screenWidth / columns pixels wide, so the hidden pixels of the first
                // child scaled by columns * interval * 60 / screenWidth give the offset inside
                // that item. Example: width 1080, 6 columns, interval 10, left -90:
                // 90*6*10*60/1080 = 300, so hour = firstIndex*10 + 5 and minute = 0. Multiplying
                // before dividing keeps integer division from truncating to zero.
                int offsetSeconds = -PlayBackByTimeFragment.this.recyclerView.getChildAt(0).getLeft()
                        * recordTime.columns * recordTime.interval * 60 / screenWidth;
                recordTime.hour = firstIndex * recordTime.interval + offsetSeconds / 60;
                recordTime.minute = offsetSeconds % 60;
                if (listener != null) {
                    // hour is split into hour / 60 and hour % 60 after year, month and date;
                    // Calendar.MONTH is zero-based, hence the + 1.
                    int oldTimeValue = FunSDK.ToTimeType(new int[]{
                            recordTime.calendar.get(Calendar.YEAR),
                            recordTime.calendar.get(Calendar.MONTH) + 1,
                            recordTime.calendar.get(Calendar.DATE),
                            recordTime.hour / 60,
                            recordTime.hour % 60,
                            recordTime.minute});
                    if (Math.abs(timeValue - oldTimeValue) >= 60) {
                        timeValue = oldTimeValue;
                        if (syncEnabled && listener != null) {
                            listener.onTimeChanged(timeValue);
                        }
                    }
                }
            }
        });
    }

    public boolean getScrolling() {
        synchronized (lock) {
            return scrolling;
        }
    }

    public int imageDownloadId;
    /**
     * Returns the position to zero and cancels an outstanding record-image download once, clearing
     * the id so a second call does nothing.
     */
    public void resetPlayback(){
        recordTime.hour = 0;
        recordTime.minute = 0;
        if (imageDownloadId != 0){
            FunSDK.CancelDownloadRecordImage(DeviceManager.getInstance().currentDevId, imageDownloadId);
            imageDownloadId = 0;
        }
    }

    @Override
    public void onEvent() {

    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a pending seek from running and posting to handler after the
        // fragment is gone.
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        super.onDestroy();
    }

    public final void notifyTimeChanged() {
        if (callback != null) {
            callback.onFragmentSeek(getClass(), getTotalMinutes());
        }
    }

    /**
     * Stores the calendar that onScrolled reads for the date parts, then rebuilds the timeline
     * from dates.
     */
    public void setCalendarData(Calendar calendar, char[][] dates) {
        recordTime.calendar = calendar;
        recordTime.buildTimeline(dates);
        tipView.setText(String.format("%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE)));
    }

    public void setCallback(OnPlayerActionListener callback) {
        this.callback = callback;
    }

    public void setListener(PlaybackTimeListener listener) {
        this.listener = listener;
    }

    public void setScrolling(boolean scrolling) {
        synchronized (lock) {
            this.scrolling = scrolling;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must come first because initAdapterAndHandler attaches the adapter to
        // recyclerView, which initViews creates.
        rootView = inflater.inflate(R.layout.fragment_record_by_time, container, false);
        // should call at first
        initViews();
        initAdapterAndHandler();
        return rootView;
    }

    public void setSecond(int second) {
        recordTime.minute = second;
    }

    public void setViewVisible(boolean isShow) {
        // INVISIBLE keeps the layout space, so surrounding views do not shift.
        rootView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDateText(Calendar calendar) {
        tipView.setText(String.format("%04d/%02d/%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE)));
    }

    /**
     * Example with interval 10, 6 columns, width 1080, time 37935: minute = 15, position = 632,
     * index = 63, totalInterval = 0.25 + 2 = 2.25, offset = 180 * 2.25 / 10 = 40, so item 63 is
     * placed 40 px left of the start.
     */
    public void scrollToTime(long time) {
        recordTime.minute = (int) (time % 60);
        int position = (int) (time / 60);
        long hours = time / 3600;
        long minutes = time % 3600 / 60;
        int index = position / recordTime.interval;
        // 首先获取每个时间元素所占的宽度.再除以子时间轴元素个数,获取每个元素要偏移的量,最后每个元素需要偏移的量乘以实际的偏移的量.
        float totalInterval = recordTime.minute / 60.0F + (position % recordTime.interval);
        int offset = (int) (((screenWidth / recordTime.columns) * totalInterval) / recordTime.interval);
        layoutManager.scrollToPositionWithOffset(index, -offset);
    }

    /**
     * Expects at least three strings, the third starting with two digits; non-numeric parts throw
     * NumberFormatException. The same index and offset math as scrollToTime follows.
     */
    public void scrollToTimeStrings(String[] times) {
        String hours = times[0];
        String minutes = times[1];
        String seconds = times[2].substring(0, 2);
        recordTime.minute = Integer.parseInt(seconds);
        int result = Integer.parseInt(hours) * 60 + Integer.parseInt(minutes);
        int index = result / recordTime.interval;
        float totalInterval = (recordTime.minute / 60.0F) + (result % recordTime.interval);
        int offset = (int) (((screenWidth / recordTime.columns) * totalInterval) / recordTime.interval);
        layoutManager.scrollToPositionWithOffset(index, -offset);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts columns / 2 positions from the clicked item before scaling by interval, then
        // scans forward from there for the first set flag; null entries are skipped.
        int index = (position - recordTime.columns / 2) * recordTime.interval;
        if (DeviceManager.getInstance().channelFlags != null && !DeviceManager.getInstance().channelFlags.isEmpty()) {
            for (int i = index; i < DeviceManager.getInstance().channelFlags.size(); i++) {
                if (DeviceManager.getInstance().channelFlags.get(i) != null
                        && DeviceManager.getInstance().channelFlags.get(i)) {
                    // minute briefly holds i % interval only to compute the pixel offset, then is
                    // reset to 0. Example: 6 columns, interval 10, width 1080, first set flag at
                    // 74: item 7, offset 180 * 4 / 10 = 72, hour = 74.
                    int value = i / recordTime.interval;
                    recordTime.minute = i % recordTime.interval;
                    int ofset = (int) (((screenWidth / recordTime.columns) * recordTime.minute) / recordTime.interval);
                    recordTime.hour = i;
                    recordTime.minute = 0;
                    layoutManager.scrollToPositionWithOffset(value, -ofset);
                    notifyTimeChanged();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * onScrollStart fires on drag, onScrollIdle when the list stops, onTimeChanged only during
     * user-driven movement.
     */
    public interface PlaybackTimeListener {
        void onScrollIdle();

        void onScrollStart();

        void onTimeChanged(int time);
    }
}
