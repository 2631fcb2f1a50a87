/*
 * The pull handling all lives in onTouchEvent, which records where a gesture starts in downY and
 * resizes the header row as the finger moves. The flags refreshing and pullLoading are set when a
 * refresh or load starts and stay set until the caller calls stopRefresh or stopLoadMore, so
 * further pulls are ignored meanwhile. Every touch event is still handed to ListView, so normal
 * scrolling carries on during a pull.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh. Its header row (position 0, so data rows start at 1) shows the
 * refresh state. Pulling down from the top by more than the threshold starts a refresh and calls
 * OnRefreshListener.onRefresh; stopRefresh ends it. Pulling up at the end calls onLoadMore when
 * pull-load is enabled.
 */
public class MyListView extends ListView {
    public TextView headerView;
    public OnRefreshListener refreshListener;
    public boolean pullRefreshEnabled = true;
    public boolean pullLoadEnabled = false;
    public boolean refreshing;
    public boolean pullLoading;
    /**
     * Raw screen Y where the current gesture started; -1 means no start has been recorded yet.
     */
    public float downY = -1;
    /**
     * Full header height while refreshing, 48 dp in pixels (144 px at density 3); the pull
     * threshold and the pull cap are both derived from it.
     */
    public int headerHeight;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("...");
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        // Added as not selectable, but the header still counts in positions and in getCount.
        addHeaderView(headerView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void setXListViewListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isPullLoading() {
        return pullLoading;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(1);
    }

    public void stopLoadMore() {
        pullLoading = false;
    }

    public final void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Clamped to at least 1 px, so a zero or negative request leaves the header collapsed
        // rather than removed from layout.
        lp.height = Math.max(1, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down takes the gesture start from here, so dy begins at
                // 0.
                if (downY < 0) {
                    downY = ev.getRawY();
                }
                float dy = ev.getRawY() - downY;
                if (pullRefreshEnabled && !refreshing && dy > 0 && getFirstVisiblePosition() == 0) {
                    // The header follows half the drag, capped at twice headerHeight: with
                    // headerHeight 144, a 200 px drag shows 100 px and a 700 px drag is capped at
                    // 288 px.
                    setHeaderHeight((int) Math.min(dy / 2, headerHeight * 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Whole-gesture distance, positive downwards, or 0 if no start was recorded; downY
                // is reset so the next gesture starts fresh.
                float moved = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0) {
                    // Refresh needs half the drag to reach headerHeight, so the finger must move
                    // at least twice headerHeight (288 px when headerHeight is 144); a shorter
                    // pull snaps the header back.
                    if (moved / 2 >= headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(1);
                    }
                } else if (pullLoadEnabled && !pullLoading && moved < -headerHeight
                        && getLastVisiblePosition() == getCount() - 1) {
                    // Reached only when the refresh branch above does not apply; needs an upward
                    // drag longer than headerHeight with the last row (getCount includes the
                    // header) visible.
                    pullLoading = true;
                    if (refreshListener != null) {
                        refreshListener.onLoadMore();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public final void startRefresh() {
        refreshing = true;
        // The header is held at full height for the whole refresh until stopRefresh collapses it.
        setHeaderHeight(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
