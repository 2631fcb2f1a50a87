/*
 * Builds a row of three text buttons at construction: a menu toggle and two mode choices. The
 * choices start closed, and the whole view stays gone until setFishShow finds fisheye parameters
 * for the device in FishEyeParamsCache. Picking a choice stores the mode, recolours both choices
 * and closes them. show only brings the view back while fishEyeDevice is set, whereas hide always
 * hides it.
 */
package com.mobile.myeye.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.data.fisheye.FishEyeParamsCache;

import app.display.BasePlayPresenter;

/**
 * Fisheye display menu over a player's window. It shows only for a device with fisheye
 * parameters. A button opens the two modes, fisheye and panoramic; the mode in use is
 * highlighted.
 */
public class SwitchFishEyeView extends LinearLayout {
    public static final int MODE_NONE = 0;
    public static final int MODE_FISHEYE = 1;
    public static final int MODE_PANORAMIC = 2;

    public BasePlayPresenter player;
    /**
     * Set only by setFishShow; show() makes the view visible only while this is true.
     */
    public boolean fishEyeDevice;
    public int mode = MODE_NONE;
    public TextView menuButton;
    public TextView fishEyeButton;
    public TextView panoramicButton;

    public SwitchFishEyeView(Context context) {
        super(context);
        init(context);
    }

    public SwitchFishEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchFishEyeView(Context context, BasePlayPresenter player) {
        super(context);
        this.player = player;
        init(context);
    }

    public final void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp of padding in pixels, truncated; a density of 2.0 gives 16.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        menuButton = newButton(context, "\u25CE", pad);
        fishEyeButton = newButton(context, FunSDK.TS("FishEye"), pad);
        panoramicButton = newButton(context, FunSDK.TS("Panorama"), pad);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choices count as open when the fisheye choice is visible, and a tap flips
                // both together.
                boolean open = fishEyeButton.getVisibility() != VISIBLE;
                fishEyeButton.setVisibility(open ? VISIBLE : GONE);
                panoramicButton.setVisibility(open ? VISIBLE : GONE);
            }
        });
        fishEyeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFishEyeMode();
                hideMenu();
            }
        });
        panoramicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanoramicMode();
                hideMenu();
            }
        });
        // Starts with the choices closed and the whole view gone, so nothing shows before
        // setFishShow.
        hideMenu();
        setVisibility(GONE);
    }

    public final TextView newButton(Context context, String text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(pad, pad, pad, pad);
        button.setBackgroundColor(0x80000000);
        // Buttons join the row in the order they are made: menu, then fisheye, then panoramic.
        addView(button);
        return button;
    }

    public BasePlayPresenter getPlayer() {
        return player;
    }

    public void setCurrentPlayer(BasePlayPresenter player) {
        this.player = player;
    }

    /** Shows the menu when the device of this window has fisheye parameters, else hides it. */
    public void setFishShow(String devId, int channel) {
        // A null id, or no cached frame for that id, hides the whole view.
        fishEyeDevice = devId != null && FishEyeParamsCache.getInstance().getFishFrame(devId) != null;
        setVisibility(fishEyeDevice ? VISIBLE : GONE);
    }

    public void show() {
        if (fishEyeDevice) {
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // fishEyeDevice is left as it is, so a later show() makes the view visible again.
        setVisibility(GONE);
    }

    /** Closes the mode choices, leaving the menu button. */
    public void hideMenu() {
        fishEyeButton.setVisibility(GONE);
        panoramicButton.setVisibility(GONE);
    }

    /**
     * Clears the mode and closes the choices; the view's own visibility is not touched.
     */
    public void reset() {
        mode = MODE_NONE;
        hideMenu();
        updateButtons();
    }

    public void showFishEyeMode() {
        mode = MODE_FISHEYE;
        updateButtons();
    }

    public void showPanoramicMode() {
        mode = MODE_PANORAMIC;
        updateButtons();
    }

    public final void updateButtons() {
        // Only the choice that matches mode gets the highlight colour; with MODE_NONE, both keep
        // the colour they were made with.
        fishEyeButton.setBackgroundColor(mode == MODE_FISHEYE ? 0xC03D9BE9 : 0x80000000);
        panoramicButton.setBackgroundColor(mode == MODE_PANORAMIC ? 0xC03D9BE9 : 0x80000000);
    }
}
