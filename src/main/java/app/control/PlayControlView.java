package app.control;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lib.myeye.core.control.OnTimePickerListener;

/**
 * Panel of extra controls for a device's channel, shown under the live video (the light
 * controls are such panels). showIn puts it into a container; when it needs a time span it asks
 * the listener to show a time picker, and the picked span comes back through setTime.
 */
public abstract class PlayControlView extends LinearLayout {
    public String devId;
    public int channel;
    public Activity activity;
    public OnTimePickerListener listener;

    public PlayControlView(Context context, String devId) {
        super(context);
        this.devId = devId;
        setOrientation(VERTICAL);
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnTimePickerListener listener) {
        this.listener = listener;
    }

    /** Puts the panel into parent (out of any former one), for the given channel. */
    public void showIn(ViewGroup parent, ViewGroup.LayoutParams params, int channel) {
        this.channel = channel;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        parent.addView(this, params);
    }

    /** The time span picked for the panel: hours, or the whole day. */
    public abstract void setTime(int startHour, int endHour, boolean isFullDay);
}
