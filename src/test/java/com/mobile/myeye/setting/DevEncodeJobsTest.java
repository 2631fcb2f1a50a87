/*
 * Drives the encode screen against the simulated device. It reads main and sub stream settings
 * into spinners and checkboxes, changes them and saves them to `Simplify.Encode` and
 * `AVEnc.SmartH264`. A digital channel reads and writes `NetUse.DigitalEncode` instead. The last
 * test calls the screen's resolution-label and encoding-budget helpers directly. Spinner entries
 * are filled only on touch down, so `touch` must come before `items` or `setSelection`.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevMediaJobsTest.save;
import static com.mobile.myeye.setting.DevMediaJobsTest.start;
import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.world.World;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevEncodeJobsTest {

    /**
     * Turns each spinner entry into text with `String.valueOf`, so list contents can be compared
     * with plain string lists.
     */
    private static List<String> items(Spinner s) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) {
            list.add(String.valueOf(s.getItemAtPosition(i)));
        }
        return list;
    }

    /** Opens a spinner's list as a finger does: the list is built on touch down. */
    private static Spinner touch(DevEncodeSettingActivity a, int id) {
        Spinner s = a.findViewById(id);
        // A single `ACTION_DOWN` at (1, 1) is enough to make the screen fill the list; no matching
        // up event is sent.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return s;
    }

    /**
     * A spinner with nothing selected gives the text "null" here instead of throwing.
     */
    private static String selected(DevEncodeSettingActivity a, int id) {
        return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
    }

    @Test
    public void mainAndSubStreamAreReadChangedAndSaved() {
        open(DVR, "", 0);
        DevEncodeSettingActivity a = start(DevEncodeSettingActivity.class, DVR, 0);
        assertEquals("1080P", selected(a, R.id.sp_main_resolution));
        assertEquals("25", selected(a, R.id.sp_main_frame));
        assertEquals("D1", selected(a, R.id.sp_sub_resolution));
        Spinner sub = touch(a, R.id.sp_sub_resolution);
        // The sub stream offers only D1 and CIF beside the 1080P main stream read from the device.
        assertEquals(List.of("D1", "CIF"), items(sub));
        sub.setSelection(1);
        idle();
        Spinner main = touch(a, R.id.sp_main_resolution);
        // The main list is filled on its own touch, after the sub stream was set to CIF.
        assertEquals(List.of("D1", "720P", "1080P"), items(main));
        main.setSelection(1);
        idle();
        assertEquals("CIF", selected(a, R.id.sp_sub_resolution)); // still fits beside 720P
        ((Spinner) a.findViewById(R.id.sp_main_definition)).setSelection(5);
        a.findViewById(R.id.ck_main_voice).performClick();
        // Sub audio cannot stay on without sub video.
        a.findViewById(R.id.ck_sub_voice).performClick();
        // Turning sub video off also clears the sub audio box that was just turned on.
        a.findViewById(R.id.ck_sub_video).performClick();
        assertFalse(((CompoundButton) a.findViewById(R.id.ck_sub_voice)).isChecked());
        a.findViewById(R.id.ck_h264).performClick();
        save(a, R.id.iv_dev_video_setting_save_btn);

        // At channel -1, `Simplify.Encode` is an array, and the asserts read its first element.
        JSONObject enc = ((JSONArray) JSON.toJSON(World.config(DVR, "Simplify.Encode", -1))).getJSONObject(0);
        assertEquals("720P", enc.getString("Resolution"));
        assertEquals("CIF", enc.getString("EX_Resolution"));
        assertEquals(6, enc.getIntValue("Quality"));
        assertTrue(enc.getBooleanValue("AudioEnable"));
        assertFalse(enc.getBooleanValue("EX_VideoEnable"));
        assertFalse(enc.getBooleanValue("EX_AudioEnable"));
        assertTrue(((JSONArray) JSON.toJSON(World.config(DVR, "AVEnc.SmartH264", -1))).getJSONObject(0)
                .getBooleanValue("SmartH264"));
        // Reopening the screen shows that the saved resolution and the SmartH264 flag are read
        // back from the device.
        a = start(DevEncodeSettingActivity.class, DVR, 0);
        assertEquals("720P", selected(a, R.id.sp_main_resolution));
        assertTrue(((CompoundButton) a.findViewById(R.id.ck_h264)).isChecked());
    }

    @Test
    public void digitalChannelUsesItsOwnEncodeConfig() {
        // Channel 2 of the DVR is a digital channel, so the screen switches to `digitalMode`.
        open(DVR, "", 2);
        DevEncodeSettingActivity a = start(DevEncodeSettingActivity.class, DVR, 2);
        assertTrue(a.digitalMode);
        assertEquals("720P", selected(a, R.id.sp_main_resolution));
        Spinner frame = touch(a, R.id.sp_main_frame);
        // There are 25 frame-rate choices, and position 11 is saved as `FPS` 12, so a position is
        // one less than its rate.
        assertEquals(25, frame.getCount());
        frame.setSelection(11);
        idle();
        save(a, R.id.iv_dev_video_setting_save_btn);
        // The save lands in entry 1 of `NetUse.DigitalEncode`, while entry 0 keeps its 20 fps.
        assertEquals(12, ((JSONObject) JSON.toJSON(World.config(DVR, "NetUse.DigitalEncode", 1))).getIntValue("FPS"));
        assertEquals(20, ((JSONObject) JSON.toJSON(World.config(DVR, "NetUse.DigitalEncode", 0))).getIntValue("FPS"));
    }

    @Test
    public void resolutionNamesAndEncodingBudget() {
        open(DVR, "", 0);
        DevEncodeSettingActivity a = start(DevEncodeSettingActivity.class, DVR, 0);
        // Each of the 32 resolution indices maps to a label and back to the same index.
        for (int i = 0; i < 32; i++) {
            assertEquals(i, DevEncodeSettingActivity.resolutionIndexOf(a.getResolutionLabel(i)));
        }
        assertEquals(-1, DevEncodeSettingActivity.resolutionIndexOf("unknown"));
        // 1080P at 25 fps leaves 10368000 of 62208000: D1 fits at 25 fps, 720P at 11.
        long left = a.calcRemainingPower(62208000, 14, 25);
        // Subtraction gives 62208000 − 10368000 = 51840000, which equals 25 × 2073600, and 2073600
        // is 1920 × 1080.
        assertEquals(10368000, left);
        assertEquals(25, a.findMaxFrame(left, 0));
        // Index 11 (720P) gets 11 fps; 10368000 / (1280 × 720) is 11.25, rounded down.
        assertEquals(11, a.findMaxFrame(left, 11));
        // Of the four bits set in 0x4809 (0, 3, 11 and 14), only bits 0 and 3 survive at 25 fps
        // with this budget.
        assertEquals(0x9, a.filterResolutionMask(left, 25, 0x4809));
        // A negative budget leaves no resolution in the mask.
        assertEquals(0, a.filterResolutionMask(-1, 1, 0x4809));
        // A negative budget also yields -1 as the maximum frame rate.
        assertEquals(-1, a.findMaxFrame(-1, 0));
    }
}
