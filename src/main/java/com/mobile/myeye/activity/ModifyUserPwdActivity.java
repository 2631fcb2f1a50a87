/*
 * Changes the account password through FunSDK. initLayout fills the username from the
 * user_username preference and wires the three show-password toggles and the OK button. OK runs
 * validateInput and, when every check passes, sends SysEditPwdXM and shows a loading dialog, which
 * OnFunSDKResult closes for every result. A negative arg1 goes to ErrorHandler. Message 5013
 * stores the new password with PasswordManager and closes the screen, while message 5039 sends the
 * same SysEditPwdXM request again with the current field values.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import app.player.base.BaseActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;
import com.ui.controls.ButtonCheck;

import app.core.PasswordManager;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import app.player.util.NetworkUtils;
import app.player.util.PreferenceUtils;
import core.camera.app.util.StringUtils3;
import app.common.ReceiverUtils;

public class ModifyUserPwdActivity extends BaseActivity {

    public ButtonCheck mBtnOldPwd;
    public ButtonCheck mBtnNewPwd;
    public ButtonCheck mBtnSurePwd;
    public Button mBtnOk;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.user_modify_back:
                finish();
                break;
            //密码不可见控制
            case R.id.modify_show_old_pwd_iv:
                // The checked state of the eye button is synced with whether the old-password
                // field currently shows its text. The new and confirm cases below do the same for
                // their own fields.
                if (this.isPasswordVisible(R.id.modify_old_pwd)) {
                    ((ButtonCheck) this.findViewById(R.id.modify_show_old_pwd_iv)).setChecked(true);
                } else {
                    ((ButtonCheck) this.findViewById(R.id.modify_show_old_pwd_iv)).setChecked(false);
                }
                break;
            case R.id.modify_show_new_pwd_iv:
                if (this.isPasswordVisible(R.id.modify_new_pwd)) {
                    ((ButtonCheck) this.findViewById(R.id.modify_show_new_pwd_iv)).setChecked(true);
                } else {
                    ((ButtonCheck) this.findViewById(R.id.modify_show_new_pwd_iv)).setChecked(false);
                }
                break;
            case R.id.modify_show_sure_pwd_iv:
                if (this.isPasswordVisible(R.id.modify_sure_pwd)) {
                    ((ButtonCheck) this.findViewById(R.id.modify_show_sure_pwd_iv)).setChecked(true);
                } else {
                    ((ButtonCheck) this.findViewById(R.id.modify_show_sure_pwd_iv)).setChecked(false);
                }
                break;
            case R.id.modify_ok_btn:
                this.submitChange();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The dialog is dismissed before any branch, so a failure or an unlisted success code also
        // ends the loading state.
        LoadingDialog.dismiss();
        if(msg.arg1 < 0)
        {
            // A negative arg1 is handled as an error. ErrorHandler receives the message id, that
            // code and the text from msgContent.str.
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        } else {
            switch(msg.what){
                // The new password is read from its field when this result arrives, and it is
                // saved before the toast and finish.
                case 5013:
                    //修改密码成功
                    PasswordManager.getInstance(this).saveAccountPassword(this, this.getTextById(R.id.modify_new_pwd));
                    Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_LONG)
                            .show();
                    finish();
                    break;
                // The change request is sent again with the fields as they are now; its result
                // comes back through this method.
                case 5039:
                    //修改用户密码
                    FunSDK.SysEditPwdXM(this.getUserId(), this.getTextById(R.id.modify_username), this.getTextById(R.id.modify_old_pwd), this.getTextById(R.id.modify_new_pwd), 0);
                    break;
            }
            return 0;
        }
    }

    @Override
    public void bindTitleBarListener() {
        this.findViewById(R.id.user_modify_back).setOnClickListener(this);
    }

    public void loadUsername() {
        // Prefills the username field; an empty stored value leaves the field as laid out.
        String username = PreferenceUtils.getInstance(this).getString("user_username", "");
        if (!StringUtils3.isEmpty(username)) {
            this.setTextById(R.id.modify_username, username);
        }

    }


    public void bindToggles() {
        mBtnOldPwd = (ButtonCheck) this.findViewById(R.id.modify_show_old_pwd_iv);
        // Each toggle flips the visibility of only its own field and returns true from the
        // listener.
        mBtnOldPwd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean checked) {
                ModifyUserPwdActivity.this.togglePasswordVisibility(R.id.modify_old_pwd);
                return true;
            }
        });
        mBtnNewPwd = (ButtonCheck) this.findViewById(R.id.modify_show_new_pwd_iv);
        mBtnNewPwd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean checked) {
                ModifyUserPwdActivity.this.togglePasswordVisibility(R.id.modify_new_pwd);
                return true;
            }
        });
        mBtnSurePwd = (ButtonCheck) this.findViewById(R.id.modify_show_sure_pwd_iv);
        mBtnSurePwd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean checked) {
                ModifyUserPwdActivity.this.togglePasswordVisibility(R.id.modify_sure_pwd);
                return true;
            }
        });
        mBtnOk = (Button) this.findViewById(R.id.modify_ok_btn);
        // OK is routed through onViewClick to submitChange.
        mBtnOk.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: username, old
     * password and new password must be non-empty; ReceiverUtils.isValidPassword must accept the
     * new password; confirm must equal new; and the network type must not be 0. Only the new
     * password goes through isValidPassword; the old one need only be non-empty. Returns true only
     * when all checks pass.
     */
    public final boolean validateInput() {
        if (StringUtils3.isEmpty(this.getTextById(R.id.modify_username))) {
            Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils3.isEmpty(this.getTextById(R.id.modify_old_pwd))) {
            Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils3.isEmpty(this.getTextById(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!ReceiverUtils.isValidPassword(this.getTextById(R.id.modify_new_pwd))) {
            Toast.makeText(this, FunSDK.TS("edit_pwd_error5"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils3.isEqual(this.getTextById(R.id.modify_new_pwd), this.getTextById(R.id.modify_sure_pwd))) {
            Toast.makeText(this, FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (NetworkUtils.getNetworkType(this) == 0) {
            Toast.makeText(this.getApplicationContext(), FunSDK.TS("EE_DVR_SDK_NET_ERROR"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public final void submitChange() {
        if (this.validateInput()) {
            //修改用户密码
            FunSDK.SysEditPwdXM(this.getUserId(), this.getTextById(R.id.modify_username), this.getTextById(R.id.modify_old_pwd), this.getTextById(R.id.modify_new_pwd), 0);
            // The dialog is shown after the request is sent; OnFunSDKResult dismisses it whatever
            // the result.
            LoadingDialog.show(FunSDK.TS("LOADING"));
        }

    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_user_password);
        loadUsername();
        bindToggles();
        // Setup is marked done only once the username and listeners are in place.
        this.isInitializing = false;
    }

}
