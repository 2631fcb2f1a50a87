/*
 * Links a third-party login to an account by name and password; the login is type 4, 5 or 6 from
 * the "Login_type" extra, each shown with its own icon. The user either opens the account form and
 * types credentials, or registers through RegitsterActivity. A 1002 result from registration fills
 * the form and binds at once, and both routes call SysBindingAccount. The 8504 result closes the
 * screen with RESULT_OK on success; skipping also returns RESULT_OK, but with the intent's action
 * set to "Skip".
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import app.player.base.BaseActivity;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

public class BindXMAccountActivity extends BaseActivity {

    public TextView tv_skip;
    public ImageView ic_login_by;
    public XCRoundRectImageView bind_now;
    public TextView btn_register_now;
    public LinearLayout ll_register;
    public LinearLayout guide_account_binding;
    /**
     * Read from "Login_type"; -1 means the extra was missing.
     */
    public int loginType;
    public Intent intent;
    public String username, password;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.bind_wx);
        intent = getIntent();
        loginType = intent.getIntExtra("Login_type", -1);
        if (loginType == -1) {
            // finish() does not end this method, so initViews still runs with -1, which matches no
            // icon case.
            finish();
        }
        initViews(loginType);
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.btn_register_now:
                // Opens registration and at the same time switches this screen to the account
                // form, so the form is in place when registration returns.
                startActivityForResult(new Intent(BindXMAccountActivity.this, RegitsterActivity.class), 0);
                ll_register.setVisibility(View.VISIBLE);
                guide_account_binding.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:
                if (!checkAccountInput())
                    return;
                // checkAccountInput has already stored the field texts in username and password,
                // which this bind call sends.
                LoadingDialog.show(FunSDK.TS("Logining2"));
                LoadingDialog.setCancelable(false);
                FunSDK.SysBindingAccount(getUserId(), username, password, 0);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.bind_now:
                ll_register.setVisibility(View.VISIBLE);
                guide_account_binding.setVisibility(View.GONE);
                break;
            case R.id.tv_skip:
                // Returns the same intent that started this screen, so a caller can tell a skip
                // from a bind only by the "Skip" action.
                intent.setAction("Skip");
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every result dismisses the loading dialog first, including codes this screen does not
        // handle.
        LoadingDialog.dismiss();
        switch (msg.what) {
            case 8504:
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what,
                            msg.arg1, msgContent.str, false);
                    return 0;
                }
                // Success hands back the launching intent with no action set here.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        return 0;
    }

    public final void initViews(int type) {
        tv_skip = findViewById(R.id.tv_skip);
        ic_login_by = findViewById(R.id.ic_login_by);
        bind_now = findViewById(R.id.bind_now);
        btn_register_now = findViewById(R.id.btn_register_now);
        ll_register = findViewById(R.id.ll_register);
        guide_account_binding = findViewById(R.id.guide_account_binding);
        bind_now.setText(FunSDK.TS("Immediately_Bind"));

        ic_login_by.setOnClickListener(this);
        bind_now.setOnClickListener(this);
        btn_register_now.setOnClickListener(this);
        tv_skip.setOnClickListener(this);

        switch (type) {
            // Types other than 4, 5 and 6 keep the layout's default icon.
            case 4:  // 微信认证
                ic_login_by.setImageResource(R.drawable.ic_wx_bind);
                break;
            case 5:  // 谷歌认证
                ic_login_by.setImageResource(R.drawable.ic_google_bind);
                break;
            case 6:  // facebook认证
                ic_login_by.setImageResource(R.drawable.ic_facebook_bind);
                break;
        }
    }

    /**
     * Checks in order and reports only the first problem. As a side effect it stores the field
     * texts in username and password for the bind call.
     */
    public final boolean checkAccountInput() {
        username = getTextById(R.id.username);
        password = getTextById(R.id.passwd);
        boolean isOk = true;
        if (StringUtils2.isEmpty(username)) {
            Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
            isOk = false;
        } else if (!StringUtils2.matches(username,
                "([\u4e00-\u9fa5]|[a-zA-Z0-9_]){4,15}$")) {
            Toast.makeText(this, FunSDK.TS("Invalid_Username"), Toast.LENGTH_SHORT).show();
            isOk = false;
        } else if (StringUtils2.isEmpty(password)) {
            Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            // Only result code 1002 is handled. It is expected to carry "username" and "password"
            // extras, which are shown in the form and used to bind without a second tap.
            case 1002:
                username = data.getStringExtra("username");
                password = data.getStringExtra("password");
                setTextById(R.id.username, username);
                setTextById(R.id.passwd, password);
                LoadingDialog.show(FunSDK.TS("Logining2"));
                LoadingDialog.setCancelable(false);
                FunSDK.SysBindingAccount(getUserId(), username, password, 0);
                break;
        }
    }
}
