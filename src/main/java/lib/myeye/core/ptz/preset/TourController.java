/*
 * Edits a channel's PTZ presets and tour through one AlertDialog whose content depends on the
 * mode. The caller picks a mode with a prepare method, then calls loadPreset and/or loadTour, and
 * then show. The load calls also fix the device and channel that later writes go to. Replies
 * update the local preset list or tour and rebuild the dialog if it is up, and each OK writes the
 * edited config back whole. release must be called to stop SDK results.
 */
package lib.myeye.core.ptz.preset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;

import java.util.ArrayList;
import java.util.List;

import app.data.DataConverter;

/**
 * The PTZ presets and the preset tour of a device channel, kept on the device in the configs
 * "PTZ.Preset" (an array of preset names) and "PTZ.Tour" ({"Presets": [indexes], "Running":
 * boolean}). Modes: show the tour and start it, add presets, choose the tour's presets.
 */
public class TourController implements IFunSDKResult {
    private static final String PRESET = "PTZ.Preset";
    private static final String TOUR = "PTZ.Tour";
    /**
     * The mode is read on every rebuild, so a prepare call takes effect at the next show or the
     * next reply.
     */
    private static final int MODE_GET_TOUR = 0;
    private static final int MODE_PRESET = 1;
    private static final int MODE_SET_TOUR = 2;

    private final Activity activity;
    /**
     * Registered once in the constructor and given up only in release.
     */
    private final int userId;
    private int mode;
    private String devId;
    private int channel;
    /**
     * Preset names in device order; a name's position is the index the tour refers to.
     */
    private final List<String> presets = new ArrayList<>();
    /**
     * Replaced whole by each tour reply; until one arrives it has no Presets, so the tour shows
     * empty.
     */
    private JSONObject tour = new JSONObject();
    private AlertDialog dialog;
    /**
     * Kept so that a rebuild after a reply keeps the same list style.
     */
    private boolean multiChoice;

    public TourController(Activity activity) {
        this.activity = activity;
        userId = FunSDK.RegUser(this);
    }

    public void prepareGetTour() {
        mode = MODE_GET_TOUR;
    }

    public void preparePreset() {
        mode = MODE_PRESET;
    }

    public void prepareSetTour() {
        mode = MODE_SET_TOUR;
    }

    public void loadPreset(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
        // This only sends the request; the dialog is updated when the reply reaches
        // OnFunSDKResult.
        FunSDK.DevGetConfigByJson(userId, devId, PRESET, 4096, channel, 5000, 0);
    }

    public void loadTour(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
        FunSDK.DevGetConfigByJson(userId, devId, TOUR, 4096, channel, 5000, 0);
    }

    /**
     * Shows the list; singleChoice false lets several presets be picked (the tour's presets).
     */
    public void show(boolean singleChoice) {
        multiChoice = !singleChoice;
        refresh();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void stopTour() {
        // devId is only set by a load call, so before one there is nowhere to write and nothing
        // happens.
        if (devId != null) {
            tour.put("Running", false);
            save(TOUR, tour);
        }
    }

    /**
     * Closes the dialog and stops the SDK results; the activity calls it when it is destroyed.
     */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // No replies arrive after this, and since userId is final this instance can't register
        // again.
        FunSDK.UnRegUser(userId);
    }

    /**
     * Builds the dialog again from the presets and the tour as last read.
     */
    public void refresh() {
        // Any open dialog is replaced, so at most one is on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        String[] names = presets.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(FunSDK.TS("Cancel"), null);
        if (mode == MODE_GET_TOUR) {
            List<String> tourNames = new ArrayList<>();
            JSONArray ids = tour.getJSONArray("Presets");
            // Example: presets A, B and C with tour indexes 2, 0 and 5 list C then A; 5 has no
            // preset and is skipped.
            for (int i = 0; ids != null && i < ids.size(); i++) {
                int index = ids.getIntValue(i);
                if (index >= 0 && index < presets.size()) {
                    tourNames.add(presets.get(index));
                }
            }
            builder.setItems(tourNames.toArray(new String[0]), null);
            builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // Writes the tour back with Running true and its other fields unchanged.
                    tour.put("Running", true);
                    save(TOUR, tour);
                }
            });
        } else if (mode == MODE_PRESET) {
            builder.setItems(names, null);
            builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The new name counts on from the list size: with 3 presets it is Preset4. The
                    // whole array is then written.
                    presets.add("Preset" + (presets.size() + 1));
                    save(PRESET, new JSONArray(new ArrayList<Object>(presets)));
                }
            });
        } else {
            // Starts from the tour's indexes, dropping any without a preset: e.g. Presets 1 and 7
            // with 3 presets ticks only the second name.
            final boolean[] checked = new boolean[names.length];
            JSONArray ids = tour.getJSONArray("Presets");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                int index = ids.getIntValue(i);
                if (index >= 0 && index < checked.length) {
                    checked[index] = true;
                }
            }
            if (multiChoice) {
                builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which, boolean isChecked) {
                        // The array is shared with the OK handler below, so ticks are collected
                        // only when OK is pressed.
                        checked[which] = isChecked;
                    }
                });
            } else {
                // With nothing to tick, OK writes back the stored indexes as they are, minus the
                // out-of-range ones.
                builder.setItems(names, null);
            }
            builder.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    JSONArray chosen = new JSONArray();
                    // Indexes are written in ascending order, not in the order they were ticked:
                    // ticking C and then A saves 0, 2.
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            chosen.add(i);
                        }
                    }
                    tour.put("Presets", chosen);
                    save(TOUR, tour);
                }
            });
        }
        dialog = builder.show();
    }

    private void save(String name, Object value) {
        // Writes to the device and channel of the last load call, with the value wrapped under the
        // config's full name for that channel.
        FunSDK.DevSetConfigByJson(userId, devId, name,
                HandleConfigData.getSendData(HandleConfigData.getFullName(name, channel), "0x1", value), channel, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any negative result, from a read or a write, shows the Get_cfg_failed notice and is
        // otherwise ignored.
        if (msg.arg1 < 0) {
            Toast.makeText(activity, FunSDK.TS("Get_cfg_failed"), Toast.LENGTH_SHORT).show();
            return 0;
        }
        // Only results with what equal to 5128 and some data are parsed; the config name in str
        // decides whether it holds the preset list or the tour.
        if (msg.what == 5128 && msgContent.pData != null) {
            Object value = HandleConfigData.getConfigValue(DataConverter.bytesToString(msgContent.pData), msgContent.str);
            if (PRESET.equals(msgContent.str) && value instanceof JSONArray) {
                presets.clear();
                for (Object preset : (JSONArray) value) {
                    // Each entry is turned into its text form, so an entry that is not a string
                    // still gets a name.
                    presets.add(String.valueOf(preset));
                }
            } else if (TOUR.equals(msgContent.str) && value instanceof JSONObject) {
                tour = (JSONObject) value;
            }
            // A reply that arrives while the dialog is closed only updates the data; show builds
            // from that data later.
            if (isShowing()) {
                refresh();
            }
        }
        return 0;
    }
}
