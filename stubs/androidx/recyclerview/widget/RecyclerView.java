// Stand-in for androidx RecyclerView: a framework ViewGroup binding and showing only the visible items, scrolled by drag.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }

    public abstract static class AdapterDataObserver {

        public void onChanged() {
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        /**
         * Fixed at -1; androidx returns the adapter's stable id when stable ids are enabled, which
         * this stub's adapter has no way to turn on.
         */
        public final long getItemId() {
            return -1;
        }
    }

    public abstract static class LayoutManager {

        RecyclerView recyclerView;

        /** Binds, measures, places and orders the visible children. */
        abstract void layoutChildren();

        /** Moves the content by delta pixels along the scroll axis. */
        abstract void scrollBy(int delta);

        abstract boolean canScrollHorizontally();
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    Adapter adapter;
    LayoutManager layoutManager;
    boolean dataChanged;
    /** Holders of the children, in child order. */
    final List<ViewHolder> shown = new ArrayList<>();
    final List<ViewHolder> pool = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };
    private int scrollState = SCROLL_STATE_IDLE;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        shown.clear();
        pool.clear();
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        requestLayout();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** The holder for position: the shown one, else a pooled or new one, bound. */
    @SuppressWarnings("unchecked")
    ViewHolder obtainHolder(List<ViewHolder> old, int position) {
        for (int i = 0; i < old.size(); i++) {
            ViewHolder holder = old.get(i);
            if (holder.position == position) {
                old.remove(i);
                if (dataChanged) {
                    adapter.onBindViewHolder(holder, position);
                }
                return holder;
            }
        }
        // Unlike androidx, which creates holders with getItemViewType(position) and pools them per
        // view type, the stub always passes view type 0 and keeps one shared pool.
        ViewHolder holder = pool.isEmpty() ? adapter.onCreateViewHolder(this, 0) : pool.remove(pool.size() - 1);
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /** Makes the children exactly the given holders in this order; the others go to the pool. */
    void setShown(List<ViewHolder> holders) {
        for (ViewHolder holder : shown) {
            if (!holders.contains(holder)) {
                removeViewInLayout(holder.itemView);
                holder.position = -1;
                pool.add(holder);
            }
        }
        List<ViewHolder> kept = new ArrayList<>(shown);
        detachAllViewsFromParent();
        for (int i = 0; i < holders.size(); i++) {
            View view = holders.get(i).itemView;
            if (kept.contains(holders.get(i))) {
                attachViewToParent(view, i, view.getLayoutParams());
            } else {
                addViewInLayout(view, i, view.getLayoutParams() != null ? view.getLayoutParams() : generateDefaultLayoutParams(), true);
            }
        }
        shown.clear();
        shown.addAll(holders);
        dataChanged = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size the parent offers, or the minimum when unspecified, without
        // measuring items; in androidx a LinearLayoutManager sizes a wrap_content list to its
        // items.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutManager != null && adapter != null) {
            layoutManager.layoutChildren();
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollStateChanged(this, state);
            }
        }
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        boolean horizontal = layoutManager.canScrollHorizontally();
        float moved = horizontal ? ev.getX() - downX : ev.getY() - downY;
        float across = horizontal ? ev.getY() - downY : ev.getX() - downX;
        if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(moved) > touchSlop && Math.abs(moved) > Math.abs(across)) {
            lastX = ev.getX();
            lastY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        return scrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (layoutManager == null || adapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (layoutManager == null || adapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(ev)) {
                    boolean horizontal = layoutManager.canScrollHorizontally();
                    int delta = (int) (horizontal ? lastX - ev.getX() : lastY - ev.getY());
                    lastX = ev.getX();
                    lastY = ev.getY();
                    if (delta != 0) {
                        // Listeners get the requested delta even when the layout has clamped the
                        // content at an end; androidx reports the distance actually scrolled and
                        // also calls onScrolled with 0, 0 after a layout.
                        layoutManager.scrollBy(delta);
                        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                            listener.onScrolled(this, horizontal ? delta : 0, horizontal ? 0 : delta);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release goes straight to idle with no fling; androidx may fling and report
                // SCROLL_STATE_SETTLING before idle.
                setScrollState(SCROLL_STATE_IDLE);
                break;
        }
        return true;
    }
}
