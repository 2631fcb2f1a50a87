/*
 * Lays out a set of FrameLayout windows either as a square grid or with only the selected window
 * filling the view, and turns touches into selection, tap, double-tap, long-press and swipe
 * callbacks. setViewCount and setPlayers both go through rebuildWindows, which makes new windows,
 * keeps selectedId inside the bound players and repaints the frames; only setPlayers then hands
 * each window to its player, so windows made by setViewCount have no player bound.
 * dispatchTouchEvent selects the window under a down event before the gesture detector sees that
 * event, so the tap and swipe handlers act on the window just touched. selectedId and enlarged are
 * read by measuring, layout, frame painting and the gesture handlers alike.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.display.BasePlayPresenter;
import common.app.core.listener.OnWindowPageListener;

/**
 * Grid of video windows, viewCount to a page (1, 4, 9 or 16; n x n). setPlayers binds player i
 * to window i. A touch selects the window under it (the selected one has a highlighted frame);
 * a double tap enlarges the selected window to the whole layout or brings the grid back. A swipe
 * asks for the previous (direction 0) or next (direction 1) group of windows, or in an enlarged
 * window first moves to the neighbouring window of the page.
 */
public class NewMultiWinLayout extends ViewGroup {
    /**
     * updateFrames uses this as the selected window's background, and the padding set there lets
     * it show around the window's content as a frame.
     */
    public static final int SELECTED_COLOR = Color.rgb(0x3d, 0x9b, 0xe9);

    public int viewCount = 1;
    public int selectedId;
    public boolean enlarged;
    public BasePlayPresenter[] players;
    public FrameLayout[] windows = new FrameLayout[0];
    public OnMultiWinClickListener multiWndListener;
    public OnLoadNextGroupListener loadNextGroupListener;
    public OnWindowPageListener pageListener;
    public GestureDetector gestureDetector;
    /**
     * Frame thickness in pixels: one density-independent pixel, rounded down, never less than 1.
     */
    public int borderWidth;

    public NewMultiWinLayout(Context context) {
        super(context);
        init(context);
    }

    public NewMultiWinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // The cast truncates the density, so 1.5 gives 1 and 2.75 gives 2; max keeps the result at
        // 1 on screens with a density below 1.
        borderWidth = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is what lets GestureDetector go on to report taps, double
                // taps and flings for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after no second tap has followed, so the taps of a double tap
                // never reach onWindowClick.
                if (multiWndListener != null && !multiWndListener.interceptSingleTap()) {
                    multiWndListener.onWindowClick(getSelectedWindow(), e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (multiWndListener != null && multiWndListener.interceptDoubleTap()) {
                    return true;
                }
                // With one window there is nothing to enlarge, but onDoubleTap is still reported
                // below.
                if (viewCount > 1) {
                    enlarged = !enlarged;
                    requestLayout();
                }
                if (multiWndListener != null) {
                    multiWndListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (multiWndListener != null) {
                    multiWndListener.interceptLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ignores flings that are more vertical than horizontal or that cover less than a
                // fifth of the width; on a 1000-pixel layout, a 150-pixel swipe is dropped. e1 is
                // null when the detector did not see the down event.
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)
                        || Math.abs(e2.getX() - e1.getX()) < getWidth() / 5f) {
                    return false;
                }
                // A leftward swipe (negative velocity) means next (1), a rightward one means
                // previous (0).
                int direction = velocityX < 0 ? 1 : 0;
                // When the grid is enlarged, a swipe first steps through the page; with selectedId
                // 2, a leftward swipe selects 3 if players has an entry at 3. Off either end, it
                // falls through to asking for another group.
                if (isSingleWnd() && viewCount > 1) {
                    int next = selectedId + (direction == 1 ? 1 : -1);
                    if (players != null && next >= 0 && next < players.length) {
                        selectWindow(next);
                        return true;
                    }
                }
                // Sends the selected player, the direction and the windows per page; nothing is
                // sent when selectedId lies past the players array.
                if (loadNextGroupListener != null && players != null && selectedId < players.length) {
                    loadNextGroupListener.onLoadNextGroup(players[selectedId], direction, viewCount);
                }
                return true;
            }
        });
    }

    /** Windows to a page; a new count shows the grid again. */
    public void setViewCount(int count) {
        // Counts below 1 become 1, and enlarged is cleared so the new grid is shown whole.
        viewCount = Math.max(1, count);
        enlarged = false;
        rebuildWindows();
    }

    /** Binds player i to window i; the selection stays in range. */
    public void setPlayers(BasePlayPresenter[] players) {
        this.players = players;
        rebuildWindows();
        if (players != null) {
            for (int i = 0; i < players.length && i < windows.length; i++) {
                if (players[i] != null) {
                    players[i].OnBindParent(windows[i]);
                }
            }
        }
    }

    public final void rebuildWindows() {
        removeAllViews();
        // The windows are made anew rather than reused, so views bound to the old ones leave the
        // layout with them.
        windows = new FrameLayout[viewCount];
        for (int i = 0; i < viewCount; i++) {
            windows[i] = new FrameLayout(getContext());
            windows[i].setBackgroundColor(Color.BLACK);
            addView(windows[i]);
        }
        // The selection is kept only among windows that have a player. For example, viewCount 4
        // with 2 players gives count 2, so selectedId 3 goes back to 0; an empty array still
        // counts as 1, and with no players every window counts.
        int count = players == null ? viewCount : Math.min(viewCount, Math.max(1, players.length));
        if (selectedId >= count) {
            selectedId = 0;
        }
        updateFrames();
        requestLayout();
    }

    public int getSelectedId() {
        return selectedId;
    }

    public final View getSelectedWindow() {
        // Falls back to the layout itself when selectedId is not below the number of windows.
        return selectedId < windows.length ? windows[selectedId] : this;
    }

    /** True when one window fills the layout. */
    public boolean isSingleWnd() {
        return viewCount <= 1 || enlarged;
    }

    /** True when several windows share the layout. */
    public boolean isSplitMode() {
        return !isSingleWnd();
    }

    public void setOnMultiWndListener(OnMultiWinClickListener listener) {
        multiWndListener = listener;
    }

    public void setOnLoadNextGroupListener(OnLoadNextGroupListener listener) {
        loadNextGroupListener = listener;
    }

    public void setOnPageChangeListener(OnWindowPageListener listener) {
        pageListener = listener;
    }

    public final void selectWindow(int index) {
        // Selecting the window already selected does nothing and sends no callback.
        if (index == selectedId) {
            return;
        }
        int previous = selectedId;
        selectedId = index;
        updateFrames();
        // Only an enlarged layout needs a new layout pass, because there the selected window is
        // the one shown at full size.
        if (enlarged) {
            requestLayout();
        }
        // When a page listener is set, it replaces the two onWindowSelected calls; those report
        // the new window first and the old one second.
        if (pageListener != null) {
            pageListener.onWindowPageChanged(previous, index);
        } else if (multiWndListener != null) {
            multiWndListener.onWindowSelected(index, true);
            multiWndListener.onWindowSelected(previous, false);
        }
    }

    public final void updateFrames() {
        for (int i = 0; i < windows.length; i++) {
            // With a single window per page, no frame or highlight is drawn; otherwise each window
            // gets borderWidth padding, and the selected one gets the highlight colour.
            int pad = viewCount > 1 ? borderWidth : 0;
            windows[i].setPadding(pad, pad, pad, pad);
            windows[i].setBackgroundColor(i == selectedId && viewCount > 1 ? SELECTED_COLOR : Color.BLACK);
        }
    }

    public final int windowAt(float x, float y) {
        // When one window fills the layout, every touch belongs to the selected window.
        if (isSingleWnd()) {
            return selectedId;
        }
        int n = columns();
        // Scales the touch point to a cell. On a 900 x 600 layout with n = 3, a touch at (700,
        // 100) gives column 2, row 0, window 2; min keeps a touch on the far edge inside, and
        // max(1, ...) guards against a zero size.
        int col = Math.min(n - 1, (int) (x * n / Math.max(1, getWidth())));
        int row = Math.min(n - 1, (int) (y * n / Math.max(1, getHeight())));
        return row * n + col;
    }

    public final int columns() {
        // The ceiling of the square root rounds counts that are not squares up: 4 gives 2 columns,
        // 5 gives 3.
        return Math.max(1, (int) Math.ceil(Math.sqrt(viewCount)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the listener intercepts, events go only to the windows, with no selection and no
        // gesture handling here.
        if (multiWndListener != null && multiWndListener.interceptTouch()) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int index = windowAt(ev.getX(), ev.getY());
            // A down event past the last bound player leaves the selection as it was, but
            // onWindowTouch still fires with the selected window.
            if (players != null && index < players.length) {
                selectWindow(index);
            }
            if (multiWndListener != null) {
                multiWndListener.onWindowTouch(getSelectedWindow(), ev);
            }
        }
        // The detector runs after selection so its callbacks see the touched window. The children
        // still get the event, and returning true keeps the rest of the gesture coming to this
        // layout.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int n = columns();
        for (int i = 0; i < windows.length; i++) {
            if (isSingleWnd()) {
                // In single-window mode, every window but the selected one is measured to zero,
                // and the selected one gets the full size.
                windows[i].measure(MeasureSpec.makeMeasureSpec(i == selectedId ? width : 0, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(i == selectedId ? height : 0, MeasureSpec.EXACTLY));
            } else {
                // Cells use integer division, so leftover pixels stay unused at the right and
                // bottom: 1000 / 3 gives 333-pixel cells.
                windows[i].measure(MeasureSpec.makeMeasureSpec(width / n, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height / n, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int n = columns();
        for (int i = 0; i < windows.length; i++) {
            if (isSingleWnd()) {
                // Windows other than the selected one are made INVISIBLE and given an empty frame,
                // so only the selected one is seen.
                windows[i].setVisibility(i == selectedId ? VISIBLE : INVISIBLE);
                if (i == selectedId) {
                    windows[i].layout(0, 0, width, height);
                } else {
                    windows[i].layout(0, 0, 0, 0);
                }
            } else {
                windows[i].setVisibility(VISIBLE);
                // Window i goes to column i % n and row i / n; with n = 2 on an 800 x 600 layout,
                // window 3 sits at (400, 300).
                int left = (i % n) * width / n;
                int top = (i / n) * height / n;
                windows[i].layout(left, top, left + width / n, top + height / n);
            }
        }
    }

    /**
     * The layout ignores the results of onWindowTouch, onWindowSelected, onWindowClick and
     * interceptLongPress; only the other three intercept methods change what it does.
     */
    public interface OnMultiWinClickListener {
        /** A touch went down in the window that is now selected. */
        boolean onWindowTouch(View view, MotionEvent event);

        /** A window became selected (true) or stopped being so (false). */
        boolean onWindowSelected(int position, boolean isSelected);

        /** A single tap on the selected window. */
        boolean onWindowClick(View view, MotionEvent event);

        /** After a double tap has been handled. */
        default void onDoubleTap() {
        }

        /** True keeps a double tap from enlarging or restoring the window. */
        default boolean interceptDoubleTap() {
            return false;
        }

        /** True keeps a single tap from reaching onWindowClick. */
        default boolean interceptSingleTap() {
            return false;
        }

        /** True makes the layout ignore touches (its windows still get them). */
        default boolean interceptTouch() {
            return false;
        }

        /** A long press on a window. */
        default boolean interceptLongPress() {
            return false;
        }
    }

    /**
     * Called for a swipe that does not move within the page; direction is 0 for previous and 1 for
     * next, and count is the current number of windows per page.
     */
    public interface OnLoadNextGroupListener {
        void onLoadNextGroup(BasePlayPresenter player, int direction, int count);
    }
}
