// Stand-in for androidx LinearLayoutManager: lays the RecyclerView stand-in's items in a row or column from an anchor item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;
    private int anchorPosition;
    private int anchorOffset;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Any int is stored; androidx throws IllegalArgumentException for a value other than
     * HORIZONTAL or VERTICAL, while here anything but HORIZONTAL lays out vertically.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null || recyclerView.shown.isEmpty() ? -1 : recyclerView.shown.get(0).position;
    }

    /** Puts the item at position with its start edge offset pixels from the start of the list. */
    public void scrollToPositionWithOffset(int position, int offset) {
        anchorPosition = position;
        anchorOffset = offset;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    @Override
    boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    void scrollBy(int delta) {
        anchorOffset -= delta;
        layoutChildren();
    }

    private int space() {
        RecyclerView rv = recyclerView;
        return orientation == HORIZONTAL ? rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight()
                : rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom();
    }

    /**
     * Item margins and item decorations are not counted here, unlike androidx, which adds both to
     * an item's measured size and position.
     */
    private int measure(View view) {
        RecyclerView rv = recyclerView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        int crossSpec = View.MeasureSpec.makeMeasureSpec(orientation == HORIZONTAL
                ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight(), View.MeasureSpec.EXACTLY);
        int along = orientation == HORIZONTAL ? width : height;
        int alongSpec = along >= 0 ? View.MeasureSpec.makeMeasureSpec(along, View.MeasureSpec.EXACTLY)
                : along == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(space(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (orientation == HORIZONTAL) {
            view.measure(alongSpec, ViewGroup.getChildMeasureSpec(crossSpec, 0, height));
            return view.getMeasuredWidth();
        }
        view.measure(ViewGroup.getChildMeasureSpec(crossSpec, 0, width), alongSpec);
        return view.getMeasuredHeight();
    }

    @Override
    void layoutChildren() {
        RecyclerView rv = recyclerView;
        List<RecyclerView.ViewHolder> old = new ArrayList<>(rv.shown);
        List<RecyclerView.ViewHolder> holders = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        List<RecyclerView.ViewHolder> dropped = new ArrayList<>();
        int count = rv.adapter.getItemCount();
        int space = space();
        if (count > 0) {
            // An out-of-range anchor is clamped to the nearest item here; androidx drops a pending
            // scroll position that lies outside the item count.
            anchorPosition = Math.max(0, Math.min(anchorPosition, count - 1));
            // Items from the anchor to the end edge.
            int end = anchorOffset;
            for (int next = anchorPosition; next < count && (end < space || holders.isEmpty()); next++) {
                RecyclerView.ViewHolder holder = rv.obtainHolder(old, next);
                holders.add(holder);
                sizes.add(measure(holder.itemView));
                end += sizes.get(sizes.size() - 1);
            }
            // The last item can't end before the end edge, and the first can't start after the start edge.
            if (end < space) {
                anchorOffset += space - end;
            }
            while (anchorOffset > 0 && anchorPosition > 0) {
                RecyclerView.ViewHolder holder = rv.obtainHolder(old, --anchorPosition);
                holders.add(0, holder);
                sizes.add(0, measure(holder.itemView));
                anchorOffset -= sizes.get(0);
            }
            anchorOffset = Math.min(anchorOffset, 0);
            // Items wholly before the start edge or after the end edge are not shown.
            while (holders.size() > 1 && anchorOffset + sizes.get(0) <= 0) {
                anchorOffset += sizes.remove(0);
                dropped.add(holders.remove(0));
                anchorPosition++;
            }
            int keep = 0;
            for (int start = anchorOffset; keep < holders.size() && (keep == 0 || start < space); keep++) {
                start += sizes.get(keep);
            }
            while (holders.size() > keep) {
                dropped.add(holders.remove(keep));
                sizes.remove(keep);
            }
        }
        for (RecyclerView.ViewHolder holder : dropped) {
            if (!rv.shown.contains(holder)) {
                holder.position = -1;
                rv.pool.add(holder);
            }
        }
        rv.setShown(holders);
        int offset = anchorOffset;
        for (int i = 0; i < holders.size(); i++) {
            View view = holders.get(i).itemView;
            int left = rv.getPaddingLeft() + (orientation == HORIZONTAL ? offset : 0);
            int top = rv.getPaddingTop() + (orientation == HORIZONTAL ? 0 : offset);
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            offset += sizes.get(i);
        }
    }
}
