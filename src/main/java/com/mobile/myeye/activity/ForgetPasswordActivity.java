/*
 * Runs the forgot-password flow for an account given as an email address or a phone number, in
 * three steps. The captcha button sends a reset code and starts a 120-second countdown. The submit
 * button sends the code for checking and, once it passes, shows the new-password fields. The OK
 * button sends the new password. Each step picks the email or the phone request by the same
 * isEmail test. FunSDK answers arrive in OnFunSDKResult, which fills in the user name, and the
 * countdown callbacks reach the button through the shared handler.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.widget.CountDownView;
import com.mobile.optimus.connect.R;

import app.common.ReceiverUtils;
import app.player.base.BaseActivity;
import app.player.listener.CountDownListener;
import app.player.util.ConfigFlagHelper;
import app.player.util.NetworkUtils;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements CountDownListener {
    /**
     * email holds the account text read at the last captcha or submit click, and the OK step
     * reuses it without reading the field again; username is filled from server results and stored
     * when the reset succeeds.
     */
    public String email,username;
    public ImageView showPwdIcon, showConfirmPwdIcon;
    public TextView userNameText;
    /**
     * Both flags start false (masked) and flip on each eye-icon click, so they always match the
     * current transformation of their password field.
     */
    public boolean pwdVisible, confirmPwdVisible;
    public EditText emailInput;
    public CountDownView countDownView;
    /**
     * Countdown callbacks are turned into messages so that every change to countdownView runs on
     * the thread that created this handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The codes are 2 for a tick (arg1 holds the remaining seconds), 3 to start the
            // countdown and 4 to restore the captcha button; any other code is ignored.
            switch (msg.what) {
                case 2: {
                    countDownView.setEnabled(false);
                    countDownView.setText(msg.arg1 + FunSDK.TS("Second"));
                    break;
                }
                case 3: {
                    countDownView.setEnabled(false);
                    // The button stays disabled for the whole 120-second run, and onCountdownTick
                    // then posts code 2 with each remaining second.
                    countDownView.startCountDown(120);
                    break;
                }
                case 4: {
                    countDownView.setEnabled(true);
                    countDownView.setText(FunSDK.TS("get_captcha"));
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_user_pwd);
        countDownView = (CountDownView) findViewById(R.id.register_get_captcha_btn);
        // Registering this activity is what routes onCountdownTick and onCountdownFinished back
        // into the handler.
        countDownView.setXMCountDownListener(this);
        emailInput = (EditText) findViewById(R.id.email);
        emailInput.requestFocus();
        showPwdIcon = (ImageView) findViewById(R.id.img_show_pwd);
        showConfirmPwdIcon = (ImageView) findViewById(R.id.img_show_confirm_pwd);
        userNameText = (TextView) findViewById(R.id.user_name);
        // When phones are not supported, the hint asks for an email, although the checks below
        // still accept a phone number.
        if (!ConfigFlagHelper.isPhoneSupported(this)) {
            emailInput.setHint(FunSDK.TS("Please_enter_your_email_address"));
        }

        // Networking is set up with a server list and a port once, at layout time, before any
        // click can send a reset request.
        FunSDK.SysInitNet("arsp.vendor.example;arsp1.vendor.example;arsp2.vendor.example",15010);
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.img_show_confirm_pwd: {
                // The caret position is saved before the transformation switch and restored after
                // it, so the caret stays where the user left it.
                int pos = ((EditText) findViewById(R.id.surepwd)).getSelectionStart();
                if (confirmPwdVisible) {
                    confirmPwdVisible = false;
                    showConfirmPwdIcon.setImageResource(R.drawable.pwd_unchecked);
                    ((EditText) findViewById(R.id.surepwd)).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    confirmPwdVisible = true;
                    showConfirmPwdIcon.setImageResource(R.drawable.pwd_checked);
                    ((EditText) findViewById(R.id.surepwd)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                ((EditText) findViewById(R.id.surepwd)).setSelection(pos);
                break;
            }
            case R.id.img_show_pwd: {
                int pos = ((EditText) findViewById(R.id.passwd)).getSelectionStart();
                if (pwdVisible) {
                    pwdVisible = false;
                    showPwdIcon.setImageResource(R.drawable.pwd_unchecked);
                    ((EditText) findViewById(R.id.passwd)).setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pwdVisible = true;
                    showPwdIcon.setImageResource(R.drawable.pwd_checked);
                    ((EditText) findViewById(R.id.passwd)).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                ((EditText) findViewById(R.id.passwd)).setSelection(pos);
                break;
            }
            case R.id.back_btn:
                // The countdown is stopped before finish so that no further ticks are posted to a
                // closing screen.
                countDownView.stopCountDown();
                finish();
                break;
            case R.id.register_get_captcha_btn:
                // Network type 0 means no connection, so nothing is sent and the input is not even
                // read.
                if (NetworkUtils.getNetworkType(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }

                email = getTextById(R.id.email);
                // Both branches accept the same inputs, a phone number or an email, and differ
                // only in the error text; for example "abc" fails both tests and shows
                // Invalid_Email when phones are unsupported, or moblie_error otherwise.
                if (!ConfigFlagHelper.isPhoneSupported(this)) {
                    if (!ReceiverUtils.isPhoneNumber(email)) {
                        if (!ReceiverUtils.isEmail(email)) {
                            Toast.makeText(this, FunSDK.TS("Invalid_Email"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    if (!ReceiverUtils.isPhoneNumber(email)) {
                        if (!ReceiverUtils.isEmail(email)) {
                            Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // An input that passes isEmail uses the email request, and any other accepted
                // input, meaning a phone number, uses the XM request.
                if (ReceiverUtils.isEmail(email)) {
                    FunSDK.SysSendCodeForEmail(getUserId(), email, 0);
                } else {
                    FunSDK.SysForgetPwdXM(getUserId(), email, 0);
                }
                break;
            case R.id.forget_btn:
                // The countdown is stopped first, before any check, so the captcha button returns
                // to its idle state even if this submit is then rejected.
                countDownView.stopCountDown();
                email = getTextById(R.id.email);
                String forgetCode = getTextById(R.id.register_captcha_input);
                if (NetworkUtils.getNetworkType(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ConfigFlagHelper.isPhoneSupported(this)) {
                    if (!ReceiverUtils.isPhoneNumber(email)) {
                        if (!ReceiverUtils.isEmail(email)) {
                            Toast.makeText(this, FunSDK.TS("Invalid_Email"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    if (!ReceiverUtils.isPhoneNumber(email)) {
                        if (!ReceiverUtils.isEmail(email)) {
                            Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // The code is checked only after the account passes, so an invalid account is
                // reported before an empty code.
                if (ReceiverUtils.isEmpty(forgetCode)) {
                    Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The code is sent along with the same email-or-phone choice used when it was
                // requested.
                if (ReceiverUtils.isEmail(email)) {
                    FunSDK.SysCheckCodeForEmail(getUserId(), email, getTextById(R.id.register_captcha_input), 0);
                } else {
                    FunSDK.CheckResetCodeXM(getUserId(), email, getTextById(R.id.register_captcha_input), 0);
                }
                break;
            case R.id.ok_btn:
                // These fields sit in the user_info panel, which becomes visible only after a code
                // check succeeds, so email has already been set by the submit step.
                String pwsd = getTextById(R.id.passwd);
                String againPwsd = getTextById(R.id.surepwd);

                if (StringUtils2.isEmpty(pwsd)) {
                    Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A request is sent only when the confirmation is non-empty, equals the password
                // and passes isValidPassword; a valid length or content failure shows
                // edit_pwd_error5 instead.
                if (!StringUtils2.isEmpty(againPwsd)) {
                    if (againPwsd.equals(pwsd)) {
                        if (ReceiverUtils.isValidPassword(againPwsd)) {
                            if (ReceiverUtils.isEmail(email)) {
                                FunSDK.SysChangePwdByEmail(getUserId(), email, pwsd, 0);
                            } else {
                                FunSDK.ResetPwdXM(getUserId(), email, pwsd, 0);
                            }
                        }else {
                            Toast.makeText(this, FunSDK.TS("edit_pwd_error5"),Toast.LENGTH_SHORT).show();
                        }
                        // Returning here after either branch keeps the mismatch toast below from
                        // firing once the two entries match.
                        return;
                    }
                }

                // This is reached when the confirmation is empty or differs, for example "abc1"
                // against "abc2".
                Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed request, so no success branch runs and the error goes to
        // the shared handler with its code and text.
        if (msg.arg1 < 0) {
            // 请求失败
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }

        switch (msg.what) {
            // In these results the account name arrives as plain text; it is shown to the user and
            // then the countdown starts through message 3.
            case 5014:
            case 5043: {
                // 服务器返回用户名
                username = msgContent.str;
                userNameText.setText(FunSDK.TS("forget_username_is")+msgContent.str);

                handler.sendEmptyMessage(3);

                break;
            }
            case 5016:
            case 5045: {
                Toast.makeText(this, FunSDK.TS("Reset_S"), Toast.LENGTH_SHORT).show();
                // The name is saved under user_username, the same key GeneralSettingActivity reads
                // to find the current User record.
                PreferenceUtils.getInstance(this).putString("user_username", username);
                // Back to the login page that opened this screen, made anew with the stored name.
                startActivity(new Intent(this, LoginPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // This screen is closed so that the login page is left on top.
                finish();
                return 0;
            }
            case 5015:
            case 5044: {
                try {
                    // The name is read from a nested object such as {"data":{"data":"alice"}}; if
                    // either key is missing, or the text is not valid JSON, username keeps its
                    // earlier value, but the panel below is still shown.
                    JSONObject jsonObject = new JSONObject(msgContent.str);
                    if (jsonObject.has("data")) {
                        jsonObject = jsonObject.getJSONObject("data");
                        if (jsonObject.has("data")) {
                            username = jsonObject.getString("data");
                            userNameText.setText(FunSDK.TS("forget_username_is") + username);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Hiding the submit button and showing user_info moves the user on to the
                // new-password step.
                findViewById(R.id.forget_btn).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.user_info)).setVisibility(View.VISIBLE);
                return 0;
            }
            default:
                break;
        }
        return 0;
    }


    @Override
    public void onCountdownTick(int second) {
        // Message.obtain reuses a pooled message, and arg1 carries the second count that case 2
        // shows.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = second;
        handler.sendMessage(msg);
    }

    @Override
    public void onCountdownFinished() {
        // Case 4 re-enables the button and sets its text back to get_captcha.
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onIdle() {
    }
}
