/*
 * Shows the wireless alarm peripherals paired with the current device and lets the user rename or
 * delete them or start adding one. Startup first reads the device's SystemFunction config and only
 * then requests the Consumer.AddedAlarmDev list, and only if the 433 alarm flag is set. Otherwise
 * the screen closes. Rename, delete and add go out as general commands built in the shared proCmd.
 * Each success reply triggers a fresh list request. Every SDK reply arrives in OnFunSDKResult,
 * which branches on msg.what and on the config name in msgContent.str.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;
import com.lib.entity.OPConsumerProCmd;
import com.lib.entity.RemoteDeviceInfo;
import com.mobile.myeye.view.MyListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import ui.adapter.DeviceListAdapter;
import app.player.base.BaseActivity;
import app.client.core.util.CommonUtils;
import app.player.util.StringUtils;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import app.data.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class WirelessModulesActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IFunSDKResult {

	public MyListView listView;
	public DeviceListAdapter adapter;
	/**
	 * Set from the add screen's result extra. A value of 1 makes the next list reply open the
	 * rename dialog for the last device in the list.
	 */
	public int pendingSelectPosition;
	public List<RemoteDeviceInfo> deviceList = new ArrayList<RemoteDeviceInfo>();
	/**
	 * True while a pull-to-refresh request is outstanding. The next SDK reply of any kind clears
	 * it and stops the refresh animation.
	 */
	public boolean loading = false;
	/**
	 * One command object shared by every send and by reply parsing, so the command name checked in
	 * a reply is whatever was sent last.
	 */
	public OPConsumerProCmd proCmd;
	/**
	 * Size of the last received device list, kept in step with deviceList in the list reply
	 * branch.
	 */
	public int deviceCount;
	public SystemFunctionBean systemFunction;

	/**
	 * 列表下拉(不可分页)加载
	 */
	public MyListView.OnRefreshListener onRefreshListener = new MyListView.OnRefreshListener() {
		// Time of the last accepted refresh, used to throttle pulls to one per 10 seconds.
		public long lastedRefreshTime = 0;
		@Override
		public void onRefresh() {
			long currentTime = System.currentTimeMillis();
			// For example, a refresh accepted at t=0 ms and a pull at t=4000 ms with nothing
			// loading is dropped and the spinner stopped. A pull at t=11000 ms goes through.
			if(currentTime - lastedRefreshTime <= 10 * 1000 && !loading){
				listView.stopRefresh();
				return;
			}
			// A pull while a request is still outstanding is ignored, and the spinner keeps
			// running until that reply arrives.
			if(loading){
				return;
			}
			lastedRefreshTime = currentTime;
			loading = true;
			
			// Rebinds the loading dialog to this activity when it has no activity or its activity
			// is finishing, before showing the waiting text.
			if(LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()){
				LoadingDialog.show(WirelessModulesActivity.this);
			}
			
			LoadingDialog.show(FunSDK.TS("Waiting2"));
			FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId,
					"Consumer.AddedAlarmDev", 4096, -1, 5000, 0);
		}

		@Override
		public void onLoadMore() {

		}

	};
	
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_wireless_modules);
		setTextById(R.id.tv_config_title, FunSDK.TS("Peripherals_Management"));
		initConfig();
		initViews();
	}
	
	/**
	 * Resets proCmd and systemFunction and requests the SystemFunction config under a loading
	 * dialog the user cannot cancel. The reply decides whether the device list is fetched at all.
	 */
	public final void initConfig(){
		proCmd = new OPConsumerProCmd();
		systemFunction = new SystemFunctionBean();
		LoadingDialog.show(this);
		LoadingDialog.setCancelable(false);
		LoadingDialog.show(FunSDK.TS("Waiting2"));
		FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId,
				"SystemFunction",1024, -1, 5000, 100);
		
	}

	public final void initViews(){
		listView = (MyListView) findViewById(R.id.wireless_list_view);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setXListViewListener(onRefreshListener);
		// The adapter starts with no data; the list reply fills it through setData.
		adapter = new DeviceListAdapter(this,null);
		listView.setAdapter(adapter);
	}

	@Override
	public void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.iv_dev_video_setting_back_btn:
			finish();
			break;
		case R.id.iv_dev_video_setting_add_btn:
			Intent intent = new Intent(WirelessModulesActivity.this,WirelessSpeciesActivity.class);
			intent.putExtra("mac","111111111");
			// The add screen returns RESULT_OK with an "Add_Remote_Device_Successful" extra after
			// a successful pairing.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {   
        	// Missing extra reads as 0, so no rename dialog is queued.
        	pendingSelectPosition = data.getIntExtra("Add_Remote_Device_Successful", 0);
        	// Reruns the full startup so the list is refetched, and replaces the list view's
        	// listener and adapter with new ones.
        	initConfig();
        	initViews();
        }  
    }
	
	public final void showModifyNameDialog(final int position){
		final EditText nameInput = new EditText(this);
		// List positions are one above deviceList indexes, so position 1 reads element 0.
		nameInput.setText(deviceList.get(position - 1).getDevName());
		nameInput.setSelectAllOnFocus(true);
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Shows the error hint once the name passes 20 bytes as measured by
				// CommonUtils.getByteLength, not 20 characters.
				if(CommonUtils.getByteLength(nameInput.getText().toString()) > 20){
					nameInput.setError(FunSDK.TS("device_input_too_long"));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		SweetAlertDialog dialog = new SweetAlertDialog(this, 7)
				.setTitleText(FunSDK.TS("modify_devname"))
				.setConfirmText(FunSDK.TS("OK"))
				.setCancelText(FunSDK.TS("Cancel"))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(final SweetAlertDialog dialog) {
						final String  name = nameInput.getText().toString();
						// An overlong name returns before dismiss, so the dialog stays open for
						// editing.
						if(CommonUtils.getByteLength(name) > 20){
							Toast.makeText(WirelessModulesActivity.this, FunSDK.TS("device_input_too_long_failure"), 1).show();
							return;
						}else{
								if(StringUtils.isEqual(name, "")){
									Toast.makeText(WirelessModulesActivity.this, FunSDK.TS("devname_is_empty") + name, 0).show();
								}else{
									Log.d("TTT", "TTT" + deviceList.get(position - 1).getDevName() + " " +  (deviceCount - 1));
									// Only sends when at least one device was listed. The
									// empty-name branch sends nothing but still falls through to
									// dismiss.
									if(deviceCount - 1 >= 0){
										sendCommand("ChangeDevName", deviceList.get(position - 1).getmDevId(), name, 5000);
									}
								}
								
						}	
						
						dialog.dismiss();
					}
				});
		dialog.show();
		// The input box is added after show(), with a height of 50 dp converted to pixels.
		dialog.addView(nameInput,CommonUtils.dpToPx(this,50.0F));
		
		
	}
	
	/**
	 * Fills proCmd with the command name and two arguments and sends it as command 2012 with the
	 * serialized message bytes. conut is passed as the timeout slot, 5000 from this screen. A
	 * loading dialog then waits for the reply.
	 */
	public void sendCommand(String command, String arg1, String arg2, int conut){
		proCmd.setCmdName(command);
		proCmd.setArg1(arg1);
		proCmd.setArg2(arg2);
		FunSDK.DevCmdGeneral(getUserId(), 
				DeviceManager.getInstance().currentDevId,
				2012,
				OPConsumerProCmd.CALSSNAME,
				0, conut,
				proCmd.getSendMsg().getBytes(),
				-1,
				0);
		if(LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()){
			LoadingDialog.show(this);
		}
		
		LoadingDialog.show(FunSDK.TS("Waiting2"));
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps whose position maps past the end of deviceList.
		if (position - 1 >= deviceList.size()) {
			return;
		}
		showModifyNameDialog(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new SweetAlertDialog(this, 0)
				.setTitleText(FunSDK.TS("Delete_selected2"))
				.setConfirmText(FunSDK.TS("OK"))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismiss();
						// Rechecked at confirm time because the list may have been replaced while
						// the dialog was open.
						if (position - 1 >= deviceList.size()) {
							return ;
						}
						sendCommand("DeleteDev", deviceList.get(position - 1).getmDevId(), "", 5000);
					}
				})
				.setCancelText(FunSDK.TS("Cancel"))
				.show();
		return true;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Replies arriving after finish() are dropped before any UI work.
		if (isFinishing()) {
			return 0;
		}
		
		LoadingDialog.dismiss();
		
		if (loading) {
			loading = false;
			listView.stopRefresh();
		}

		// Negative result codes are handed to ErrorHandler and end handling, except -11406, which
		// falls through to the branches below.
		if (msg.arg1 < 0 && msg.arg1 != -11406) {
			ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
			return 0;
		}

		switch (msg.what) {
		case 5131: {
			if(msgContent.pData != null){
				String json = "";
				json = DataConverter.bytesToString(msgContent.pData);
				// Parses the command reply into the same proCmd that sent it. Only a parsed reply
				// with ret >= 0 refreshes the list, and only StartAddDev adds a toast.
				if (proCmd.onParse(json)){
					if(proCmd.getRet() >=0){
						if (StringUtils.isEqual(proCmd.getCmdName(), "StopAddDev")) {
							
						} else if (StringUtils.isEqual(proCmd.getCmdName(), "DeleteDev")) {
							
						} else if (StringUtils.isEqual(proCmd.getCmdName(), "ChangeDevName")) {
							
						} else if (StringUtils.isEqual(proCmd.getCmdName(), "StartAddDev")) {
							Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
						}
						FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId,"Consumer.AddedAlarmDev", 4096, -1, 5000, 0);
					}
					 
				}
			}
			break;
		}
		case 5128: {
			if (StringUtils.isEqual("Consumer.AddedAlarmDev", msgContent.str)) {
				// Cleared first so a reply without payload leaves an empty list and deviceCount 0.
				deviceList.clear();
				if (msgContent.pData != null) {
					String json = DataConverter.bytesToString(msgContent.pData);
					// Replaces the list object rather than filling it, so references to the old
					// list are not updated.
					deviceList = CommonUtils.parseDeviceList(json);
				}
				
				deviceCount = deviceList.size();
				adapter.setData(deviceList);
				
				//新添加设备数据刷新
				if(pendingSelectPosition == 1){
					pendingSelectPosition = 0;
					showModifyNameDialog(deviceCount);	
				}	
				
			}else if(msgContent.str.equals("SystemFunction")){
				if (msgContent.pData != null && systemFunction != null) {
                    String strJson = DataConverter.bytesToString(msgContent.pData);
                    HandleConfigData handleConfigData = new HandleConfigData();
                    // A SystemFunction payload that fails to parse closes the screen.
                    if (!handleConfigData.getDataObj(strJson, SystemFunctionBean.class)) {
                        Toast.makeText(this, FunSDK.TS("Json_Parse_F"), Toast.LENGTH_SHORT).show();
                        finish();
                        return 0;
                    } else {
                        systemFunction = (SystemFunctionBean) handleConfigData.getObj();
                        // The device list is only requested when Consumer433Alarm is set;
                        // otherwise the screen closes with a not-supported toast.
                        if (systemFunction.AlarmFunction.Consumer433Alarm) {
        					LoadingDialog.show(this);
        					LoadingDialog.setCancelable(false);
        					LoadingDialog.show(FunSDK.TS("Waiting2"));
        					FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId,
        							"Consumer.AddedAlarmDev",4096, -1, 5000, 0);
        				}else{
        					Toast.makeText(this, FunSDK.TS("No_Support_Wireless"), Toast.LENGTH_SHORT).show();
        					finish();
        				}
                        
                    }
                } else {
                    // Also reached when the SystemFunction reply carries no payload.
                    Toast.makeText(this, FunSDK.TS("No_Support_Wireless"), Toast.LENGTH_SHORT).show();
                    finish();
                }
			}
			break;
		}

		}
		return 0;
	}
	
	
}
