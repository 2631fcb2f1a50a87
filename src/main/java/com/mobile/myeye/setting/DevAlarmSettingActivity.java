/*
 * Alarm settings screen for the device and channel that DeviceManager marks as current.
 * initComponent registers five CommonAlarmConfig holders, and requestConfigs asks the base class
 * to load them. Their JSON returns through onConfigParsed, which fills the matching switches or
 * drops a section that fails to parse. initLayout also sends capability queries, and their replies
 * in OnFunSDKResult chain into further requests: DigitalHumanAbility leads to HumanDetection, the
 * BrowserLanguage set leads to VoiceTipType, and the per-channel face list leads to FaceDetection.
 * saveConfig copies the switch states back into those objects, while togglePushNotification and
 * the push result cases keep phone push in step with PushService.
 */
package com.mobile.myeye.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lib.DevSDK;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.HumanDetectionBean;
import com.lib.bean.SystemFunctionBean;
import com.lib.entity.CommonAlarmConfig;
import com.lib.entity.FaceDetectionConfig;
import com.lib.entity.PushDeviceInfo;
import com.mobile.myeye.service.PushService;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;
import app.player.DeviceManager;
import app.core.PasswordManager;
import app.player.base.BaseActivity;
import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;
import app.player.util.ConfigFlagHelper;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevAlarmSettingActivity extends BaseConfigActivity implements  IFunSDKResult {
	
	/**
	 * Read once when the activity is constructed, so the current device and channel must be chosen
	 * before it starts. Every request on this screen uses this pair.
	 */
	public String devSn = DeviceManager.getInstance().currentDevId;
	public int devChannel = DeviceManager.getInstance().currentChannel;

	/**
	 * These are created in initComponent. onConfigParsed and saveConfig use them without null
	 * checks, so initComponent has to run before either method.
	 */
	public CommonAlarmConfig motionAlarmConfig,blindAlarmConfig,lossAlarmConfig, humanAlarmConfig;
	public CommonAlarmConfig sensorAlarmConfig;
	/**
	 * Each holder pairs a JSON name with its config. On a parse failure its holder is passed to
	 * removeConfig.
	 */
	public ConfigHelper<CommonAlarmConfig> motionAlarmHolder, blindAlarmHolder, lossAlarmHolder,humanAlarmHolder;
	public ConfigHelper<CommonAlarmConfig> sensorAlarmHolder ;
	/**
	 * This stays null unless the device reports human detection. saveConfig sends it only when it
	 * is non-null.
	 */
	public HumanDetectionBean humanDetectionConfig;
	/**
	 * This is set only after the channel's entry in the face-detect capability array equals 1.
	 */
	public FaceDetectionConfig faceDetectionConfig;
	/**
	 * Filled from the NetUse.DigitalHumanAbility reply and handed to IPCAlarmActivity. It is still
	 * null if that reply has not arrived.
	 */
	public DigitalHumanAbility digitalHumanAbility;
	/**
	 * This is non-null only once Ability.VoiceTipType has parsed. It gates the voice switch and
	 * the voice type in both the parse and save paths.
	 */
	public List<AbilityVoiceTip.VoiceTip> voiceTipList;
	/**
	 * The push entry for devSn. When it is null, the phone push toggle does nothing.
	 */
	public PushDeviceInfo pushDeviceInfo;
	
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_alarm_setting);
		
		setTitleText("Configure_Alarm");
		
		// initComponent must run after setContentView because it fills the motion grade spinner.
		// It must also run before requestConfigs so that the five holders are already registered.
		initComponent();

		//Defence Enable Switch
		registerView(R.id.wx_st_0_bEnable);
		registerView(R.id.loss_st_0_bEnable);
		registerView(R.id.motion_st_0_bEnable);
		registerView(R.id.motion_record_bEnable);
		registerView(R.id.motion_image_bEnable);
		registerView(R.id.motion_pushmsg_bEnable);
		registerView(R.id.blind_st_0_bEnable);
		registerView(R.id.blind_record_bEnable);
		registerView(R.id.blind_image_bEnable);
		registerView(R.id.blind_pushmsg_bEnable);
		registerView(R.id.wireless_module_st_0_bEnable);
		registerView(R.id.wireless_module_pushmsg_bEnable);
		registerView(R.id.wireless_module_image_bEnable);
		registerView(R.id.human_st_0_bEnable);
		registerView(R.id.human_record_bEnable);
		registerView(R.id.human_image_bEnable);
		registerView(R.id.human_pushmsg_bEnable);

		// This row only opens IPCAlarmActivity. It is not registered as a value view.
		findViewById(R.id.rl_ipc_alarm).setOnClickListener(this);
		registerView(R.id.iv_humanDection);//人形检测
		registerView(R.id.iv_ipc_alarm_voice_enable);//报警语音开关
		registerView(R.id.iv_face_detection_enable);//人脸检测

		// These views get extra listeners so that onClick can run its own branch before it calls
		// super.onClick.
		findViewById(R.id.iv_ipc_alarm_voice_enable).setOnClickListener(this);
		findViewById(R.id.wx_st_0_bEnable).setOnClickListener(this);
		findViewById(R.id.iv_wechat_tip).setOnClickListener(this);
		findViewById(R.id.iv_no_longer_hint).setOnClickListener(this);
		findViewById(R.id.iv_i_known).setOnClickListener(this);

		registerView(R.id.phone_push_enable);
		findViewById(R.id.phone_push_enable).setOnClickListener(this);

		pushDeviceInfo = DeviceManager.getInstance().findPushDevice(devSn);
		
		if (pushDeviceInfo != null){
			// The stored push flag for this device sets the phone push switch.
			setViewValue(R.id.phone_push_enable, pushDeviceInfo.getPush(this, false));
		}

		if(DeviceManager.getInstance().getSettings().isEnabled()){
			findViewById(R.id.rl_dev_alarm_video_phone_push).setVisibility(View.VISIBLE);
		}else{	
			findViewById(R.id.rl_dev_alarm_video_phone_push).setVisibility(View.GONE);
		}

		// In mode 4 the WeChat row is shown and its state is checked at once. In other modes the
		// user info is fetched first, and the wxbind flag in that reply decides whether the row
		// appears.
		if(ConfigFlagHelper.isWeixinEnabled(this)){
			if(DeviceManager.getInstance().getSettings().getMode()==4){
				// WeChat Switch
				findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(View.VISIBLE);
				FunSDK.SysWXAlarmStateCheck(getUserId(), devSn, 0);
			}else{
				PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(this);
				FunSDK.SysGetUerInfo(getUserId(), preferenceUtils.getString("user_username", ""), PasswordManager.getInstance(this).getUserPassword(this),0);
			}
		}else{
			findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(View.GONE);
		}
		// The replies to both queries arrive in OnFunSDKResult and are told apart by
		// msgContent.str.
		FunSDK.DevCmdGeneral(getUserId(), devSn,  1360, "SystemFunction", 4096, 5000, null, 0, 0);
		FunSDK.DevCmdGeneral(getUserId(), devSn,  1362, "ChannelSystemFunction@SupportFaceDetectV2", 4096, 5000, null, devChannel, 0);

		// Sent last, after the holders exist, because the parse callbacks depend on them.
		requestConfigs();
	}
	
	@Override
	public int saveConfig() {
		// WeChat Switch
		if (getViewValue(R.id.wx_st_0_bEnable) == 0 ){
			FunSDK.SysCloseWXAlarmListen(getUserId(), devSn, 0);
		}else {
			FunSDK.SysOpenWXAlarmListen(getUserId(), devSn, 0);
		}
		
		if (humanDetectionConfig != null){
		    humanDetectionConfig.setEnable(getViewValue(R.id.iv_humanDection) == 1);
			// Wraps the bean under the channel-qualified name that getFullName builds, then sends
			// it for devChannel.
			String jsonStringStr = HandleConfigData.getSendData(HandleConfigData.getFullName("Detect.HumanDetection", devChannel), "0x08", humanDetectionConfig);
			FunSDK.DevSetConfigByJson(getUserId(), devSn, "Detect.HumanDetection",jsonStringStr, devChannel, 5000, 0);
		}

		if(faceDetectionConfig != null){
			faceDetectionConfig.setEnable(getViewValue(R.id.iv_face_detection_enable) == 1);
			FunSDK.DevSetConfigByJson(getUserId(), devSn, "Detect.FaceDetection",faceDetectionConfig.getSendMsg(), devChannel, 5000, 0);
		}

		// The sensor config is updated even when its section was removed after a failed parse.
		sensorAlarmConfig.setEnable(getViewValue(R.id.wireless_module_st_0_bEnable) != 0);
		sensorAlarmConfig.setMessage(getViewValue(R.id.wireless_module_pushmsg_bEnable) != 0);
		sensorAlarmConfig.setSnap(getViewValue(R.id.wireless_module_image_bEnable) != 0);
		// The devChannel entry of this mask follows the wireless image switch just set.
		sensorAlarmConfig.setSnapShotMask(DevSDK.SetSelectHex(sensorAlarmConfig.getSnapShotMask(), devChannel, sensorAlarmConfig.isSnap()));
		
		lossAlarmConfig.setEnable(getViewValue(R.id.loss_st_0_bEnable) != 0);
		
		motionAlarmConfig.setEnable(getViewValue(R.id.motion_st_0_bEnable)!=0);
		motionAlarmConfig.setRecord(getViewValue(R.id.motion_record_bEnable)!=0);
		motionAlarmConfig.setMessage(getViewValue(R.id.motion_pushmsg_bEnable)!=0);
		// The spinner values come from initComponent as 6, 3 and 1. A value of 1 gives level 1, 3
		// gives 3, and anything else, including 6, gives level 6.
		if(getViewValue(R.id.motion_alarm_grade) == 1){
			motionAlarmConfig.setLevel(1);
		}else if(getViewValue(R.id.motion_alarm_grade) == 3){
			motionAlarmConfig.setLevel(3);
		}else{
			motionAlarmConfig.setLevel(6);
		}
		// The mask entry for devChannel follows the record switch that was just set. The same
		// pattern repeats for the snapshot masks below.
		motionAlarmConfig.setRecordMask(DevSDK.SetSelectHex(motionAlarmConfig.getRecordMask(), devChannel, motionAlarmConfig.isRecord()));
		
		motionAlarmConfig.setSnap(getViewValue(R.id.motion_image_bEnable)!=0);
		motionAlarmConfig.setSnapShotMask(DevSDK.SetSelectHex(motionAlarmConfig.getSnapShotMask(), devChannel, motionAlarmConfig.isSnap()));
		// Without a loaded voice tip list, the voice fields keep whatever values the device
		// returned.
		if (voiceTipList != null){
			//Linkage Alarm Voice prompt
			motionAlarmConfig.setVoiceEnable(getViewValue(R.id.iv_ipc_alarm_voice_enable) != 0);
			motionAlarmConfig.setVoiceType(getViewValue(R.id.sp_ipc_alarm_voice_type));
		}

		blindAlarmConfig.setEnable(getViewValue(R.id.blind_st_0_bEnable)!=0);
		blindAlarmConfig.setRecord(getViewValue(R.id.blind_record_bEnable)!=0);
		blindAlarmConfig.setMessage(getViewValue(R.id.blind_pushmsg_bEnable)!=0);
		blindAlarmConfig.setRecordMask(DevSDK.SetSelectHex(blindAlarmConfig.getRecordMask(), devChannel, blindAlarmConfig.isRecord()));
		blindAlarmConfig.setSnap(getViewValue(R.id.blind_image_bEnable)!=0);
		blindAlarmConfig.setSnapShotMask(DevSDK.SetSelectHex(blindAlarmConfig.getSnapShotMask(), devChannel, blindAlarmConfig.isSnap()));
		
		// The human section also keeps its push message flag, and it sets that flag after the
		// masks.
		humanAlarmConfig.setEnable(getViewValue(R.id.human_st_0_bEnable)!=0);
		humanAlarmConfig.setRecord(getViewValue(R.id.human_record_bEnable)!=0);
		humanAlarmConfig.setRecordMask(DevSDK.SetSelectHex(humanAlarmConfig.getRecordMask(), devChannel, humanAlarmConfig.isRecord()));
		humanAlarmConfig.setSnap(getViewValue(R.id.human_image_bEnable)!=0);
		humanAlarmConfig.setSnapShotMask(DevSDK.SetSelectHex(humanAlarmConfig.getSnapShotMask(), devChannel, humanAlarmConfig.isSnap()));
		humanAlarmConfig.setMessage(getViewValue(R.id.human_pushmsg_bEnable)!=0);
		
		// The result is always 0, whatever the individual setters did.
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_i_known:
			case R.id.iv_no_longer_hint:
			case R.id.iv_wechat_tip:
				// Only "no longer hint" saves the flag, which stops the tip appearing on later
				// WeChat switch taps. All three buttons hide the tip.
				if(v.getId() == R.id.iv_no_longer_hint){
					PreferenceUtils.getInstance(this).putBoolean("no_need_show_wechat_tip",true);
				}
				findViewById(R.id.rl_wechat_tip).setVisibility(View.GONE);
				break;
			case R.id.iv_ipc_alarm_voice_enable:
				// A reading of 0 here means the switch is being turned on, so the voice type rows
				// appear.
				if(getViewValue(R.id.iv_ipc_alarm_voice_enable)==0){
					findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
					findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(View.GONE);
					findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(View.GONE);
				}
				break;
			case R.id.phone_push_enable:
				togglePushNotification();
				break;
			case R.id.rl_ipc_alarm://报警联动
				Intent intent = new Intent(this, IPCAlarmActivity.class);
				intent.putExtra("data", digitalHumanAbility);
				intent.putExtra("devSn", devSn);
				intent.putExtra("devChn", devChannel);
				startActivity(intent);
				// Returns instead of breaking, so super.onClick is skipped for this navigation
				// row.
				return;
			case R.id.wx_st_0_bEnable:
				PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(this);
				// The tip, the clipboard copy and the toast happen only while the tip has not been
				// suppressed and the switch reads 0.
				if(!preferenceUtils.getBoolean("no_need_show_wechat_tip",false)){
					if(getViewValue(R.id.wx_st_0_bEnable)==0){
						findViewById(R.id.rl_wechat_tip).setVisibility(View.VISIBLE);
						ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText("示例公众号");
						Toast.makeText(this,FunSDK.TS("WeChat_Alarm_Follow_public_Tip"),Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
		super.onClick(v);
	}
	
	/**
	 * Flips the stored push flag first and then asks the server to match it. The flag is not
	 * rolled back here when the request later fails. Devices whose sn passes isSerialNumber go
	 * through MpsClient link or unlink. All others get a one-byte alarm attribute through
	 * DevSetAttrAlarm.
	 */
	public final void togglePushNotification() {
		if (pushDeviceInfo == null) return;
		
		if (StringUtils2.isSerialNumber(pushDeviceInfo.getSn())){
			if (pushDeviceInfo.getPush(this, false)){
				pushDeviceInfo.setPush(this, false);
				// The PushService handle is used when it is non-negative; otherwise this
				// activity's user handle is used.
				// seq is the device's place in the push list, which PushService resolves the reply by.
				MpsClient.UnlinkDev(PushService.getSdkHandle() >= 0 ? PushService.getSdkHandle() : getUserId(), pushDeviceInfo.getSn(),
						DeviceManager.getInstance().getPushDevices().indexOf(pushDeviceInfo));
			}else{
				pushDeviceInfo.setPush(this, true);
				// The login data comes from fixed byte fields in the push info, converted to
				// strings. seq is the device's index in the push list, as in UnlinkDev.
				MpsClient.LinkDev(PushService.getSdkHandle() >= 0 ? PushService.getSdkHandle() : getUserId(), DataConverter.bytesToString(pushDeviceInfo.getInfo().st_0_Devmac),
						DataConverter.bytesToString(pushDeviceInfo.getInfo().st_4_loginName),
						DataConverter.bytesToString(pushDeviceInfo.getInfo().st_5_loginPsw),
						DeviceManager.getInstance().getPushDevices().indexOf(pushDeviceInfo));
			}
		}else{
			// One byte carries the new state: 1 after enabling and 0 after disabling.
			byte[] bateryAlarmSetting = new byte[1];
			if (pushDeviceInfo.getPush(this, false)){
				pushDeviceInfo.setPush(this, false);
				bateryAlarmSetting[0] = 0;
			}else{
				pushDeviceInfo.setPush(this, true);
				bateryAlarmSetting[0] = 1;
			}
			FunSDK.DevSetAttrAlarm(PushService.getSdkHandle() >= 0 ? PushService.getSdkHandle() : getUserId(),
					DataConverter.bytesToString(pushDeviceInfo.getInfo().st_0_Devmac),
					2, bateryAlarmSetting, 1, 1, 10000, 0);
		}
	}
	
	/**
	 * Counts configs that failed to parse, not ones that loaded. initComponent resets it to 0.
	 */
	public int loadedConfigCount;
	
	@Override
	public void onConfigParsed(String jsonContent, String jsonName) {	
		switch (jsonName){
			case "Detect.MotionDetect":
				if (motionAlarmConfig.onParse(jsonContent) == 100) {
					setViewValue(R.id.motion_st_0_bEnable, motionAlarmConfig.getEnable());
					int alarmLevel = -1;
					// Device levels are grouped into the three spinner values. For example, 1 or 2
					// gives 1, 4 gives 3 and 5 gives 6. A level outside 1 to 6 leaves -1, and that
					// -1 is written back and shown. After a save, a device level of 4 comes back
					// as 3.
					switch (motionAlarmConfig.getLevel()){
						case 1:
						case 2:
							alarmLevel = 1;
							break;
						case 3:
						case 4:
							alarmLevel = 3;
							break;
						case 5:
						case 6:
							alarmLevel = 6;
							break;
					}
					motionAlarmConfig.setLevel(alarmLevel);
					setViewValue(R.id.motion_st_0_bEnable, motionAlarmConfig.getEnable());
					setViewValue(R.id.motion_record_bEnable, motionAlarmConfig.isRecord());
					setViewValue(R.id.motion_image_bEnable, motionAlarmConfig.isSnap());
					setViewValue(R.id.motion_pushmsg_bEnable, motionAlarmConfig.getMessage());
					setViewValue(R.id.motion_alarm_grade,motionAlarmConfig.getLevel());

					// Voice values are applied here only when the voice list arrived first.
					// Otherwise the VoiceTipType handler applies them, so either arrival order
					// fills the fields.
					if (voiceTipList != null){
						setViewValue(R.id.iv_ipc_alarm_voice_enable, motionAlarmConfig.isVoiceEnable());
						findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(motionAlarmConfig.isVoiceEnable() ? View.VISIBLE : View.GONE);
						findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(motionAlarmConfig.isVoiceEnable() ? View.VISIBLE : View.GONE);
						setViewValue(R.id.sp_ipc_alarm_voice_type, motionAlarmConfig.getVoiceType());
					}
				} else {
					loadedConfigCount++;
					removeConfig(motionAlarmHolder);
					// A motion parse failure hides ll_dev_alarm_main.
					findViewById(R.id.ll_dev_alarm_main).setVisibility(View.GONE);
				}
				break;
			case "Detect.BlindDetect":
				if (blindAlarmConfig.onParse(jsonContent) == 100) {
					setViewValue(R.id.blind_st_0_bEnable, blindAlarmConfig.getEnable());
					setViewValue(R.id.blind_record_bEnable, blindAlarmConfig.isRecord());
					setViewValue(R.id.blind_image_bEnable, blindAlarmConfig.isSnap());
					setViewValue(R.id.blind_pushmsg_bEnable, blindAlarmConfig.getMessage());
				} else {
					loadedConfigCount++;
					removeConfig(blindAlarmHolder);
					findViewById(R.id.ll_blind_record_layout).setVisibility(View.GONE);
				}				
				break;
			case "Detect.LossDetect":
				if (lossAlarmConfig.onParse(jsonContent) == 100) {
					setViewValue(R.id.loss_st_0_bEnable, lossAlarmConfig.getEnable());
				} else {
					loadedConfigCount++;
					removeConfig(lossAlarmHolder);
					findViewById(R.id.ll_dev_alarm_video_loss_alarm).setVisibility(View.GONE);
				}				
				break;
			case "Detect.HumanDetectionDVR":
				if (humanAlarmConfig.onParse(jsonContent) == 100) {
					// The human DVR section is made visible only when its config parses.
					findViewById(R.id.ll_dev_alarm_main_human).setVisibility(View.VISIBLE);
					setViewValue(R.id.human_st_0_bEnable, humanAlarmConfig.getEnable());
					setViewValue(R.id.human_record_bEnable, humanAlarmConfig.isRecord());
					setViewValue(R.id.human_image_bEnable, humanAlarmConfig.isSnap());
					setViewValue(R.id.human_pushmsg_bEnable, humanAlarmConfig.getMessage());
				} else {
					loadedConfigCount++;
					removeConfig(humanAlarmHolder);
					findViewById(R.id.ll_dev_alarm_main_human).setVisibility(View.GONE);
				}				
				break;
			case "Consumer.ConsSensorAlarm":
				if (sensorAlarmConfig.onParse(jsonContent) == 100) {
					// With fisheye enabled the wireless section is not made visible here, but its
					// switch values are still set.
					if (!DeviceManager.instance.isFishEyeEnabled(this)) {
						findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.VISIBLE);
					}
					setViewValue(R.id.wireless_module_st_0_bEnable, sensorAlarmConfig.getEnable());
					setViewValue(R.id.wireless_module_image_bEnable, sensorAlarmConfig.isSnap());
					setViewValue(R.id.wireless_module_pushmsg_bEnable, sensorAlarmConfig.getMessage());
				} else {
					loadedConfigCount++;
					removeConfig(sensorAlarmHolder);
					findViewById(R.id.ll_wireless_module_alarm_layout).setVisibility(View.GONE);
				}				
				break;
		}
		
		// Every config that fails to parse adds one here, and its holder and section are removed;
		// once all five have failed, the screen closes.
		if (loadedConfigCount == 5){
			finish();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
			case 5131:{
				if (msg.arg1 >= 0 && msgContent.pData != null && msgContent.pData.length > 0) {
					if (msgContent.str.equals("SystemFunction")) { //1360
						HandleConfigData<SystemFunctionBean> handleConfigData = new HandleConfigData<>();
						if (handleConfigData.getDataObj(DataConverter.bytesToString(msgContent.pData),
								SystemFunctionBean.class)) {
							SystemFunctionBean systemFunctionBean = handleConfigData.getObj();
							// The voice tip list is requested only on the branch without
							// HumanDectionNVRNew. On that branch the app language is set first,
							// and a successful set response (the BrowserLanguage case below) then
							// requests Ability.VoiceTipType.
							if (systemFunctionBean.AlarmFunction.HumanDectionNVRNew){
								FunSDK.DevGetConfigByJson(getUserId(), devSn, "NetUse.DigitalHumanAbility", 4096, devChannel, 5000, 1);
							} else {
								if (systemFunctionBean.OtherFunction.SupportAlarmVoiceTipsType){
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("Name", "BrowserLanguage");
										JSONObject content = new JSONObject();
										jsonObject.put("BrowserLanguage", content);
										String languageType = StringUtils2.getLanguage(this);
										content.put("BrowserLanguageType",IPCAlarmActivity.languageToCode(languageType));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The set is sent even if building the JSON threw, carrying
									// whatever was put in before the exception.
									FunSDK.DevSetConfigByJson(getUserId(), devSn, "BrowserLanguage", jsonObject.toString(), -1, 5000, 0);
								}
							}
						}
					}else if(msgContent.str.equals("ChannelSystemFunction@SupportFaceDetectV2")){
						try {
							JSONObject json = new JSONObject(DataConverter.bytesToString(msgContent.pData));
							if (json.has("ChannelSystemFunction@SupportFaceDetectV2")){
								JSONArray array = json.getJSONArray("ChannelSystemFunction@SupportFaceDetectV2");
								// The reply holds one flag per channel. For example, [1,0] with
								// devChannel 0 requests face detection, while devChannel 2 is out
								// of range and nothing is requested.
								int[] faceDetectArray = new int[array.length()];
								for (int i = 0 ; i < array.length() ; i++){
									faceDetectArray[i] = array.getInt(i);
								}
								if (devChannel < faceDetectArray.length){
									if (faceDetectArray[devChannel] == 1){
										FunSDK.DevGetConfigByJson(getUserId(), devSn, "Detect.FaceDetection", 4096, devChannel, 5000, 0);//Face Detection
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			case 5128:
				if (msg.arg1 >= 0) {
					if ((msgContent.pData != null) && (msgContent.pData.length > 0)) {
						if (msgContent.str.equals("NetUse.DigitalHumanAbility")) {
							// Stored even when it fails to parse, because IPCAlarmActivity
							// receives whatever is here.
							digitalHumanAbility = new DigitalHumanAbility();
							if (digitalHumanAbility.onParse(DataConverter.bytesToString(msgContent.pData), "NetUse.DigitalHumanAbility")){
								//human-shaped detection (new)
								if (digitalHumanAbility.isHumanDection()) {
                                    //Human shape detection
                                    FunSDK.DevGetConfigByJson(getUserId(), devSn, "Detect.HumanDetection", 4096, devChannel, 5000, 0);
                                    //Alarm linkage display
									findViewById(R.id.line1).setVisibility(View.VISIBLE);
									findViewById(R.id.rl_humanDection).setVisibility(View.VISIBLE);//人形检测
									// The alarm linkage row appears only when the device supports
									// human detection and at least one of link light or voice
									// tips.
									if (digitalHumanAbility.isSupportAlarmLinkLight() || digitalHumanAbility.isSupportAlarmVoiceTips()){//Alarm linkage/Alarm voice switch/Alarm voice broadcast
										findViewById(R.id.line2).setVisibility(View.VISIBLE);
										findViewById(R.id.rl_ipc_alarm).setVisibility(View.VISIBLE);
									}
								}
							}
							return 0;
						} else if (msgContent.str.equals("Detect.HumanDetection")) { // human shape detection (new)
							HandleConfigData<HumanDetectionBean> handleConfigData = new HandleConfigData<>();
							if (handleConfigData.getDataObj(DataConverter.bytesToString(msgContent.pData), HumanDetectionBean.class)) {
								// This object is kept so that saveConfig can write back only the
								// enable flag and send the rest unchanged.
								humanDetectionConfig = handleConfigData.getObj();
								if (humanDetectionConfig != null){
									setViewValue(R.id.iv_humanDection, humanDetectionConfig.isEnable());//人形检测
								}
							}
							return 0;
						} else if(msgContent.str.equals("Ability.VoiceTipType")){
							AbilityVoiceTip abilityVoiceTip = new AbilityVoiceTip();
							if(abilityVoiceTip.onParse(DataConverter.bytesToString(msgContent.pData), "Ability.VoiceTipType")){
								findViewById(R.id.line_ipc_alarm_voice_enable).setVisibility(View.VISIBLE);
								findViewById(R.id.rl_ipc_alarm_voice_enable).setVisibility(View.VISIBLE);
								findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
								findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(View.VISIBLE);
								voiceTipList = abilityVoiceTip.voiceTipList;
								String[] itemArrays = new String[voiceTipList.size()];
								int[] idArray = new int[voiceTipList.size()];
								// Labels and enum codes are built in the same order, so position i
								// of the spinner shows VoiceText and carries VoiceEnum.
								for (int i = 0 ; i < voiceTipList.size() ; i++){
									AbilityVoiceTip.VoiceTip voiceTip = voiceTipList.get(i);
									itemArrays[i] = voiceTip.VoiceText;
									// The spinner values are the VoiceEnum codes, not list
									// positions. saveConfig stores the selected enum with
									// setVoiceType.
									idArray[i] = voiceTip.VoiceEnum;
								}
								initSpinner(R.id.sp_ipc_alarm_voice_type, itemArrays, idArray);
								// A voice type of -1 is treated as "not parsed yet", which leaves
								// the voice rows as set above. Otherwise the parsed motion values
								// are applied now.
								if (motionAlarmConfig.getVoiceType() != -1){
									setViewValue(R.id.iv_ipc_alarm_voice_enable, motionAlarmConfig.isVoiceEnable());
									findViewById(R.id.line_ipc_alarm_voice_type).setVisibility(motionAlarmConfig.isVoiceEnable() ? View.VISIBLE : View.GONE);
									findViewById(R.id.rl_ipc_alarm_voice_type).setVisibility(motionAlarmConfig.isVoiceEnable() ? View.VISIBLE : View.GONE);
									setViewValue(R.id.sp_ipc_alarm_voice_type, motionAlarmConfig.getVoiceType());
								}
							}
							return 0;
						}else if(msgContent.str.equals("Detect.FaceDetection")){
							faceDetectionConfig = new FaceDetectionConfig("Detect.FaceDetection");
							int err = faceDetectionConfig.onParse(DataConverter.bytesToString(msgContent.pData));
							// The face section is shown only on a parse result of 100. This branch
							// does not return early, so super.OnFunSDKResult also runs.
							if (err == 100){
								findViewById(R.id.ll_face_detection).setVisibility(View.VISIBLE);
								setViewValue(R.id.iv_face_detection_enable,faceDetectionConfig.getEnable());
							}
						}
					}
				}
				break;
			case 5049:
				if (msg.arg1 >= 0) {
						try {
							// Reads data.authorizes.wxbind from the user info reply. If a key is
							// missing, the exception is printed and the row stays as it was. A
							// failed reply hides the row.
							JSONObject jsonObj = new JSONObject(msgContent.str);
							JSONObject jsonObJData = jsonObj.getJSONObject("data");
							JSONObject jsonObjAuthorizes = jsonObJData.getJSONObject("authorizes");
							boolean wxbind = jsonObjAuthorizes.getBoolean("wxbind");
							if (wxbind) {
								findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(View.VISIBLE);
								FunSDK.SysWXAlarmStateCheck(getUserId(), devSn, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}else {
					findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(View.GONE);
				}
				break;
			case 5129:{
				// Set results for human detection and language. Errors go to ErrorHandler, and a
				// successful language set triggers the voice tip query.
				if (msgContent.str.equals("Detect.HumanDetection")) { // 人形检测
					if (msg.arg1 < 0) {
						ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
					}
					return 0;
				}
				else if (msgContent.str.equals("BrowserLanguage")){ //Language Switching
					if (msg.arg1 < 0) {
						ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
					} else {
						FunSDK.DevGetConfigByJson(getUserId(), devSn, "Ability.VoiceTipType", 4096, -1, 5000, 0);
					}
					return 0;
				}
				break;
			}
			case 5065:{
				// Open and close results are only logged. The WeChat switch is not changed here.
				Log.i(BaseActivity.TAG,"OnFunSDKResult: CloseWxAlarm ="+msg.arg1);
				break;
			}
			case 5064:{
				Log.i(BaseActivity.TAG,"OnFunSDKResult: OpenWxAlarm ="+msg.arg1);
				break;
			}
			case 5066:
				// Success turns the switch on. The single code -604600 turns it off, and any other
				// error hides the whole WeChat row.
				if (msg.arg1 < 0){
					if (msg.arg1 == -604600){
						setViewValue(R.id.wx_st_0_bEnable,false);
					}else {
						findViewById(R.id.rl_dev_alarm_video_wx_alarm).setVisibility(View.GONE);
					}
				}else {
					setViewValue(R.id.wx_st_0_bEnable,true);
				}
				break;
			case 6000:
				// On success pushDeviceInfo moves from linkedDevices to unlinkedDevices, and on
				// failure the reverse. Case 6001 is the mirror image.
				if (msg.arg1 >= 0) {
					PushService.moveDevice(PushService.linkedDevices,PushService.unlinkedDevices,pushDeviceInfo);
				}else {
					PushService.moveDevice(PushService.unlinkedDevices,PushService.linkedDevices,pushDeviceInfo);
				}
				break;
			case 6001:
				if (msg.arg1 >= 0) {
					PushService.moveDevice(PushService.unlinkedDevices,PushService.linkedDevices,pushDeviceInfo);
				}else{
					PushService.moveDevice(PushService.linkedDevices,PushService.unlinkedDevices,pushDeviceInfo);
				}
				break;
		}
		// Every result that is not returned early above also reaches the base handler.
		return super.OnFunSDKResult(msg,msgContent);
	}

	private void initComponent() {
		// Labels map to spinner values in order: Alarm_Anvanced is 6, Alarm_Middle is 3 and
		// Alarm_Lower is 1. saveConfig and onConfigParsed rely on these three values.
		initSpinner(R.id.motion_alarm_grade, 
				new String[]{FunSDK.TS("Alarm_Anvanced"),
						FunSDK.TS("Alarm_Middle"),
						FunSDK.TS("Alarm_Lower")}, new int[]{6,3,1});
		loadedConfigCount = 0;
		// Five holders are registered, which matches the count of 5 that closes the screen in
		// onConfigParsed. Adding or removing one means changing that count.
		motionAlarmConfig = new CommonAlarmConfig("Detect.MotionDetect");
		motionAlarmHolder = new ConfigHelper("Detect.MotionDetect", motionAlarmConfig);
		addConfig(motionAlarmHolder);
		
		blindAlarmConfig = new CommonAlarmConfig("Detect.BlindDetect");
		blindAlarmHolder = new ConfigHelper("Detect.BlindDetect", blindAlarmConfig);
		addConfig(blindAlarmHolder);

		lossAlarmConfig = new CommonAlarmConfig("Detect.LossDetect");
		lossAlarmHolder = new ConfigHelper("Detect.LossDetect", lossAlarmConfig);
		addConfig(lossAlarmHolder );
		
		humanAlarmConfig = new CommonAlarmConfig("Detect.HumanDetectionDVR");
		humanAlarmHolder = new ConfigHelper("Detect.HumanDetectionDVR", humanAlarmConfig);
		addConfig(humanAlarmHolder );
		
		sensorAlarmConfig = new CommonAlarmConfig("Consumer.ConsSensorAlarm");
		sensorAlarmHolder = new ConfigHelper("Consumer.ConsSensorAlarm", sensorAlarmConfig);
		addConfig(sensorAlarmHolder );
	}
}
