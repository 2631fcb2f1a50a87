/*
 * The header is a TextView added as a non-selectable list header, kept 1 pixel tall while idle.
 * onTouchEvent tracks the vertical pull from downY and grows the header while the list is at its
 * top. On release, a long enough pull sets refreshing and calls onRefresh, and any shorter pull
 * shrinks the header back. stopRefresh clears the flag and shrinks the header again.
 */
package com.mobile.myeye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * ExpandableListView with pull-to-refresh: pulling down from the top by more than the threshold
 * calls OnListRefreshListener.onRefresh, and stopRefresh ends the refresh. The refresh header is
 * a list header, so it takes flat position 0.
 */
public class MyExpandableListView extends ExpandableListView {
    public TextView headerView;
    public OnListRefreshListener refreshListener;
    public boolean refreshing;
    /**
     * -1 means no press is being tracked.
     */
    public float downY = -1;
    /**
     * The pull threshold and fixed height while refreshing: 48 dp, so 96 px at density 2.
     */
    public int headerHeight;

    public MyExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("...");
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        addHeaderView(headerView, null, false);
    }

    public void setXListViewListener(OnListRefreshListener listener) {
        refreshListener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(1);
    }

    public final void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // The height never goes below 1 pixel, whatever is passed.
        lp.height = Math.max(1, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so the header growing inside the list does not change the
                // measured distance.
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    // If the down event was missed, the first move becomes the start point.
                    downY = ev.getRawY();
                }
                float dy = ev.getRawY() - downY;
                if (!refreshing && dy > 0 && getFirstVisiblePosition() == 0) {
                    // The header grows by half the drag, up to twice headerHeight; no pull is
                    // shown while a refresh is running.
                    setHeaderHeight((int) Math.min(dy / 2, headerHeight * 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                if (!refreshing && getFirstVisiblePosition() == 0) {
                    // A refresh needs a drag of at least twice headerHeight: 192 px at density 2
                    // for a 96 px header.
                    if (moved / 2 >= headerHeight) {
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(1);
                    }
                }
                break;
        }
        // Every event also reaches the list, so normal scrolling goes on during a pull.
        return super.onTouchEvent(ev);
    }

    public interface OnListRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
