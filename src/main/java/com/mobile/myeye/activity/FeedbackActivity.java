/*
 * Collects feedback text and optional link details, then sends them with a subject and an optional
 * attachment. The attachment is the file from the launching intent when isStorageHeadData is set
 * and filePath is non-null; otherwise it is the app log when the checkbox is ticked; otherwise
 * there is none. A chosen file that does not exist falls back to no attachment plus a toast.
 * sendFeedback runs a LogUploader on a new thread, and FeedbackResultHandler reports the outcome
 * and closes the activity.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import app.common.ReceiverUtils;
import app.player.base.BaseActivity;
import app.player.util.FeedbackInfo;
import app.player.util.InputUtils;
import app.player.util.LogUploader;
import app.player.util.NetworkUtils;
import app.ui.dialog.LoadingDialog;

import java.io.File;

public class FeedbackActivity extends BaseActivity {

    public EditText contentEdit, linkEdit;
    public Button sendButton;
    public ImageView backButton;
    public CheckBox logCheckBox;
    public boolean fromStorage;
    public String filePath;

    /**
     * Button click event listener
     */
    @Override
    public void onViewClick(int v) {
        switch (v) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.feedback_send_message:
                // Empty content stops the send before the network check.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    Toast.makeText(getApplication(), FunSDK.TS("content_is_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // check network state
                if (NetworkUtils.getNetworkType(FeedbackActivity.this) == 0) {
                    Toast.makeText(getApplication(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder feedbackBody = new StringBuilder();
                feedbackBody.append(contentEdit.getText().toString());
                if (!InputUtils.isEmpty(linkEdit.getText().toString())) {
                    // The link follows on a new line after a translated label, e.g. content "App
                    // crashes" and link "x" give "App crashes\n" + label + "x".
                    feedbackBody.append("\n" + FunSDK.TS("Link_Information"));
                    feedbackBody.append(linkEdit.getText().toString());
                }

                // Attach the storage head data or the app log when available
                if (fromStorage && filePath != null) {
                    // A missing storage file falls back to the standard subject with no
                    // attachment.
                    if (new File(filePath).exists()) {
                        sendFeedback(ReceiverUtils.getAppName(FeedbackActivity.this) + FunSDK.TS("StorageHeadData"), feedbackBody.toString(), filePath);
                    } else {
                        sendFeedback(ReceiverUtils.getAppName(FeedbackActivity.this) + FunSDK.TS("email_title"), feedbackBody.toString(), null);
                        Toast.makeText(FeedbackActivity.this, FunSDK.TS("logfile_not_exists"), Toast.LENGTH_SHORT).show();
                    }
                } else if (logCheckBox.isChecked()) {
                    if (new File(MyEyeApplication.getLogFilePath()).exists()) {
                        sendFeedback(ReceiverUtils.getAppName(FeedbackActivity.this) + FunSDK.TS("email_title"), feedbackBody.toString(), MyEyeApplication.getLogFilePath());
                    } else {
                        sendFeedback(ReceiverUtils.getAppName(FeedbackActivity.this) + FunSDK.TS("email_title"), feedbackBody.toString(), null);
                        Toast.makeText(FeedbackActivity.this, FunSDK.TS("logfile_not_exists"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    sendFeedback(ReceiverUtils.getAppName(FeedbackActivity.this) + FunSDK.TS("email_title"), feedbackBody.toString(), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the feedback on a background thread; the result is reported to the handler.
     */
    public void sendFeedback(String subject, String body, String attachment) {
        // The first call binds the dialog to this activity and the second sets its message, in
        // that order.
        LoadingDialog.show(this);
        LoadingDialog.show(FunSDK.TS("feedback_upload_log"));

        FeedbackInfo feedbackInfo = new FeedbackInfo();
        feedbackInfo.setSender("support@mail.example");
        feedbackInfo.setUsername("feedback_user");
        feedbackInfo.setRecipient("support@mail.example");
        feedbackInfo.setReplyTo("support@mail.example");
        feedbackInfo.setSubject(subject);
        feedbackInfo.setBody(body);
        feedbackInfo.setAttachment(attachment);
        // The handler is created on the calling thread, the UI thread when reached from
        // onViewClick, so any messages LogUploader sends it are handled there.
        new Thread(new LogUploader(feedbackInfo, new FeedbackResultHandler(this))).start();
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        contentEdit = (EditText) findViewById(R.id.feedback_information);
        linkEdit = (EditText) findViewById(R.id.feedback_link_information);
        sendButton = (Button) findViewById(R.id.feedback_send_message);
        logCheckBox = (CheckBox) findViewById(R.id.feedback_Checkbox);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        // Defaults to false; filePath may be null when the extra is absent.
        fromStorage = getIntent().getBooleanExtra("isStorageHeadData", false);
        filePath = getIntent().getStringExtra("filePath");
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {

        return 0;
    }

    /**
     * Shows the send result and closes the activity.
     */
    public static class FeedbackResultHandler extends Handler {

        /**
         * Kept until a message arrives, which finishes this activity.
         */
        public Activity activity;

        public FeedbackResultHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismiss();
            // what 0 means failure and 1 success; any other code shows no toast but still finishes
            // the activity.
            switch (msg.what) {
                case 0:
                    Toast.makeText(activity, FunSDK.TS("feedback_send_failed"), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(activity, FunSDK.TS("feedback_send_success"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            activity.finish();
        }
    }
}
