/*
 * Binds a phone number or email to the logged-in account using a verification code. The account
 * name comes from preferences and the password from PasswordManager. One input field accepts
 * either a phone number or an email, and the FunSDK call is chosen by which one it matches. A
 * successful code request starts a 120-second countdown on the captcha button, and CountDownView's
 * tick and finish callbacks go through the handler to update the button. A successful bind shows a
 * toast, sets result 1 and closes.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.widget.CountDownView;
import com.mobile.optimus.connect.R;

import app.core.PasswordManager;
import app.player.base.BaseActivity;
import app.player.listener.CountDownListener;
import app.player.util.NetworkUtils;
import app.player.util.PreferenceUtils;
import app.common.ReceiverUtils;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

/**
 * 绑定手机界面
 */
public class BindngPhoneActivity extends BaseActivity implements CountDownListener {

    /**
     * Holds the phone number or email; spaces are removed from its text before every use.
     */
    public EditText et_mobile;
    public EditText et_cptcha;
    public Button btn_ok;
    /**
     * The space-free target from the last click; the code requests use it, while the bind calls
     * reread the field.
     */
    public String mobile;
    public String username;
    public String password;
    public CountDownView countDownView;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_binding_phone);
        initViews();
        initData();
    }

    public final void initViews() {
        et_mobile = findViewById(R.id.binding_mobile);
        countDownView = findViewById(R.id.binding_get_captcha_btn);
        countDownView = findViewById(R.id.binding_get_captcha_btn);
        et_cptcha = findViewById(R.id.binding_captcha_input);
        btn_ok = findViewById(R.id.binding_ok_btn);

        findViewById(R.id.binding_title_back).setOnClickListener(this);

        btn_ok.setOnClickListener(this);
        countDownView.setOnClickListener(this);
        countDownView.setXMCountDownListener(this);

        // Both credentials are read once here and sent with every code and bind request; a missing
        // saved name becomes "".
        username = PreferenceUtils.getInstance(this).getString("user_username", "");
        password = PasswordManager.getInstance(this).getUserPassword(this);
    }

    public final void initData() {

    }

    /**
     * Created with the activity, so countdown messages are applied to the button on that thread's
     * looper. Case 2 shows the remaining seconds with the button disabled, 3 starts a 120-second
     * countdown, and 4 re-enables the button with its default text.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    countDownView.setEnabled(false);
                    countDownView.setText(msg.arg1 + FunSDK.TS("Second"));
                    break;
                case 3:
                    countDownView.setEnabled(false);
                    countDownView.startCountDown(120);
                    break;
                case 4:
                    countDownView.setEnabled(true);
                    countDownView.setText(FunSDK.TS("get_captcha"));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.binding_title_back:
                finish();
                break;
            case R.id.binding_get_captcha_btn: {
                // Network type 0 is treated as no network, and the request stops with a toast.
                if (0 == NetworkUtils.getNetworkType(this)) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Spaces are stripped before validation, so "555 0100" is checked as "5550100".
                mobile = getTextById(R.id.binding_mobile).replace(" ", "");
                if (!ReceiverUtils.isPhoneNumber(mobile) && !ReceiverUtils.isEmail(mobile)) {
                    Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingDialog.show(this);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                LoadingDialog.setCancelable(false);

                // Email wins when the text matches both checks; anything else that passed is
                // treated as a phone number.
                if (ReceiverUtils.isEmail(mobile)) {
                    sendEmailCode();
                } else {
                    sendPhoneCode();
                }
            }
            break;
            case R.id.binding_ok_btn: {
                if (0 == NetworkUtils.getNetworkType(this)) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                mobile = getTextById(R.id.binding_mobile).replace(" ", "");
                if (!ReceiverUtils.isPhoneNumber(mobile) && !ReceiverUtils.isEmail(mobile)) {
                    Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The captcha only has to be non-empty; its format is not checked here.
                if (ReceiverUtils.isEmpty(getTextById(R.id.binding_captcha_input))) {
                    Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingDialog.show(this);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                LoadingDialog.setCancelable(false);
                // Stops any running countdown before the bind request is sent.
                countDownView.stopCountDown();

                if (ReceiverUtils.isEmail(mobile)) {
                    bindEmail();
                } else {
                    bindPhone();
                }
            }

            break;
        }
    }

    /**
     * Sends the typed captcha with the email read fresh from the input field, spaces removed.
     */
    public final void bindEmail() {
        FunSDK.SysBindingEmail(getUserId(), username, password, et_mobile.getText().toString().replace(" ", ""), et_cptcha.getText().toString(), 0);
    }

    /**
     * 发送邮箱验证码
     */
    public final void sendEmailCode() {
        FunSDK.SysSendBindingEmailCode(getUserId(), mobile, username, password, 0);
    }

    /**
     * 发送手机验证码
     */
    public final void sendPhoneCode() {
        FunSDK.SysSendBindingPhoneCode(getUserId(), mobile, username, password, 0);
    }

    public final void bindPhone() {
        FunSDK.SysBindingPhone(getUserId(), username, password, et_mobile.getText().toString().replace(" ", ""), et_cptcha.getText().toString(), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        LoadingDialog.dismiss();
        // Any negative result, whatever its code, is reported through ErrorHandler and nothing
        // else runs.
        if (msg.arg1 < 0) {
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            // These two codes start the countdown through the handler rather than directly.
            case 5050:
            case 5054:
                handler.sendEmptyMessage(3);
                break;
            case 5051:
            case 5055:
                Toast.makeText(BindngPhoneActivity.this, FunSDK.TS("bindingSuccess"), Toast.LENGTH_SHORT).show();
                // Result code 1 tells the caller the binding succeeded.
                setResult(1);
                finish();
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown before the activity is torn down, so the button's timer does not
        // outlive the screen.
        countDownView.stopCountDown();
        super.onDestroy();
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onCountdownTick(int arg0) {
        // Message.obtain reuses a pooled message; arg1 carries the seconds left for case 2 of the
        // handler.
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = arg0;
        handler.sendMessage(message);
    }

    @Override
    public void onCountdownFinished() {
        handler.sendEmptyMessage(4);
    }

}
