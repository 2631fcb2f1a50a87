/*
 * Adds one button per light mode to the inherited control view and keeps the device's light config
 * as a JSON object. Each choice edits that object and sends it back whole. showIn asks the device
 * for the channel's current config, and the answer is merged into the object, so later saves carry
 * the device's other fields. The SDK user id is registered at construction, dropped when the view
 * leaves the window, and registered again when it returns. DoubleLightListener reuses all of this
 * with another config name.
 */
package lib.myeye.core.light;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;

import app.control.PlayControlView;
import app.data.DataConverter;

/**
 * The light panel of a camera's white light: the light is automatic, on, off, or on during a
 * time span of the day (picked through the listener's time picker). Each choice is written to the
 * device config "Light.WhiteLight" as {"Mode": "Auto"|"Open"|"Close"|"Timing", "StartHour",
 * "EndHour", "FullDay"}.
 */
public class WhiteLightListener extends PlayControlView implements IFunSDKResult {
    /**
     * Used to read the config, to write it, and to pick its value out of the reply.
     */
    private final String configName;
    /**
     * Changes on each re-registration; save and showIn always use the current value.
     */
    private int userId;
    private boolean registered;
    /**
     * An ordered fastjson object, so keys go out in the order they were put; the values put below
     * are defaults until the device answers.
     */
    private final JSONObject config = new JSONObject(true);

    public WhiteLightListener(Context context, String devId) {
        this(context, devId, "Light.WhiteLight");
    }

    protected WhiteLightListener(Context context, String devId, String configName) {
        super(context, devId);
        this.configName = configName;
        userId = FunSDK.RegUser(this);
        registered = true;
        config.put("Mode", "Auto");
        config.put("StartHour", 18);
        config.put("EndHour", 6);
        config.put("FullDay", false);
        // Each button captures its own mode string: e.g. the Open button writes Mode Open and
        // saves at once, keeping the stored hours.
        for (final String mode : new String[]{"Auto", "Open", "Close"}) {
            addButton(FunSDK.TS(mode), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.put("Mode", mode);
                    save();
                }
            });
        }
        addButton(FunSDK.TS("Timing"), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the picker with the stored span; nothing is saved until setTime
                // returns with the picked values.
                if (listener != null) {
                    listener.onShowTimePicker(config.getIntValue("StartHour"), config.getIntValue("EndHour"),
                            config.getBooleanValue("FullDay"));
                }
            }
        });
    }

    private void addButton(String text, OnClickListener clickListener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(clickListener);
        addView(button);
    }

    @Override
    public void setTime(int startHour, int endHour, boolean isFullDay) {
        config.put("Mode", "Timing");
        config.put("StartHour", startHour);
        config.put("EndHour", endHour);
        config.put("FullDay", isFullDay);
        save();
    }

    private void save() {
        // Sends the whole object, so fields read from the device go back unchanged.
        FunSDK.DevSetConfigByJson(userId, devId, configName,
                HandleConfigData.getSendData(HandleConfigData.getFullName(configName, channel), "0x1", config), channel, 5000, 0);
    }

    /** Shown for a channel: the light's config is read from the device, so that a choice keeps the rest of it. */
    @Override
    public void showIn(ViewGroup parent, ViewGroup.LayoutParams params, int channel) {
        super.showIn(parent, params, channel);
        // The read uses the channel passed in; its answer arrives later in OnFunSDKResult.
        FunSDK.DevGetConfigByJson(userId, devId, configName, 4096, channel, 5000, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that is detached and then attached again registers anew, since
        // onDetachedFromWindow gave up the old id.
        if (!registered) {
            userId = FunSDK.RegUser(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag stops a second detach from unregistering twice.
        if (registered) {
            FunSDK.UnRegUser(userId);
            registered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only replies with what equal to 5128, a non-negative arg1 and some data are used; all
        // others, failures included, are ignored.
        if (msg.what == 5128 && msg.arg1 >= 0 && msgContent.pData != null) {
            Object value = HandleConfigData.getConfigValue(DataConverter.bytesToString(msgContent.pData), configName);
            if (value instanceof JSONObject) {
                // putAll merges rather than replaces: keys in the reply overwrite the stored ones,
                // and defaults the reply lacks remain.
                config.putAll((JSONObject) value);
            }
        }
        return 0;
    }
}
