/*
 * Tests the smart-analysis screen, opened from the DVR's menu row. It reads the `Detect.Analyze`
 * rules into checkboxes and edits a rule through its editor screen. Each change is saved to the
 * device. The screen parses its config off the main thread, so `load` polls until
 * `detectAnalyzeList` is set. The final part reopens the screen with the same intent to check what
 * was saved.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.world.World;
import com.mobile.myeye.activity.SmartAnalyzeActivity;
import com.mobile.myeye.view.atv.view.AlertSetActivity;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DevSmartAnalyzeJobsTest {

    private static JSONObject analyze() {
        // At channel -1, `Detect.Analyze` is an array, and the rules live in its first element.
        return ((com.alibaba.fastjson.JSONArray) JSON.toJSON(World.config(DVR, "Detect.Analyze", -1))).getJSONObject(0);
    }

    /** Waits for the config parsed off the main thread. */
    private static SmartAnalyzeActivity load(Intent it) throws InterruptedException {
        SmartAnalyzeActivity a = Robolectric.buildActivity(SmartAnalyzeActivity.class, it).setup().get();
        // Polls up to 100 times, 20 ms apart, for about 2 seconds in all, running the main looper
        // between checks. If the list never appears, the screen is returned anyway and the asserts
        // fail.
        for (int i = 0; i < 100 && a.detectAnalyzeList == null; i++) {
            idle();
            Thread.sleep(20);
        }
        // One more `idle` lets the checkboxes be filled from the parsed list.
        idle();
        return a;
    }

    @Test
    public void smartAnalysisOpensFromTheMenuReadsEditsAndSavesItsRules() throws Exception {
        open(DVR, "", 0);
        DevSettingActivity menu = Robolectric.buildActivity(DevSettingActivity.class, new Intent()).setup().get();
        idle();
        int row = -1;
        // Keeps the last row whose class matches; if none matches, `row` stays -1.
        for (int i = 0; i < menu.moreItems.size(); i++) {
            if (menu.moreItems.get(i).get("Class") == SmartAnalyzeActivity.class) {
                row = i;
            }
        }
        ((ListView) menu.findViewById(R.id.DevSet_List)).performItemClick(null, row, row);
        Intent it = shadowOf(menu).getNextStartedActivity();
        assertEquals(SmartAnalyzeActivity.class.getName(), it.getComponent().getClassName());

        SmartAnalyzeActivity a = load(it);
        assertTrue(a.alertBoundaryCheck.isChecked());
        assertTrue(a.tripwireCheck.isChecked());
        assertFalse(a.perimeterCheck.isChecked());
        assertTrue(a.alarmCheck.isChecked());

        // the perimeter rule, switched on in its editor, is saved
        a.perimeterCheck.performClick();
        // The perimeter click starts the rule editor for a result instead of saving on its own.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        AlertSetActivity editor = Robolectric.buildActivity(AlertSetActivity.class, edit).setup().get();
        assertFalse(editor.enableCheck.isChecked());
        editor.enableCheck.performClick();
        editor.findViewById(R.id.tv_alert_set_save).performClick();
        // The editor's result is handed back to the analysis screen, which saves it to the device.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        // The perimeter rule is now enabled in the saved `Pearule`.
        assertEquals(1, analyze().getJSONObject("Ruleconfig").getJSONObject("Pearule").getIntValue("Perimeterenable"));

        // the video-quality module with its scene-change check
        a.videoJudgeCheck.performClick();
        idle();
        a.sceneChangeCheck.performClick();
        idle();
        a.alarmCheck.performClick();
        idle();
        // Checking video judgement switches `Moduletype` to 2.
        assertEquals(2, analyze().getIntValue("Moduletype"));
        // Unchecking the alarm box saves `Enable` as false.
        assertFalse(analyze().getBooleanValue("Enable"));
        a = load(it);
        // In the reopened screen, the video judgement module is checked and the alert boundary is
        // unchecked.
        assertTrue(a.videoJudgeCheck.isChecked() && !a.alertBoundaryCheck.isChecked());
        assertTrue(a.sceneChangeCheck.isChecked());
        assertFalse(a.alarmCheck.isChecked());
    }
}
