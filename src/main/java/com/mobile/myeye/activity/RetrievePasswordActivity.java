/*
 * The screen first asks the device for its questions without logging in. OnFunSDKResult then
 * routes each reply by the name in msgContent.str: the question reply fills the two labels, and
 * the answer reply either reports a wrong answer or clears the stored password and closes. Both
 * requests go through FunSDK.DevConfigJsonNotLogin with SAFETY_CMD and a 5000 timeout, so both
 * replies come back to the same handler. The OK button sends nothing until both answers are filled
 * in.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.DataConverter;
import app.player.base.BaseActivity;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

/**
 * Resets the password of a LAN device (extra "DevSN") by its security questions: the device's
 * questions are shown (GetSafetyQuestion), and the answers are sent to it (CheckSafetyAnswer,
 * MD5 of each answer, as they were set). When the device accepts them it clears its password,
 * and so does the app's stored one.
 */
public class RetrievePasswordActivity extends BaseActivity {
    /**
     * Sent as the command number of both requests, GetSafetyQuestion and CheckSafetyAnswer.
     */
    public static final int SAFETY_CMD = 1650;

    public String devSn;
    public TextView question1Text;
    public TextView question2Text;
    public EditText answer1Input;
    public EditText answer2Input;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_retrieve_password);
        // Null when the extra is missing; it is passed to every FunSDK call of this screen as it
        // is.
        devSn = getIntent().getStringExtra("DevSN");
        ((TextView) findViewById(R.id.tv_retrieve_dev_sn)).setText(devSn);
        question1Text = (TextView) findViewById(R.id.tv_question1);
        question2Text = (TextView) findViewById(R.id.tv_question2);
        answer1Input = (EditText) findViewById(R.id.et_answer1);
        answer2Input = (EditText) findViewById(R.id.et_answer2);
        LoadingDialog.show(this);
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        FunSDK.DevConfigJsonNotLogin(getUserId(), devSn, "GetSafetyQuestion", "", SAFETY_CMD, -1, 0, 5000, 0);
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.iv_retrieve_back) {
            finish();
        } else if (id == R.id.btn_retrieve_ok) {
            // Answers are trimmed before hashing, so leading and trailing spaces never count
            // toward a match.
            String answer1 = answer1Input.getText().toString().trim();
            String answer2 = answer2Input.getText().toString().trim();
            // If either answer is empty after trimming, a toast is shown and no request is sent.
            if (TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2)) {
                Toast.makeText(this, FunSDK.TS("pls_complete_the_answer"), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONArray answers = new JSONArray();
                answers.put(FunSDK.DevMD5Encrypt(answer1));
                answers.put(FunSDK.DevMD5Encrypt(answer2));
                JSONObject json = new JSONObject();
                json.put("Name", "CheckSafetyAnswer");
                // The body built here is
                // {"Name":"CheckSafetyAnswer","CheckSafetyAnswer":{"Answer":[hash1,hash2]}}, with
                // the answers in question order.
                json.put("CheckSafetyAnswer", new JSONObject().put("Answer", answers));
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                FunSDK.DevConfigJsonNotLogin(getUserId(), devSn, "CheckSafetyAnswer", json.toString(), SAFETY_CMD, -1, 0, 5000, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies with any other what value are ignored and leave the loading dialog up.
        if (msg.what != 5150) {
            return 0;
        }
        LoadingDialog.dismiss();
        if ("GetSafetyQuestion".equals(msgContent.str)) {
            // If the request fails or has no payload, an error dialog is shown and the screen
            // stays open with empty question labels.
            if (msg.arg1 < 0 || msgContent.pData == null) {
                ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                return 0;
            }
            try {
                JSONArray questions = new JSONObject(DataConverter.bytesToString(msgContent.pData))
                        .getJSONObject("GetSafetyQuestion").getJSONArray("Question");
                // optString gives an empty string when the device sends fewer than two questions,
                // so the label stays blank and nothing is thrown.
                question1Text.setText(questions.optString(0));
                question2Text.setText(questions.optString(1));
            } catch (JSONException e) {
                // A payload without GetSafetyQuestion.Question closes the screen after a toast.
                e.printStackTrace();
                Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if ("CheckSafetyAnswer".equals(msgContent.str)) {
            // A rejected answer keeps the screen open so the user can try again with the same
            // questions.
            if (msg.arg1 < 0) {
                Toast.makeText(this, FunSDK.TS("answer_error"), Toast.LENGTH_SHORT).show();
            } else {
                // The locally stored password of user "admin" for this serial is set to the empty
                // string.
                FunSDK.DevSetLocalPwd(devSn, "admin", "");
                Toast.makeText(this, FunSDK.TS("Reset_Pwd_Success"), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        return 0;
    }

    /**
     * Where a password reset code was sent: the device serial and the phone, e-mail or code.
     */
    public static class NotifyInfo {
        public String sn;
        public String notifyTo;

        public NotifyInfo(String sn, String notifyTo) {
            this.sn = sn;
            this.notifyTo = notifyTo;
        }

        public String getSn() {
            return sn;
        }

        public String getNotifyTo() {
            return notifyTo;
        }
    }
}
