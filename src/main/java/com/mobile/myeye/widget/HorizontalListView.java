/*
 * Lays out its own children from the adapter: scrollX is clamped to 0 through getMaxScroll, and
 * each change of it goes through moveTo or onLayout into layoutChildren, which returns every
 * holder to the free list and rebinds only the positions that fit the width. Item width is read
 * once from position 0, and nothing is laid out until it is known. This view takes all touches and
 * feeds them to a GestureDetector; drags move scrollX directly, while flings run a Scroller that
 * computeScroll steps each frame.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of equal-width items of a RecyclerView.Adapter, scrolled by pixels.
 * getFirstVisiblePosition and the left of child 0 give the scroll position; setSelectionFromLeft(x)
 * scrolls to x pixels from the start.
 * Scrolling by the user (drag or fling) is reported to OnTimelineScrollListener; scrolling by
 * setSelectionFromLeft is not.
 */
public class HorizontalListView extends ViewGroup {
    public RecyclerView.Adapter adapter;
    /**
     * Kept apart from View's own scroll offset; children are shifted by it in layoutChildren
     * instead.
     */
    public int scrollX;
    /**
     * Offset requested before the item width was known, applied in onLayout; -1 means none.
     */
    public int pendingX = -1;
    /**
     * 0 until measured, and reset by setAdapter so a new adapter is measured again.
     */
    public int itemWidth;
    public int firstPosition;
    public float scrollParameter;
    /**
     * True from the first drag or fling until endUserScroll; onScrolling from a fling and
     * onScrollStop are only reported while it holds.
     */
    public boolean userScrolling;
    public OnTimelineScrollListener scrollListener;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /** Holders of the children, in child order, and holders free for reuse. */
    public List<RecyclerView.ViewHolder> shown = new ArrayList<>();
    public List<RecyclerView.ViewHolder> recycled = new ArrayList<>();
    /**
     * Only whole-data changes trigger a relayout; the range notifications keep
     * AdapterDataObserver's empty defaults.
     */
    public RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!userScrolling) {
                    userScrolling = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollBegin();
                    }
                }
                // distanceX is the previous x minus the current one, so moving the finger left
                // gives a positive value and scrolls toward the end.
                moveTo(scrollX + (int) distanceX);
                if (scrollListener != null) {
                    scrollListener.onScrolling();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                userScrolling = true;
                // Velocity is negated for the same reason: a leftward fling has negative velocityX
                // and must raise scrollX. invalidate starts the computeScroll frames.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, getMaxScroll(), 0, 0);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        removeAllViewsInLayout();
        shown.clear();
        recycled.clear();
        itemWidth = 0;
        requestLayout();
    }

    /** Scrolls so that the point x pixels from the start of the list is at the left edge. */
    public void setSelectionFromLeft(int x) {
        scroller.forceFinished(true);
        if (itemWidth <= 0) {
            pendingX = x;
            requestLayout();
            return;
        }
        moveTo(x);
    }

    /** Pixels that 15 seconds take on the timeline. */
    public void setScrollParameter(float parameter) {
        scrollParameter = parameter;
    }

    public void setOnScrollListener(OnTimelineScrollListener listener) {
        scrollListener = listener;
    }

    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    public final int getMaxScroll() {
        if (adapter == null || itemWidth <= 0) {
            return 0;
        }
        // Total item width minus view width, e.g. 20 items of 100 px in a 480 px view give 1520; 0
        // when the items fit.
        return Math.max(0, itemWidth * adapter.getItemCount() - getWidth());
    }

    public final void moveTo(int x) {
        scrollX = Math.max(0, Math.min(x, getMaxScroll()));
        layoutChildren();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event means children never receive touches; every gesture scrolls the list.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // After a plain drag the scroll ends on lift; after a fling the scroller is still running,
        // so computeScroll reports the stop when it finishes.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && userScrolling && scroller.isFinished()) {
            endUserScroll();
        }
        return handled || super.onTouchEvent(event);
    }

    public final void endUserScroll() {
        userScrolling = false;
        if (scrollListener != null) {
            scrollListener.onScrollStop();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            if (scrollListener != null && userScrolling) {
                scrollListener.onScrolling();
            }
            if (scroller.isFinished()) {
                if (userScrolling) {
                    endUserScroll();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are not measured here; obtainHolder measures each one as it is bound.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Position 0 is bound once just to read the item width, and its holder goes straight to
        // the free list for reuse.
        if (itemWidth <= 0 && adapter != null && adapter.getItemCount() > 0) {
            RecyclerView.ViewHolder first = obtainHolder(0);
            itemWidth = first.itemView.getMeasuredWidth();
            recycled.add(first);
        }
        if (pendingX >= 0 && itemWidth > 0) {
            int x = pendingX;
            pendingX = -1;
            scrollX = Math.max(0, Math.min(x, getMaxScroll()));
        }
        layoutChildren();
    }

    /** A free holder, or a new one, bound to position and measured. */
    @SuppressWarnings("unchecked")
    public final RecyclerView.ViewHolder obtainHolder(int position) {
        RecyclerView.ViewHolder holder = recycled.isEmpty() ? adapter.onCreateViewHolder(this, 0)
                : recycled.remove(recycled.size() - 1);
        adapter.onBindViewHolder(holder, position);
        View child = holder.itemView;
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec;
        // A fixed width in the item's layout params is used exactly, otherwise the item picks its
        // own; the height always matches this view.
        if (lp != null && lp.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(Math.max(0, getHeight()), MeasureSpec.EXACTLY));
        return holder;
    }

    public final void layoutChildren() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Holders go back in reverse, so the old first child's holder ends up last in the free
            // list and obtainHolder reuses it first.
            recycled.add(shown.get(i));
        }
        shown.clear();
        removeAllViewsInLayout();
        if (adapter == null || itemWidth <= 0) {
            firstPosition = 0;
            invalidate();
            return;
        }
        int count = adapter.getItemCount();
        // Clamped so a scroll past the end still starts at the last item; itemWidth 100 and
        // scrollX 250 give firstPosition 2 and x -50, so children sit at -50, 50, 150 and on to
        // the right edge.
        firstPosition = Math.min(scrollX / itemWidth, Math.max(0, count - 1));
        int x = firstPosition * itemWidth - scrollX;
        for (int position = firstPosition; position < count && x < getWidth(); position++) {
            RecyclerView.ViewHolder holder = obtainHolder(position);
            shown.add(holder);
            View child = holder.itemView;
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
            }
            // preventRequestLayout true attaches the child without asking for another layout pass
            // from inside this one.
            addViewInLayout(child, -1, lp, true);
            // Each child is laid out itemWidth wide whatever it measured, so all items are equally
            // wide.
            child.layout(x, 0, x + itemWidth, getHeight());
            x += itemWidth;
        }
        invalidate();
    }

    public interface OnTimelineScrollListener {
        void onScrollBegin();

        void onScrolling();

        void onScrollStop();
    }
}
