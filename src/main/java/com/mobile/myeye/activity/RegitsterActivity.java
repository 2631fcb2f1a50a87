/*
 * Runs a three-page sign-up flow inside a ViewFlipper. Page 0 takes a phone number or email and
 * requests a verification code, page 1 takes that code, and page 2 takes a username and two
 * passwords and submits the registration. Requests are static FunSDK calls whose replies arrive
 * later in OnFunSDKResult. Replies are matched against the codeSeq and requestSeq counters so that
 * outdated replies are dropped. A Handler drives the resend countdown (message 5) and debounced
 * username availability checks (message 6). The skipCode, byEmail and account values set on
 * earlier pages decide which registration call is finally made.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;
import com.ui.controls.ButtonCheck;

import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import app.common.ReceiverUtils;
import app.player.base.BaseActivity;
import app.player.util.ConfigFlagHelper;
import app.player.util.NetworkUtils;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;

public class RegitsterActivity extends BaseActivity {
	/**
	 * Holds the last username sent for an availability check. Message 6 and the 5046 reply compare
	 * against it, so the same name is not checked twice and replies for an edited name are
	 * ignored.
	 */
	public String lastUsername = "";
	/**
	 * Bumped for each scheduled or sent username check and for each registration submit. A 5046
	 * reply is used only while its seq still equals this value, so any later edit or submit makes
	 * earlier replies stale.
	 */
	public int requestSeq = 0;
	public ViewFlipper viewFlipper;
	public EditText usernameEdit;
	public EditText passwordEdit;
	public EditText passwordEdit2;
	public EditText mobileEdit;
	public Button jumpCodeButton;
	public Button jumpCodeButton1;
	public Button timeoutButton;
	public ButtonCheck showPasswordCheck;
	public ButtonCheck showPasswordCheck2;
	public ButtonCheck userCheck;
	public CheckBox privacyCheckBox;
	/**
	 * True while a username check is outstanding. Message 6 then re-posts itself every 2 s instead
	 * of sending a second request, until the 5046 reply clears the flag.
	 */
	public boolean checkingUsername = false;
	public String username = "";
	public String account = "";
	public String sentAccount = "";
	public String password = "";
	public String regCode = "";
	/**
	 * Set when the user skips the code. showPage then redirects page 1 to page 0, and registration
	 * is sent without a code or account; requestRegCode clears it again.
	 */
	public boolean skipCode = false;
	/**
	 * Chosen in requestRegCode from the account's format; selects both the email code request and
	 * the email registration call.
	 */
	public boolean byEmail = false;
	/**
	 * Sequence number of the latest code request; only a 5010/5041 reply carrying this value is
	 * acted on.
	 */
	public int codeSeq = 1;
	public int pageIndex = 0;
	/**
	 * Seconds left before a resend is allowed; set to 120 after a successful send and lowered once
	 * per message 5.
	 */
	public int countdown = 0;
	public TextView errorText;
	public View[] pageViews;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5: // 计时代码框
				// Each tick lowers countdown and re-posts itself after 1 s. With countdown 120 the
				// label shows 119s down to 1s, and on the tick that reaches 0 the resend button is
				// re-enabled and the plain label restored.
				if(countdown>0)countdown--;
				if(countdown<=0){
					String codeString = getTextById(R.id.etRegCode).replace(" ", "");
					// The skip button only reappears if no code has been typed yet.
					if(codeString.length()==0)
						setViewVisibility(R.id.btn_jump_code1, View.VISIBLE);
					setViewEnabled(R.id.btnTimeout, true);
					timeoutButton.setText(FunSDK.TS("ReGetRegCode"));
				}else{
					timeoutButton.setText(FunSDK.TS("ReGetRegCode")+"("+countdown+FunSDK.TS("s")+")");
					handler.sendEmptyMessageDelayed(5, 1000);
				}
				break;
			case 6:
				if(checkingUsername){ //防止同时挂几个消息，处理环节出问题,所以未接收完回包之前这样等处理
					handler.sendEmptyMessageDelayed(6, 2000);
				}else{
					String user = usernameEdit.getText().toString();
					// Invalid names, or a name already checked, end here without a request.
					if (!ReceiverUtils.isValidUsername(user) || lastUsername.equals(user)) {
						break;
					}
					checkingUsername = true;
					requestSeq++;
					lastUsername = user;
					showError(null);
					userCheck.setVisibility(View.INVISIBLE);
					// Sends with the current requestSeq so the 5046 reply can be matched against
					// it.
					FunSDK.SysCheckUserRegiste(getUserId(), lastUsername, requestSeq);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_page);
		// initViews must run before bindListeners, because the listeners are attached to views it
		// looks up.
		this.initViews();
		this.bindListeners();

		// 初始化APP服务器地址
		FunSDK.SysInitNet("arsp.service.example;arsp1.service.example;arsp2.service.example", 15010);
	}

	/**
	 * 显示错误信息,当添加用户过程中出现相关的提示信息时，显示该信息
	 *
	 */
	public void showError(String whatString) {
		// A null argument clears the text, while an empty string shows the generic network error
		// text. This means an empty message from ErrorHandler still displays something.
		if (whatString == null) {
			errorText.setText("");
		} else if (whatString.equals("")) {
			errorText.setText(FunSDK.TS("Net_Error"));
		} else {
			errorText.setText(whatString);
		}
	}


	public void onBackPressed() {
		// Back steps one page back and leaves the activity only from page 0.
		if (pageIndex > 0) {
			showPage(pageIndex - 1);
		} else {
			finish();
		}
	}


	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public final void showPage(int index) {
		// Returning early on the same page avoids replaying the animation and hiding the current
		// page.
		if (pageIndex == index){
			return;
		}
		// With skipCode set, the code page is replaced by page 0, so going back from page 2 after
		// a skip lands on the account page.
		if (index == 1 && skipCode){
			index = 0;
		}
		showError(null);
		Animation enter = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		viewFlipper.setInAnimation(enter);
		viewFlipper.setOutAnimation(out);
		viewFlipper.setDisplayedChild(index);

		// pageIndex still names the old page here, so it must only be updated after both
		// visibility changes.
		pageViews[pageIndex].setVisibility(View.INVISIBLE);
		pageViews[index].setVisibility(View.VISIBLE);

		pageIndex = index;

	}

	public final void initViews() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		pageViews = new View[3];
		pageViews[0] = findViewById(R.id.reg_page_code);
		pageViews[1] = findViewById(R.id.reg_page_check_code);
		pageViews[2] = findViewById(R.id.reg_page_reg);

		passwordEdit = (EditText) findViewById(R.id.register_passwd);
		passwordEdit2 = (EditText) findViewById(R.id.register_passwd2);
		// Both password fields start masked; the show-password toggles change that later.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Resend stays disabled until a code has actually been sent.
		setViewEnabled(R.id.btnTimeout, false);
		timeoutButton = (Button) findViewById(R.id.btnTimeout);
		errorText = (TextView) findViewById(R.id.tvErrorInfo);

		setClickListeners(new int[] {
				R.id.btn_get_code,
				R.id.btn_next_step,
				R.id.btn_jump_code,
				R.id.btn_jump_code1,
				R.id.btnTimeout,
				R.id.register_ok_btn,
		});

		findViewById(R.id.register_mobile).requestFocus();
		showPasswordCheck = (ButtonCheck) findViewById(R.id.register_show_password_iv);
		showPasswordCheck2 = (ButtonCheck) findViewById(R.id.register_show_password_iv2);
		usernameEdit = (EditText) findViewById(R.id.et_reg_username);
		usernameEdit.setFilters(new InputFilter[] { StringUtils2
				.createInputFilter(32) });
		userCheck = (ButtonCheck) findViewById(R.id.btnUserCheck);

		findViewById(R.id.register_page_title).setOnClickListener(this);
		findViewById(R.id.txt_Privacy_Statement).setOnClickListener(this);
		privacyCheckBox = (CheckBox)findViewById(R.id.checkbox);

		// Without phone support, the account field asks for an email and both skip buttons get the
		// no-phone label; requestRegCode then accepts only an email.
		if (!ConfigFlagHelper.isPhoneSupported(this)) {
			mobileEdit = (EditText) findViewById(R.id.register_mobile);
			mobileEdit.setHint(FunSDK.TS("Please_enter_your_email_address"));
			jumpCodeButton = (Button) findViewById(R.id.btn_jump_code);
			jumpCodeButton.setText(FunSDK.TS("Jump_RegCode_No_Phone"));
			jumpCodeButton1 = (Button) findViewById(R.id.btn_jump_code1);
			jumpCodeButton1.setText(FunSDK.TS("Jump_RegCode_No_Phone"));
		}
	}

	public final void bindListeners() {
		// The two show-password toggles mirror each other: either one sets both fields' mode and
		// updates the other toggle only when its state differs.
		showPasswordCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck,
										  boolean ischeck) {
				boolean hide = !ischeck;
				setPasswordMode(R.id.register_passwd, hide);
				setPasswordMode(R.id.register_passwd2, hide);
				if (showPasswordCheck2.isChecked() != ischeck) {
					showPasswordCheck2.setChecked(ischeck);
				}
				return true;
			}
		});

		showPasswordCheck2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck buttonCheck,
										  boolean ischeck) {
				boolean hide = !ischeck;
				setPasswordMode(R.id.register_passwd2, hide);
				setPasswordMode(R.id.register_passwd, hide);
				if (showPasswordCheck.isChecked() != ischeck) {
					showPasswordCheck.setChecked(ischeck);
				}
				return true;
			}
		});

		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String user = s.toString();
				// Checks run only on page 2; the 2000 ms delay waits for typing to pause before a
				// request is sent.
				if(pageIndex == 2)
					onUsernameChanged(user, 2000);//避免打字太快马上发请求过去
			}
		});
	}

	@Override
	public void onViewClick(int id) {
		switch (id) {
		case R.id.btnTimeout: // 重新获取验证码
			requestRegCode();
			break;
		case R.id.btn_get_code:
			account = getTextById(R.id.register_mobile).replace(" ", "");//过滤空格
			if (ReceiverUtils.isPhoneNumber(account) || ReceiverUtils.isEmail(account)) {
				// If a code was already sent to this same account and the countdown is still
				// running, go straight to the code page without a new request.
				if (sentAccount.equals(account) && countdown > 0) {
					// 时间未到重新获取，直接跳到下一页
					showPage(1);
				} else {
					requestRegCode();
				}
			} else {
				showError(FunSDK.TS("moblie_error"));
			}
			break;
		case R.id.btn_next_step:
			regCode = getTextById(R.id.etRegCode).replace(" ", "");//过滤空格
			if (ReceiverUtils.isEmpty(regCode))
			{
				showError(FunSDK.TS("hint_captcha"));
				break;
			}
			showPage(2);
			break;
		case R.id.btn_jump_code:
		case R.id.btn_jump_code1: // 跳过验证码，直接跳到下一页
			// Skipping jumps to page 2 and also makes the final submit send an empty code and
			// account.
			skipCode = true;
			showPage(2);
			break;
		case R.id.register_page_title:
			onBackPressed();
			break;
		case R.id.register_ok_btn:
			if(checkRegisterInput()){
				// The code is re-read because the user may have gone back and changed it; unless
				// the code was skipped, it must be non-empty.
				regCode = getTextById(R.id.etRegCode).replace(" ", "");//过滤空格
				if ((!skipCode) && (ReceiverUtils.isEmpty(regCode))) {
					showError(FunSDK.TS("register_code_null"));
					return;
				}
				if (!privacyCheckBox.isChecked()) {
					Toast.makeText(this, FunSDK.TS("Please_agree_privacy_policy"), Toast.LENGTH_SHORT).show();
					return;
				}
				// Bumping requestSeq and removing message 6 discards any pending or in-flight
				// username check, so its reply cannot alter the UI during the submit.
				requestSeq++;
				handler.removeMessages(6);
				LoadingDialog.show(FunSDK.TS("Waiting2"));
				LoadingDialog.setCancelable(false);
				showError(null);
				// Three paths: a skip sends an empty code and account, email uses the email
				// registration with account and code, and otherwise the code and phone account go
				// to SysRegUserToXM.
				if (skipCode) {
					FunSDK.SysRegUserToXM(getUserId(), username, password, "", "", 0);
				} else if (byEmail) {
					FunSDK.SysRegisteByEmail(getUserId(), username, password, account, regCode, 0);
				} else {
					FunSDK.SysRegUserToXM(getUserId(), username, password, regCode, account, 0);
				}
			}
			break;
		case R.id.txt_Privacy_Statement:
			Intent intent = new Intent(this, PrivacyStatementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void requestRegCode(){
		showError(null);
		// A network type of 0 is reported as net_disabled and no request is sent.
		if(NetworkUtils.getNetworkType(this)==0){
			showError(FunSDK.TS("net_disabled"));
		}else{
			account = getTextById(R.id.register_mobile).replace(" ", "");
			boolean isEmpty = ReceiverUtils.isEmpty(account);
			// With phone support the account is tested as an email first, then as a phone number;
			// failing both stops here without a request.
			if (ConfigFlagHelper.isPhoneSupported(this)) {
				if (isEmpty || !ReceiverUtils.isEmail(account)) {
					if (isEmpty || !ReceiverUtils.isPhoneNumber(account)) {
						showError(FunSDK.TS("PhoneOrEmailError"));
						return;
					} else {
						byEmail = false;
					}
				} else {
					byEmail = true;
				}
			} else {
				if (isEmpty || !ReceiverUtils.isEmail(account)) {
					showError(FunSDK.TS("Invalid_Email"));
					return;
				} else {
					byEmail = true;
				}
			}
			// A fresh send clears skipCode, the typed code and the send info. codeSeq++ makes
			// replies to earlier sends stale, and a running countdown tick is cancelled. Both skip
			// buttons are hidden until the reply arrives.
			skipCode = false;
			setTextById(R.id.etRegCode, "");
			setTextById(R.id.tvSendInfo, "");
			codeSeq++;
			handler.removeMessages(5);
			setViewVisibility(R.id.btn_jump_code, View.INVISIBLE);
			setViewVisibility(R.id.btn_jump_code1, View.INVISIBLE);
			if (byEmail){
				FunSDK.SysSendEmailCode(getUserId(), account, codeSeq);
			} else {
				FunSDK.SysSendPhoneMsg(getUserId(), "", account, codeSeq);
			}

			LoadingDialog.show(FunSDK.TS("Waiting2"));
		}
	}

	public void onUsernameChanged(String user, int delay) {
		// A valid new name replaces any pending check with one delayed by the given ms. An empty
		// name hides the mark, and an invalid one shows an error. A valid name equal to
		// lastUsername shows the mark unchecked.
		if (ReceiverUtils.isValidUsername(user)
				&& !lastUsername.equals(user)) {
			// Bumping here makes a reply to a check already sent for older text stale.
			requestSeq++;
			handler.removeMessages(6);
			handler.sendEmptyMessageDelayed(6, delay);
		} else if (user.length() == 0) {
			userCheck.setVisibility(View.INVISIBLE);
		} else if(!ReceiverUtils.isValidUsername(user)){
			showError(FunSDK.TS("illegal_username"));
		} else {
			userCheck.setVisibility(View.VISIBLE);
			userCheck.setChecked(false);
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Every SDK result except a username check closes the loading dialog, since username checks
		// never open one.
		if (msg.what != 5046) {
			// Username checks are the only replies that skip this, since only they are sent
			// without the loading dialog.
			LoadingDialog.dismiss();
		}

		switch (msg.what) {
			// verification code sent
			case 5010:
			case 5041: {
				// Replies to superseded code requests are ignored entirely.
				if (codeSeq == msgContent.seq) {
					if (msg.arg1 < 0) {
						String info = ErrorHandler.getErrorMessage(msg.arg1);
						// The skip button appears for any failure except -214405 with a non-empty
						// message.
						if(info.equals("") || msg.arg1 != -214405)
							setViewVisibility(R.id.btn_jump_code, View.VISIBLE);
						showError(info);
					} else {
						setTextById(R.id.tvSendInfo, FunSDK.TS("RegCode_Send_To")+account);
						sentAccount = account;
						setViewEnabled(R.id.btnTimeout, false);
						// Starts the 120 s resend countdown and moves to the code page.
						countdown = 120;
						handler.sendEmptyMessageDelayed(5, 1000);
						showPage(1);
					}
				}
				break;
			}
			// registration result
			case 5011:
			case 5042:
			case 5048: {
				if (msg.arg1 < 0) {
					showError(ErrorHandler.getErrorMessage(msg.arg1));
				} else {
					// On success the username is saved, and both username and password are
					// returned to the caller with result code 1002.
					PreferenceUtils.getInstance(this).putString("user_username",
							username);
					LoadingDialog.show(FunSDK.TS("Register_Success"));
					Intent intent = new Intent();
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					setResult(1002, intent);
					finish();
				}
				break;
			}
			// username availability check
			case 5046: {
				// Cleared before the seq test so the message-6 retry loop stops even when this
				// reply is stale.
				checkingUsername = false;
				if (requestSeq != msgContent.seq) {
					break;
				}
				String text = usernameEdit.getText().toString();
				// Also drops the reply if the field was edited after the request was sent.
				if(!lastUsername.equals(text)){
					break;
				}
				// -213706 shows its error with an unchecked mark, and a non-negative result shows
				// a checked mark. Any other error leaves the mark hidden, as message 6 hid it
				// before sending.
				if(msg.arg1 == -213706){
					showError(ErrorHandler.getErrorMessage(msg.arg1));
					userCheck.setVisibility(View.VISIBLE);
					userCheck.setChecked(false);
				}
				else if(msg.arg1>=0){
					showError(null);
					userCheck.setVisibility(View.VISIBLE);
					userCheck.setChecked(true);
				}
			}
			default:
				break;
		}

		return 0;
	}

	public final boolean checkRegisterInput(){
		// Only the username has spaces stripped; passwords are compared and sent exactly as typed.
		String User = getTextById(R.id.et_reg_username).replace(" ", "");
		String pwd = getTextById(R.id.register_passwd);
		String pwd2 = getTextById(R.id.register_passwd2);

		// Stored even when validation fails below; the submit path only uses them after this
		// returns true.
		username = User;
		password = pwd;

		// The first failing check shows its message and falls through to the final return false.
		if (ReceiverUtils.isEmpty(username)) {
			showError(FunSDK.TS("UserNameEmpty"));
		} else if (!ReceiverUtils.isValidUsername(username)) {
			showError(FunSDK.TS("illegal_username"));
		} else if (ReceiverUtils.isEmpty(password)) {
			showError(FunSDK.TS("Password_empty"));
		} else if (!ReceiverUtils.isValidPassword(password)) {
			showError(FunSDK.TS("edit_pwd_error5"));
		} else if (!pwd2.equals(password)) {
			showError(FunSDK.TS("EE_ACCOUNT_PASSWORD_NOT_SAME"));
		} else {
			// Both branches accept a skip or a phone/email account and differ only in the error
			// text shown.
			if (!ConfigFlagHelper.isPhoneSupported(this)) {
				if (skipCode
						|| ReceiverUtils.isPhoneNumber(account)
						|| ReceiverUtils.isEmail(account)) {
					return true;
				}
				showError(FunSDK.TS("Invalid_Email"));
				return false;
			} else if (skipCode
					|| ReceiverUtils.isPhoneNumber(account)
					|| ReceiverUtils.isEmail(account)) {
				return true;
			} else {
				showError(FunSDK.TS("moblie_error"));
				return false;
			}
		}
		return  false;
	}
}
