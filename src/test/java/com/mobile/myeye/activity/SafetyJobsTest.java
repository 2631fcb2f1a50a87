/*
 * Checks that the device password screen leads to safety-question setup. Two chosen questions with
 * confirmed answers are saved to the World fake's General.PwdSafety config, with the answers
 * hashed, and are selected again when the screen reopens. openQuestions sets DeviceManager's
 * current device to the DVR before building DevModifyPwd, then follows its safety-question button.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.AccountJobsTest.click;
import static com.mobile.myeye.activity.AccountJobsTest.follow;
import static com.mobile.myeye.activity.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.world.World;
import com.mobile.myeye.setting.DevModifyPwd;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafetyJobsTest {
    /**
     * The serial is used both as the current device and as the key for the config read back.
     */
    static final String DVR = "a1b2c3d4e5f60718";

    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
    }

    private SetSafetyQuestionActivity openQuestions() {
        DeviceManager.getInstance().currentDevId = DVR;
        DevModifyPwd modify = Robolectric.buildActivity(DevModifyPwd.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The safety-question button must be visible for this device before it can be tapped.
        assertEquals(View.VISIBLE, modify.findViewById(R.id.btn_set_safety_question).getVisibility());
        click(modify, R.id.btn_set_safety_question);
        SetSafetyQuestionActivity questions = follow(modify, SetSafetyQuestionActivity.class);
        ShadowLooper.idleMainLooper();
        return questions;
    }

    @Test
    public void twoQuestionsAreSavedHashedAndReadBack() {
        SetSafetyQuestionActivity q = openQuestions();
        // Each question spinner offers five choices.
        assertEquals(5, q.questionItems.length);
        ((Spinner) q.findViewById(R.id.sp_question1)).setSelection(1);
        ((Spinner) q.findViewById(R.id.sp_question2)).setSelection(3);
        type(q, R.id.et_answer1, "Rex");
        type(q, R.id.et_confirm_answer1, "Rex");
        type(q, R.id.et_answer2, "Mrs Lee");
        // A confirmation that differs from its answer refuses the save.
        type(q, R.id.et_confirm_answer2, "Mrs Le");
        click(q, R.id.tv_save);
        assertEquals("answer_different", ShadowToast.getTextOfLatestToast());
        type(q, R.id.et_confirm_answer2, "Mrs Lee");
        click(q, R.id.tv_save);
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        // A successful save sets result code 1000 on the screen.
        assertEquals(1000, shadowOf(q).getResultCode());

        // The stored answer is the DevMD5Encrypt hash, and the second entry's QuestionIndex equals
        // the spinner position 3 chosen for it.
        JSONArray kept = ((JSONObject) World.config(DVR, "General.PwdSafety", -1)).getJSONArray("PwdReset");
        assertEquals(FunSDK.DevMD5Encrypt("Rex"), kept.getJSONObject(0).getString("QuestionAnswer"));
        assertEquals(3, kept.getJSONObject(1).getIntValue("QuestionIndex"));
        // opened again, the screen shows the questions the device holds
        SetSafetyQuestionActivity again = openQuestions();
        // Reopened, each spinner's value is the stored question index.
        assertEquals(1, again.getViewValue(R.id.sp_question1));
        assertEquals(3, again.getViewValue(R.id.sp_question2));
    }
}
