/*
 * Shows the device's total and remaining storage, lets the user choose between overwriting old
 * recordings and stopping recording, and fetches a storage head data blob for a hidden feedback
 * button. initLayout registers two config helpers and asks for both configs. onConfigResult fills
 * the size texts and the overwrite toggle from the replies. saveConfig writes the toggle back into
 * generalInfo. Separately, the GetStorageHeadData command reply is saved to zipFilePath in
 * OnFunSDKResult, and that file is handed to FeedbackActivity once four quick taps have revealed
 * the button.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.devbean.DEV_GeneralBoth_JSON;
import com.lib.devbean.DEV_Partition_JSON;
import com.lib.devbean.DEV_StorageInfo_JSON;
import com.lib.sdk.struct.SDK_CONFIG_NORMAL;
import com.lib.sdk.struct.SDK_StorageDeviceInformationAll;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.activity.FeedbackActivity;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;
import app.player.util.FileUtils;
import app.player.core.utils.StringUtils2;
import app.data.DataConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备内存设置
 */
public class DevMemorySettingActivity extends BaseConfigActivity {

	/**
	 * storageConfig is registered with addGetConfig and generalConfig with addConfig; saveConfig
	 * only writes into generalInfo, so the overwrite mode is the only value this screen changes.
	 */
	public ConfigHelper<DEV_StorageInfo_JSON> storageConfig;
	public ConfigHelper<DEV_GeneralBoth_JSON> generalConfig;
	public DEV_StorageInfo_JSON storageInfo = new DEV_StorageInfo_JSON();
	public DEV_GeneralBoth_JSON generalInfo = new DEV_GeneralBoth_JSON();
	public List<DEV_StorageInfo_JSON> storageInfoList = new ArrayList<DEV_StorageInfo_JSON>();
	SDK_StorageDeviceInformationAll sdk = new SDK_StorageDeviceInformationAll();
	SDK_CONFIG_NORMAL configNormal = new SDK_CONFIG_NORMAL();
	/**
	 * lastClickTime and clickCount drive the four-tap gesture in onClick. Because lastClickTime
	 * starts at 0, the first tap is always more than 3000 ms later and starts a new count.
	 */
	public long lastClickTime;
	public int clickCount;
	/**
	 * Holds the result of saving the head data bytes; it stays false until a reply is saved
	 * successfully.
	 */
	public boolean isStorageHeadDataGot;
	/**
	 * Built once when the activity object is created, from the device id current at that moment,
	 * so the saved file and the feedback intent use the same path.
	 */
	public String zipFilePath = MyEyeApplication.appDir + DeviceManager.getInstance().currentDevId + ".zip";

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what){
			case 5131:
				/**
				 * 存储设备的头部数据
				 */
				if(msgContent.str.equals("GetStorageHeadData")) {
					// Only a non-negative arg1 with non-empty pData writes the file; any other
					// reply leaves isStorageHeadDataGot unchanged.
					if(msg.arg1 >= 0){
						if(msgContent.pData != null && msgContent.pData.length > 0){
							isStorageHeadDataGot = FileUtils.saveBytesToFile(msgContent.pData, zipFilePath);
						}
					}
				}
				break;
		}
		return super.OnFunSDKResult(msg, msgContent);
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_memory_setting);
		setTitleText(FunSDK.TS("Configure_Memory"));

		// onConfigResult tells the two replies apart by these same key strings, StorageInfo and
		// General.General.
		storageConfig = new ConfigHelper<DEV_StorageInfo_JSON>("StorageInfo", storageInfo, storageInfoList);
		storageConfig.channel = -1;
		addGetConfig(storageConfig);

		generalConfig = new ConfigHelper<DEV_GeneralBoth_JSON>("General.General", generalInfo, null);
		generalConfig.channel = -1;
		addConfig(generalConfig);

		registerView(R.id.iv_dev_memory_is_cover);

		requestConfigs();

		findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);
		findViewById(R.id.iv_dev_memory_is_cover).setOnClickListener(this);

		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);

		// The head data is requested on its own rather than through a config helper; its reply is
		// matched by the str GetStorageHeadData in OnFunSDKResult.
		FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId, 2350, "GetStorageHeadData",
				-1, 5000, null, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_feedback :
				// A tap more than 3000 ms after lastClickTime restarts the count at 1; otherwise
				// the count grows, and on 4 the feedback button flips between visible and gone.
				// Taps at 0, 500, 1000 and 1500 ms reach 4, but taps at 0, 1000, 2000 and 3500 ms
				// restart at the last one, since lastClickTime is not moved by the middle taps.
				if (System.currentTimeMillis() - lastClickTime > 3000) {
					lastClickTime = System.currentTimeMillis();
					clickCount = 1;
				} else {
					clickCount++;
					if (clickCount == 4) {
						if (findViewById(R.id.btn_feedback).getVisibility() != View.VISIBLE) {
							findViewById(R.id.btn_feedback).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.btn_feedback).setVisibility(View.GONE);
						}
						clickCount = 0;
						lastClickTime = System.currentTimeMillis();
					}
				}
				break;
			case R.id.btn_feedback :
				File zipFile = new File(zipFilePath);
				// The flag shows that the last save succeeded, and exists() additionally requires
				// the file to be on disk right now.
				if (isStorageHeadDataGot && zipFile.exists()) {
					Intent i = new Intent(this, FeedbackActivity.class);
					i.putExtra("isStorageHeadData", true);
					i.putExtra("filePath", zipFilePath);
					startActivity(i);
				} else {
					Toast.makeText(this, FunSDK.TS("Not_support"), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * 覆盖设置
	 */
	@Override
	public int saveConfig() {
		// Toggle value 0 maps to StopRecord and any other value to OverWrite, the same strings
		// onConfigResult reads back. No validation is done, so this always returns 0.
		generalInfo.setOverWrite(getViewValue(R.id.iv_dev_memory_is_cover) == 0 ? "StopRecord":"OverWrite");
		return 0;
	}
	@Override
	public void onConfigResult(boolean bSuccess,  String key, Object data) {
		System.out.println("key--->"+key);
		if(key.equals("StorageInfo")){
			int IHDRemain=0,IHDTotal=0;
			// The list is replaced before bSuccess is checked, so a failed reply still changes
			// storageInfoList.
			this.storageInfoList=(List<DEV_StorageInfo_JSON>) data;
			if(bSuccess){
				int size=storageInfoList.size();
				// Sizes from every partition of every storage device are parsed and added up as
				// ints. For example, partitions of 100 and 50 give a total of 150, which is passed
				// to formatSize. On failure, both text views keep their previous text.
				for(int j=0;j<size;j++){
					List<DEV_Partition_JSON> temp = storageInfoList.get(j).getPartition();
					for(DEV_Partition_JSON partiton:temp){
						IHDTotal += Integer.valueOf(DataConverter.parseNumber(partiton.getTotalSpace()).intValue());
						IHDRemain += Integer.valueOf(DataConverter.parseNumber(partiton.getRemainSpace()).intValue());
					}
				}
				setTextById(R.id.tv_dev_memory_total, StringUtils2.formatSize(IHDTotal));
				setTextById(R.id.tv_dev_memory_remain, StringUtils2.formatSize(IHDRemain));
			}
		}else if(key.equals("General.General")){
			this.generalInfo=(DEV_GeneralBoth_JSON) data;
			System.out.println("generalJSON--->"+generalInfo.getOverWrite());
			if(bSuccess){
				// The device may report the mode as 0/1 or as StopRecord/OverWrite. Either 1 or
				// OverWrite turns the toggle on, and 0 or StopRecord turns it off. Any other value
				// leaves the toggle as it was.
				if (generalInfo.getOverWrite().equals("0")||generalInfo.getOverWrite().equals("1")) {
					setViewValue(R.id.iv_dev_memory_is_cover, !(generalInfo.getOverWrite().equals("0"))?1:0);
				}
				if (generalInfo.getOverWrite().equals("StopRecord")||generalInfo.getOverWrite().equals("OverWrite")) {
					setViewValue(R.id.iv_dev_memory_is_cover, !(generalInfo.getOverWrite().equals("StopRecord"))?1:0);
				}
			}else{
				// A failed read hides the whole overwrite row instead of showing a toggle in an
				// unknown state.
				findViewById(R.id.rl_dev_memory_is_cover).setVisibility(View.GONE);
			}
		}

	}

}
