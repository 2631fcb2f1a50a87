/*
 * Collects a four-character account-cancellation code in four single-character boxes and, after a
 * confirmation dialog, sends it with SysCancellationAccount. The hint line says whether the code
 * went to a mobile number or an email, based on the boolean "type" extra, and appends the address
 * from the "email" extra. Each box moves focus to the next once it holds one character, and the
 * last box hides the keyboard. The 5075 result reports an error or opens the login screen as a
 * fresh task, and in both cases shuts down the network SDK.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import app.player.base.BaseActivity;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.ErrorHandler;

/**
 * 账号注销验证码输入界面
 */
public class CancelAccountActivity extends BaseActivity {

    public TextView titleText;
    public TextView hintText;
    /**
     * The four boxes are read left to right as one code, each expected to hold one character.
     */
    public EditText code1Input;
    public EditText code2Input;
    public EditText code3Input;
    public EditText code4Input;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancel_account);

        initViews();
        populateTexts();
    }

    public final void populateTexts() {
        titleText.setText(FunSDK.TS("Cancel_Account"));
        XCRoundRectImageView confirmView = findViewById(R.id.img_confirm);
        confirmView.setText(FunSDK.TS("OK"));
        // true selects the mobile wording; false or a missing extra selects the email wording. The
        // "email" extra is appended in both cases.
        boolean type = getIntent().getBooleanExtra("type", false);
        String username = getIntent().getStringExtra("email");
        if (type) {
            // 验证类型为手机
            hintText.setText(FunSDK.TS("Code_Send_To_Mobile_No") + username);
        } else {
            // 验证类型为邮箱
            hintText.setText(FunSDK.TS("Code_Send_To_Email") + username);
        }
    }

    public final void initViews() {
        titleText = findViewById(R.id.title_content);
        hintText = findViewById(R.id.txt_hint);
        code1Input = findViewById(R.id.et_code_1);
        code2Input = findViewById(R.id.et_code_2);
        code3Input = findViewById(R.id.et_code_3);
        code4Input = findViewById(R.id.et_code_4);

        findViewById(R.id.img_confirm).setOnClickListener(this);

        code1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Focus moves only when the box's text becomes exactly one character; pasting two
                // characters or deleting back to empty leaves focus where it is.
                if (s.length() == 1) {
                    code2Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        code2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    code3Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        code3Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    code4Input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        code4Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    // After the last character the keyboard is closed and focus moves to the hint
                    // text, so the fourth box no longer holds the cursor.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != inputMethodManager) {
                        inputMethodManager.hideSoftInputFromWindow(code4Input.getWindowToken(), 0);
                    }
                    hintText.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.img_confirm:
                // Each box must be non-empty; the boxes are not checked for digits here.
                if (code1Input.getText().length() == 0 || code2Input.getText().length() == 0
                        || code3Input.getText().length() == 0 || code4Input.getText().length() == 0) {
                    Toast.makeText(CancelAccountActivity.this, FunSDK.TS("hint_captcha"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The first listener does nothing; only the second sends the cancellation request.
                DialogUtils.showConfirmDialog(this,
                        FunSDK.TS("Warm_prompt"), FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Joins the boxes in order, so "1", "2", "3", "4" become "1234".
                                StringBuffer verifyCodeBuf = new StringBuffer();
                                verifyCodeBuf.append(code1Input.getText().toString())
                                        .append(code2Input.getText().toString())
                                        .append(code3Input.getText().toString())
                                        .append(code4Input.getText().toString());
                                FunSDK.SysCancellationAccount(getUserId(), verifyCodeBuf.toString(), 0);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5075:  // 注销账号
                // A negative arg1 is shown through ErrorHandler and no navigation happens, though
                // the SDK is still shut down below.
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                } else {
                    Toast.makeText(CancelAccountActivity.this, FunSDK.TS("Cancel_Account_Success"), Toast.LENGTH_SHORT).show();
                    // 回到登录界面
                    Intent intent = new Intent(CancelAccountActivity.this, LoginPageActivity.class);
                    // CLEAR_TASK together with NEW_TASK drops every activity in the task and
                    // starts the login screen as its only one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // 注销账号后不论成功与否都需要退出
                FunSDK.MyUnInitNetSDK();
                break;
            default:
                break;
        }
        return 0;
    }
}
