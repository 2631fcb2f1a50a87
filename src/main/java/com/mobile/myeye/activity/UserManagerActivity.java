/*
 * Builds the account-management menu. initLayout adds a device-password row only outside account
 * login mode, then asks FunSDK for user info. The 5049 reply fills phone and email, adds a binding
 * row when no usable contact exists, and always adds a cancel-account row. Rows open their stored
 * activity class, except cancel-account, which asks for confirmation and calls
 * SysCancellationAccount. Its 5075 reply returns to login on success or opens
 * CancelAccountActivity with the contact, and a binding result removes the binding row.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;

import app.core.PasswordManager;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.player.util.PreferenceUtils;
import app.player.util.StringUtils;
import app.common.ReceiverUtils;
import app.ui.dialog.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//帐号管理
public class UserManagerActivity extends BaseActivity {

	/**
	 * Each row map keeps the display text under "MoreId", bound to R.id.text, and the target
	 * activity under "Class".
	 */
	public ArrayList<Map<String, Object>> menuItems = null;
	public ListView listView;
	public SimpleAdapter adapter;
	/**
	 * Filled from the 5049 reply; used for the binding check and sent on to CancelAccountActivity.
	 */
	public String phone = null ;// 手机号
	public String email = null ;// 邮箱地址

	@Override
	public void bindTitleBarListener() {
		findViewById(R.id.user_manager_back).setOnClickListener(this);
	}

	@Override
	public void onViewClick(int id) {
		// The back button is the only view registered here, so any click finishes.
		finish();
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_manager);
		menuItems = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(this, menuItems,
				R.layout.more_list_items, new String[] { "MoreId" },
				new int[] { R.id.text });

		//初始化listView
		listView = findViewById(R.id.user_manager_List);

		//如果不是账号登录模式，那么就要走修改开发者密码的流程	ModifyUserPwdActivity
		if (!isAccountLoginMode()) {
			addMenuItem(FunSDK.TS("Change_DEVPassword"), ModifyUserPwdActivity.class);
		}

		// The list may start with only the password row or be empty; the other rows arrive with
		// the 5049 reply.
		setupMenuList();
		//如果是账号模式登录
		if(isAccountLoginMode()){
			// Account mode sends an empty name and password; mode 1 sends the stored credentials.
			// Otherwise no request is made, so only the password row appears.
			FunSDK.SysGetUerInfo(getUserId(), "", "",0);
		}else if(DeviceManager.getInstance().getSettings().getMode() == 1){
			String userName = PreferenceUtils.getInstance(this).getString("user_username", "");
			String password = PasswordManager.getInstance(this).getUserPassword(this);
			FunSDK.SysGetUerInfo(getUserId(), userName, password,0);
		}
	}

	//点击列表,要做的操作
	public void setupMenuList() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 每项点击事件

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int po, long arg3) {
				Intent it = new Intent();
				HashMap<String, Object> item = (HashMap<String, Object>) menuItems.get(po);
				if( null == item){
					return;
				}
				Class<?> cl = (Class<?>) item.get("Class");
				if( null == cl) {
					return;
				}
				// Matches by simple name, so the cancel-account row opens a confirmation dialog
				// instead of its activity.
				if(cl.getSimpleName().equals("CancelAccountActivity")) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(UserManagerActivity.this);
					dialog.setTitle(FunSDK.TS("Warm_prompt"));
					dialog.setMessage(FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"));
					dialog.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FunSDK.SysCancellationAccount(getUserId(), "", 0);
						}
					});
					dialog.setNegativeButton(FunSDK.TS("Cancel"), new DialogInterface.OnClickListener() {//添加取消
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.setCancelable(true);
					dialog.create().show();
				}else{
					it.setClass(UserManagerActivity.this, cl);
					// The request code is position + 1, so row 0 gives 1. onActivityResult tests
					// for the binding row: 1 in account mode, else 2.
					UserManagerActivity.this.startActivityForResult(it,
							(po + 1));

				}

			}
		});
	}

	//是否为账号登录模式
	public final boolean isAccountLoginMode() {
		// Mode 1 never counts as account mode, even with the settings enabled.
		return DeviceManager.getInstance().getSettings().isEnabled() && DeviceManager.getInstance().getSettings().getMode() != 1;
	}

	public void addMenuItem(String str, Class<?> cls) {
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("MoreId", str);
		hashmap.put("Class", cls);
		menuItems.add(hashmap);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		// Replies with -214313 are ignored for every message type.
		if(msg.arg1 == -214313){
			return	0;
		}

		switch (msg.what) {
			case 5049://获取用户信息,包括手机号/邮箱
				// arg1小于0表示失败
				if(msg.arg1 < 0) {
					break;
				}
				try {
					JSONObject json = new JSONObject(msgContent.str);
					JSONObject data = json.getJSONObject("data");
					phone = data.optString("phone");
					email = data.optString("mail");
					//手机号为空的话,就去获取mobile_phone字段
					if (TextUtils.isEmpty(phone)) {
						phone = data.optString("mobile_phone");
					}
					if (TextUtils.isEmpty(email)) {
						email = data.optString("email");
					}
					// An email matching this pattern is treated as missing.
					if(email.matches("\\w+"+"@"+"mail.example")) {
						email = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// && binds tighter than ||: the row is added when both contacts are missing, or
				// when email is missing and the phone is not a valid number. Example: empty phone
				// and empty email add it; any non-empty email does not.
				if(StringUtils.isEmpty(phone) && StringUtils.isEmpty(email) || StringUtils.isEmpty(email) && !ReceiverUtils.isPhoneNumber(phone)) {
					addMenuItem(FunSDK.TS("binding_account"), BindngPhoneActivity.class);
				}
				addMenuItem(FunSDK.TS("Cancel_Account"), CancelAccountActivity.class);
				adapter.notifyDataSetChanged();
				break;
			case 5075://注销账号
				if(msg.arg1 >= 0) {
					Toast.makeText(UserManagerActivity.this, FunSDK.TS("Cancel_Account_Success"), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					FunSDK.MyUnInitNetSDK();
				}else if(msg.arg1 == -604302){
					Intent intent = new Intent();
					// "type" is true when the phone is usable; the phone is then sent under
					// "email", otherwise the email is.
					intent.putExtra("type", !TextUtils.isEmpty(phone)  && ReceiverUtils.isPhoneNumber(phone));
					intent.putExtra("email", (!TextUtils.isEmpty(phone)  && ReceiverUtils.isPhoneNumber(phone)) ? phone : email);
					intent.setClass(this, CancelAccountActivity.class);
					// The request code is the reply's seq, 0 as passed to SysCancellationAccount.
					startActivityForResult(intent, msgContent.seq);
				}else if(msg.arg1 < 0){
					ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
				}
				break;
		}

		return	0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the binding row (first in account mode, else second) removes it.
		if(requestCode == (isAccountLoginMode() ? 1 : 2) && resultCode == 1) {
			// Removes every row whose text equals the translated binding label.
			for (int i = 0; i < menuItems.size(); i++) {
				if (menuItems.get(i).get("MoreId").equals(FunSDK.TS("binding_account"))) {
					menuItems.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

}
