/*
 * The behind and above FrameLayouts fill the whole view, and the above one is drawn last, on top.
 * Showing, hiding and dragging move only the above layout's translationX, between 0 and
 * getMenuWidth. The touch methods share downX, dragging and menuShowing: onInterceptTouchEvent
 * decides which gesture this view takes over, and onTouchEvent moves or settles the content.
 * dispatchDraw puts the shadow at the content's current left edge.
 */
package com.mobile.myeye.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu behind the screen content. attachTo moves the activity's content above the menu;
 * showMenu slides the content to the right, leaving behindOffset pixels of it in view, and
 * hideMenu slides it back. With the menu shown, a tap on the visible strip of content hides it;
 * a drag from the left margin of the content opens it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public FrameLayout behindLayout;
    public FrameLayout aboveLayout;
    public int mode = LEFT;
    public int touchModeAbove = TOUCHMODE_MARGIN;
    public int behindOffset;
    public int shadowWidth;
    public Drawable shadowDrawable;
    public float fadeDegree;
    public float behindScrollScale;
    public boolean menuShowing;
    public float downX = -1;
    public boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        // The menu is added first so the content layout is drawn over it.
        behindLayout = new FrameLayout(context);
        aboveLayout = new FrameLayout(context);
        // Clickable content takes taps itself, so they do not pass through to the menu below.
        aboveLayout.setClickable(true);
        addView(behindLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(aboveLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The menu stays invisible while the content covers it and is made visible only when
        // showing or dragging.
        behindLayout.setVisibility(View.INVISIBLE);
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    /**
     * Puts this menu into the activity. SLIDING_CONTENT moves the views under android.R.id.content;
     * any other value moves the whole decor content.
     */
    public void attachTo(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_CONTENT) {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        } else {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Each child is removed before it is added, since a view can have only one parent; taking
        // index 0 each time keeps their order.
        while (parent.getChildCount() > 0) {
            View content = parent.getChildAt(0);
            parent.removeViewAt(0);
            aboveLayout.addView(content);
        }
        // This menu becomes the only child of the parent it took the views from.
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        behindLayout.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behindLayout, true);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        behindLayout.setVisibility(View.VISIBLE);
        aboveLayout.animate().translationX(getMenuWidth()).setDuration(250).start();
        invalidate();
    }

    public void hideMenu() {
        menuShowing = false;
        // The menu is hidden only if no showMenu came during the animation; otherwise it would
        // vanish while shown.
        aboveLayout.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    behindLayout.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
        invalidate();
    }

    public void toggle() {
        if (menuShowing) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    public final int getMenuWidth() {
        // Worked example: width 1080 with behindOffset 150 gives a menu 930 wide and a 150-pixel
        // strip of content; an offset wider than the view gives 0.
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing) {
            // The content strip still in view closes the menu instead of taking the touch.
            return ev.getX() >= aboveLayout.getTranslationX();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int margin = (int) (48 * getResources().getDisplayMetrics().density);
            // A drag can start only within 48 dp of the left edge; elsewhere downX is -1, so the
            // move check below never matches.
            downX = ev.getX() < margin ? ev.getX() : -1;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0
                && ev.getX() - downX > 16 * getResources().getDisplayMetrics().density) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    behindLayout.setVisibility(View.VISIBLE);
                    // The content follows the finger and is clamped between closed and fully open.
                    aboveLayout.setTranslationX(Math.max(0, Math.min(getMenuWidth(), event.getX() - downX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half the menu width the menu opens, otherwise it closes: with a width
                    // of 930, a release at 500 opens it (500 > 465).
                    if (aboveLayout.getTranslationX() > getMenuWidth() / 2f) {
                        showMenu();
                    } else {
                        hideMenu();
                    }
                } else if (menuShowing && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    hideMenu();
                }
                return true;
        }
        // Every event is consumed, so nothing taken over here reaches the views below.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn after the children so it lies on top of both layouts.
        super.dispatchDraw(canvas);
        float x = aboveLayout.getTranslationX();
        if (shadowDrawable != null && x > 0 && shadowWidth > 0) {
            // The shadow sits just left of the content edge: at x = 930 with width 20 it spans 910
            // to 930.
            shadowDrawable.setBounds((int) x - shadowWidth, 0, (int) x, getHeight());
            shadowDrawable.draw(canvas);
        }
    }
}
