/*
 * Changes a user's password with FunSDK.SysPswChange from a username, old, new and confirm form.
 * initLayout sets the layout, looks up the form views and binds OK, Cancel, root-touch and
 * keyboard-size listeners, then registers the activity with MyEyeApplication. Tapping OK first
 * calls SysInitNet and then checks the input; only valid input shows a loading dialog and sends
 * the request. Its result arrives in OnFunSDKResult as message 5003, and Cancel or back set result
 * 0 and finish.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.player.base.BaseActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.InputMethodRelativeLayout;
import com.mobile.optimus.connect.R;

import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import app.player.core.utils.StringUtils2;

public class ModifypwdActivity extends BaseActivity {

	public InputMethodRelativeLayout rootLayout;
	public LinearLayout m_FormLayout;
	public Button mBtnOk;
	public Button mBtnCancel;
	public EditText mUserEt;
	public EditText mOldPswEt;
	public EditText mNewPswEt;
	public EditText mSurePswEt;

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// The dialog closes; on success a toast shows and the screen finishes.
		if (msg.what == 5003) {
			// Only message 5003 is handled; a negative arg1 is passed to ErrorHandler, and other
			// messages just return 0.
			if(msg.arg1 < 0)
			{
				LoadingDialog.dismiss();
				ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
				return 0;
			} else {
				LoadingDialog.dismiss();
				Toast.makeText(this, FunSDK.TS("Modify_pwd_success"), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		return 0;
	}
	
	@Override
	public void onViewClick(int id) {
		switch (id) {
		// SysInitNet runs with the server list and port 15010 on every OK tap, before validation,
		// so it runs even when the input is then rejected.
		case R.id.ok_btn:
			//修改
			FunSDK.SysInitNet("arsp.xmeye.net;arsp1.xmeye.net;arsp2.xmeye.net",
					15010);
			String userText = mUserEt.getText().toString();
			if (StringUtils2.isEmpty(userText)) {
				Toast.makeText(this,
						FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT).show();
			} else if (!StringUtils2.matches(userText,
					"([\u4e00-\u9fa5]|[a-zA-Z0-9_]){4,15}$")) {
				Toast.makeText(this,
						FunSDK.TS("Invalid_Username"), Toast.LENGTH_SHORT)
						.show();
			} else if (StringUtils2.isEmpty(mNewPswEt.getText().toString())
					|| StringUtils2.isEmpty(mOldPswEt.getText()
							.toString())) {
				// Either password being empty shows the same message; the confirm field is checked
				// only by the equality test below.
				Toast.makeText(getApplicationContext(),
						FunSDK.TS("Password_empty"), Toast.LENGTH_SHORT)
						.show();
			} else if (!mSurePswEt.getText().toString()
					.equals(mNewPswEt.getText().toString())) {
				Toast.makeText(getApplicationContext(),
						FunSDK.TS("Password_not_same"), Toast.LENGTH_SHORT)
						.show();
			}else{
				
				// If LoadingDialog has no activity, or its activity is finishing, it is first
				// bound to this one before the text is shown.
				if(LoadingDialog.getActivity()==null || LoadingDialog.getActivity().isFinishing())
				{
					LoadingDialog.show(this);
				}
				LoadingDialog.show(FunSDK.TS("Waiting2"));
				
				// Values are read again by view id; these are the same EditTexts held in mUserEt,
				// mOldPswEt and mNewPswEt.
				FunSDK.SysPswChange(getUserId(), this.getTextById(R.id.username),
						this.getTextById(R.id.oldpasswd), this.getTextById(R.id.newpasswd), 0);
			}

			break;
		case R.id.cancel_btn:
		case R.id.back_btn:
			// Result code 0 equals Activity.RESULT_CANCELED; the intent names LoginPageActivity
			// but carries no extras.
			setResult(0, new Intent(ModifypwdActivity.this,LoginPageActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	public final void initViews() {
		mBtnOk = (Button) findViewById(R.id.ok_btn);
		mBtnCancel  = (Button) findViewById(R.id.cancel_btn);
		
		rootLayout = (InputMethodRelativeLayout) findViewById(R.id.layoutRoot);
		m_FormLayout = (LinearLayout) findViewById(R.id.ll_modifypwd);
		
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		mUserEt = (EditText) findViewById(R.id.username);
		mOldPswEt = (EditText) findViewById(R.id.oldpasswd);
		mNewPswEt = (EditText) findViewById(R.id.newpasswd);
		mSurePswEt = (EditText) findViewById(R.id.surepwd);

		rootLayout.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(boolean shown, int w, int h) {
				// While the soft keyboard is shown the form is centered only vertically; when it
				// hides, the form returns to full centering.
				if (shown) {
					getFormLayout(ModifypwdActivity.this).setGravity(
							Gravity.CENTER_VERTICAL);
				} else {
					getFormLayout(ModifypwdActivity.this).setGravity(
							Gravity.CENTER);
				}
			}
		});
		// Touches on the root layout go to this activity's listener.
		rootLayout.setOnTouchListener(this);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.modifypwd);
		initViews();

		// The activity is registered with the MyEyeApplication instance after its views are ready.
		MyEyeApplication.getInstance().addActivity(this);
	}

	/**
	 * Static accessor that the keyboard listener uses to reach m_FormLayout.
	 */
	public static LinearLayout getFormLayout(ModifypwdActivity psw) {
		return psw.m_FormLayout;
	}
}
