/*
 * Changes the login password of the current device and offers a way into the safety question
 * setup. On open, it fills in the user name from the device record, registers pwdCmd as the
 * command to save, and sends GetSafetyAbility and SetLanguage commands. The GetSafetyAbility reply
 * shows the safety question button and stores a per-device code in preferences. saveConfig checks
 * the input and fills pwdCmd with MD5-hashed passwords. onSaveResult then updates the locally
 * stored password so later logins use it.
 */
package com.mobile.myeye.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SetLanguage;
import com.lib.entity.DevModifyPwdCmd;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONF_MODIFY_PSW;
import com.mobile.myeye.activity.SetSafetyQuestionActivity;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import app.data.DataConverter;

public class DevModifyPwd extends BaseConfigActivity {
	/**
	 * Registered through setCmdConfig in initLayout; saveConfig sets its user name and hashed old
	 * and new passwords.
	 */
	public DevModifyPwdCmd pwdCmd;
	SDK_CONF_MODIFY_PSW sdk=new SDK_CONF_MODIFY_PSW();
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {


		switch (msg.what) { // 收到返回处理
			case 5131: {
				// Replies are told apart by str. Only a non-negative arg1 whose data parses as
				// GetSafetyAbility changes the button or the preference.
				if("GetSafetyAbility".equals(msgContent.str)){
					if (msg.arg1 >= 0) {
						HandleConfigData<GetSafetyAbility> getSafetyAbility = new HandleConfigData<GetSafetyAbility>();
						String data = DataConverter.bytesToString(msgContent.pData);
						if(getSafetyAbility.getDataObj(data, GetSafetyAbility.class)){
							GetSafetyAbility parms = getSafetyAbility.getObj();
							// The stored code is 3 when VerifyQRCode is 1 or 2 (else 0), plus
							// Question when Question is 0 to 2. For example, VerifyQRCode 2 and
							// Question 1 store 4, and VerifyQRCode 0 and Question 2 store 2.
							// Combinations outside these ranges write nothing and keep the earlier
							// stored value. The button is only made visible here, never hidden.
							if(parms.getQuestion()>0||parms.getVerifyQRCode()>0){
								findViewById(R.id.btn_set_safety_question).setVisibility(View.VISIBLE);
								if(parms.getVerifyQRCode()==0){
									if(parms.getQuestion()==0){
										PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",0);
									}else if(parms.getQuestion()==1){
										PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",1);

									}else if(parms.getQuestion()==2){
										PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",2);


									}
								}else if(parms.getVerifyQRCode()==1||parms.getVerifyQRCode()==2){
									if(parms.getQuestion()==0){
										PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",3);
									}else if(parms.getQuestion()==1){
										PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",4);
									}else if(parms.getQuestion()==2){
										PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",5);
									}
								}
							}else {
								// Neither ability is present, so the code is reset to 0 and the
								// button keeps its layout visibility.
								PreferenceUtils.getInstance(getApplicationContext()).putInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",0);
							}
						}
					}
				}else if("SetLanguage".equals(msgContent.str)){
					// A successful SetLanguage reply needs no handling.
					if (msg.arg1 >= 0) {

					}
				}
				break;
			}
		}


		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activty_modify_pwd);
		findViewById(R.id.btn_set_safety_question).setOnClickListener(this);
		getIntent().getBooleanExtra("weakPwd", false);
		setTitleText(FunSDK.TS("Modify_pwd"));
		// The device record is looked up by currentDevId, and its stored login name is used.
		// Without a record, the field defaults to admin, which is also the only name onClick
		// treats as an administrator.
		SDBDeviceInfo sysDevInfoBean = DeviceManager.getInstance().findDeviceByMac(DeviceManager.getInstance().currentDevId);
		if(sysDevInfoBean != null){
			setTextById(R.id.etUser, DataConverter.bytesToString(sysDevInfoBean.st_4_loginName));
		}else {
			setTextById(R.id.etUser, "admin");
		}
		
		pwdCmd = new DevModifyPwdCmd("ModifyPassword");
		setCmdConfig(new ConfigHelper<DevModifyPwdCmd>("ModifyPassword",
				pwdCmd));
		// Asks the device which safety features it supports; the reply drives the button and
		// preference in OnFunSDKResult.
		FunSDK.DevCmdGeneral(getUserId(),
				DeviceManager.getInstance().currentDevId,
				1650, "GetSafetyAbility",
				0, 5000, null, -1, 0);

		// Sends the app's current language to the device as a SetLanguage command built by
		// HandleConfigData.getSendData.
		SetLanguage setLanguage = new SetLanguage();
		setLanguage.setLanguage(StringUtils2.getLanguage(this));
		FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId, 1650,
				"SetLanguage", 0, 5000,HandleConfigData.getSendData("SetLanguage","0x01",setLanguage).getBytes(), -1, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.btn_set_safety_question:


				// The admin user goes straight to SetSafetyQuestionActivity with request code 100.
				// Other users first see a warning, but pressing OK still opens the same screen,
				// and Cancel does nothing.
				if("admin".equals(getTextById(R.id.etUser))) {
					Intent intent = new Intent(this,SetSafetyQuestionActivity.class);
					startActivityForResult(intent,100);
				}else {
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(FunSDK.TS("Warm_prompt"));
					alertDialog.setMessage(FunSDK.TS("only_admin_support_set_question"));
					alertDialog.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(DevModifyPwd.this,SetSafetyQuestionActivity.class);
							startActivityForResult(intent,100);
						}
					}).setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDialog.setCancelable(true);
					alertDialog.create().show();
				}
				break;
		}

		// super.onClick runs after the switch for every view, including the safety question
		// button.
		super.onClick(v);
	}

	@Override
	public int saveConfig() {
		String userName = getTextById(R.id.etUser);
		// A non-zero return stops the save after showing a toast. The user name must be non-empty.
		if (userName.isEmpty()) {
			Toast.makeText(this, FunSDK.TS("UserNameEmpty"), Toast.LENGTH_SHORT)
					.show();
			return -1;
		}
		String pwd2 = getTextById(R.id.etPwd2);
		String pwd3 = getTextById(R.id.etPwd3);
		// Only the two new-password fields are compared. The old password in etPwd1 is not checked
		// locally, and two empty new fields pass.
		if (!pwd2.equals(pwd3)) {
			Toast.makeText(this, FunSDK.TS("Password_not_same"),
					Toast.LENGTH_SHORT).show();
			return -1;
		}
		pwdCmd.setUserName(getTextById(R.id.etUser));
		// Both the old and the new password go through DevMD5Encrypt, so pwdCmd only holds hashed
		// values.
		pwdCmd.setPassWord(FunSDK.DevMD5Encrypt(getTextById(R.id.etPwd1)));
		pwdCmd.setNewPassWord(FunSDK.DevMD5Encrypt(pwd3));
		return 0;
	}

	/**
	 * Ignores key and json, and stores the unhashed text of etPwd3 with the user name for the
	 * current device.
	 */
	@Override
	public void onSaveResult(String key,String json) {
		// The app logs in to the device with the new password from now on.
		FunSDK.DevSetLocalPwd(DeviceManager.getInstance().currentDevId, getTextById(R.id.etUser), getTextById(R.id.etPwd3));
	}
}
