/*
 * Shows and edits a device's recording settings for the main stream ("Record") and sub stream
 * ("ExtRecord"), using the "SupportExtRecord" ability to decide which streams the stream spinner
 * offers. initLayout registers the three config helpers and calls requestConfigs. Each reply
 * arrives in onConfigResult, which stores the object, fills the seek bars and spinners, and clears
 * ignoreChanges. After that, spinner and seek-bar callbacks write the record mode, masks, time
 * sections, pre-record and packet length into whichever record object currentStream selects.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.devbean.DEV_RecordJSON_JSON;
import com.lib.devbean.DEV_SupportExtRecordJSON_JSON;
import com.mobile.optimus.connect.R;

import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;

public class DevVideoSettingActivity extends BaseConfigActivity implements
        View.OnTouchListener, AdapterView.OnItemSelectedListener {
    public ConfigHelper   supportExtItem  ;
    public ConfigHelper	  recordItem	  ;
	public ConfigHelper	  extRecordItem	  ;
	
	/**
	 * Starts true, so applyRecordMode changes nothing until a Record or ExtRecord reply has been
	 * handled. It is cleared after such a reply whether it succeeded or not.
	 */
	public boolean ignoreChanges = true;
	/**
	 * Set only by a successful Record or ExtRecord reply; until then, switching streams leaves the
	 * seek bars and records alone.
	 */
	public boolean hasRecordData = false;
	
	public int	 currentStream = 0;//当前选择通道索引：0主码流，1辅码流
	/**
	 * Last position picked in sp_record_mode, used as an index into recordModeNames.
	 */
	public int  recordModeIndex;
	
	//录像方式
	public String[] recordModeNames = new String[] { 
			"ManualRecord", "ClosedRecord",
			"ConfigRecord" };
	
	/**
	 * onConfigResult replaces these objects with the ones it receives, so later edits go to the
	 * received objects.
	 */
	public DEV_RecordJSON_JSON 			recordConfig			= new DEV_RecordJSON_JSON();
	public DEV_RecordJSON_JSON 			extRecordConfig			= new DEV_RecordJSON_JSON();
	public DEV_SupportExtRecordJSON_JSON   supportExtRecordConfig	= new DEV_SupportExtRecordJSON_JSON();
	
	public int getTitleResId() {
		return 0;
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return super.OnFunSDKResult(msg, msgContent);
	}
	
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_video_setting);

		setTitleText("Configure_Video");
		// Registered with addGetConfig, while the two record helpers below use addConfig.
		supportExtItem 	= new ConfigHelper<DEV_SupportExtRecordJSON_JSON>("SupportExtRecord", supportExtRecordConfig,	null);
		supportExtItem.channel = -1;
		addGetConfig(supportExtItem);

		recordItem		= new ConfigHelper<DEV_RecordJSON_JSON>("Record", 	   	recordConfig,	    null);
	    addConfig(recordItem);
	    extRecordItem	= new ConfigHelper<DEV_RecordJSON_JSON>("ExtRecord", 	extRecordConfig,	null);
	    addConfig(extRecordItem);
		
		//spinner
	    String[] recordingStream = new String[]{FunSDK.TS("Not_save"),FunSDK.TS("Alarm_time_main"),FunSDK.TS("Alarm_time_sub"),FunSDK.TS("Main_stream"),FunSDK.TS("Sub_stream")};
		initSpinner(R.id.sp_dev_video_setting_clouding, recordingStream, null);
		// Values 0, 1 and 2 match the indices of recordModeNames: always maps to ManualRecord,
		// never to ClosedRecord, link to ConfigRecord.
		initSpinner(R.id.sp_record_mode, new String[] { 
				 FunSDK.TS("Func_Record_Always"), FunSDK.TS("Func_Record_Never"),
				 FunSDK.TS("Func_Record_Link") }, new int[] { 0, 1, 2 });

		((Spinner) findViewById(R.id.sp_dev_video_setting_recording)).setOnItemSelectedListener(this);
		((Spinner) findViewById(R.id.sp_record_mode)).setOnItemSelectedListener(this);
		
		// Must come after all helpers are added; each reply comes back through onConfigResult.
		requestConfigs();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		 System.out.println("onItemSelected--->"+position+";MainStream:0;SubStream:1");
		
		// 0:主码流；1：辅码流
		if(parent.getId() == R.id.sp_dev_video_setting_recording){
			// With sub-stream-only ability the spinner holds a single entry at position 0, so the
			// position is forced to 1 to select the sub stream's record.
			if("1".equals(supportExtRecordConfig.getAbilityPram()) || "0x00000001".equals(supportExtRecordConfig.getAbilityPram())){
				position = 1;//仅支持辅码流时唯一选项为辅码流
			}
			if(0 == position){//主码流
				currentStream = 0;
				if(hasRecordData){
					setRecordSeekBars(recordConfig.getPreRecord(),recordConfig.getPacketLength());
					// Only one stream records at a time. For example, picking the main stream with
					// recordModeIndex 2 sets ExtRecord to ClosedRecord with mask 0x00000007 and
					// Record to ConfigRecord with mask 0x00000006.
					applyRecordMode(1, extRecordConfig);//主码流时关闭辅码流录像
					applyRecordMode(recordModeIndex, recordConfig);//主码流应用当前录像方式
				}
			}else if(1 == position){
				currentStream = 1;
				if(hasRecordData){
					setRecordSeekBars(extRecordConfig.getPreRecord(),extRecordConfig.getPacketLength());
					applyRecordMode(1, recordConfig);//辅码流时关闭主码流录像
					applyRecordMode(recordModeIndex, extRecordConfig);//辅码流应用当前录像方式
				}
			}
		}else if(parent.getId() == R.id.sp_record_mode){
			this.recordModeIndex = position;
			
			// Changes the mode only on the record of the stream currently selected.
			applyRecordMode(position, currentStream == 0 ? recordConfig: extRecordConfig);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	 int id = seekBar.getId();
	 if(R.id.st_0_iPreRecord == id){
		 setTextById(R.id.st_0_iPreRecord_tv,(progress == 0 || progress == 1) ?progress+FunSDK.TS("Second"):progress+FunSDK.TS("Second"));
		 if(currentStream == 0){
			 recordConfig.setPreRecord(getViewValue(R.id.st_0_iPreRecord));
		 }else if(currentStream == 1){
			 extRecordConfig.setPreRecord(getViewValue(R.id.st_0_iPreRecord));
		 }
	 }else if(R.id.st_4_iPacketLength == id){
		 // A packet length of 0 is pushed back to 1 on the bar before its value is read into the
		 // record.
		 if(progress <= 0){
			 progress = 1;
			 seekBar.setProgress(progress);
		 }
		 if(currentStream == 0){
			 recordConfig.setPacketLength(getViewValue(R.id.st_4_iPacketLength));
		 }else if(currentStream == 1){
			 extRecordConfig.setPacketLength(getViewValue(R.id.st_4_iPacketLength));
		 }
		 setTextById(R.id.st_4_iPacketLength_tv,(progress == 0 || progress == 1) ?progress+FunSDK.TS("Minite"):progress+FunSDK.TS("Minite"));
	 }	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getId();
		}
		return false;
	}

	@Override
	public void onConfigResult(boolean status, String jsonName, Object obj) {
		if(jsonName == "Record" || jsonName.equals("Record")){
           // The object is stored even when status is false.
           recordConfig = (DEV_RecordJSON_JSON)obj;
           if(status){
        	   hasRecordData = true;
        	   
        	   setRecordSeekBars(recordConfig.getPreRecord(),recordConfig.getPacketLength());
        	   selectRecordModeSpinner(this.recordConfig);
           }else{
        	   // On failure the main record helper is dropped from the configs registered with
        	   // addConfig.
        	   removeConfig(recordItem);
           }
           ignoreChanges = false;
		}else if(jsonName == "SupportExtRecord" || jsonName.equals("SupportExtRecord")){
			supportExtRecordConfig = (DEV_SupportExtRecordJSON_JSON)obj;
			
			if(status){
				System.out.println(jsonName+"--->是否支持辅码流返回数据成功。"+ supportExtRecordConfig.getAbilityPram());
				// Ability values come as decimal or hex text: 0 means main stream only, 1 sub
				// stream only, 2 both. Any other value leaves the stream spinner as it was. A
				// failed reply falls back to a main-stream-only list.
				if("0".equals(supportExtRecordConfig.getAbilityPram()) || "0x00000000".equals(supportExtRecordConfig.getAbilityPram())){//仅支持主码流
			        initSpinner(R.id.sp_dev_video_setting_recording, new String[]{FunSDK.TS("Main_stream")},null);
			        removeConfig(extRecordItem);
				}else if("1".equals(supportExtRecordConfig.getAbilityPram()) || "0x00000001".equals(supportExtRecordConfig.getAbilityPram())){//仅支持辅码流
					initSpinner(R.id.sp_dev_video_setting_recording,	new String[]{FunSDK.TS("Sub_stream")},null);
					removeConfig(recordItem);
				}else if("2".equals(supportExtRecordConfig.getAbilityPram()) || "0x00000002".equals(supportExtRecordConfig.getAbilityPram())){//主辅流都支持
					initSpinner(R.id.sp_dev_video_setting_recording,	new String[]{FunSDK.TS("Main_stream"),FunSDK.TS("Sub_stream")},null);
				}
	        }else{
	        	initSpinner(R.id.sp_dev_video_setting_recording, new String[]{FunSDK.TS("Main_stream")},null);
	        }
		}else if(jsonName == "ExtRecord" || jsonName.equals("ExtRecord")){
			extRecordConfig = (DEV_RecordJSON_JSON)obj;
			if(status){
				hasRecordData = true;
					// A sub-stream record in ConfigRecord or ManualRecord mode counts as active,
					// so the stream spinner moves to the sub stream and the mode spinner follows
					// ExtRecord. ClosedRecord leaves the main stream selected.
					if("ConfigRecord".equals(extRecordConfig.getRecordMode()) || "ManualRecord".equals(extRecordConfig.getRecordMode())){
						setViewValue(R.id.sp_dev_video_setting_recording, 1);//选择辅码流
						selectRecordModeSpinner(this.extRecordConfig);
					}
			}else{
				removeConfig(extRecordItem);
			}
			ignoreChanges = false;
		}
	}
	
	
	/**
	 * Sets the mode name first, and returns right after if the record has no mask. Otherwise slot
	 * 0 of each of the seven days gets a full-day time section. The mask is 0x00000006 for index 2
	 * (link) and 0x00000007 for indices 0 and 1.
	 */
	public final void applyRecordMode(int recordModeIndex, DEV_RecordJSON_JSON record) {
		if (null != record) {
			if(!ignoreChanges){
				String modeName = recordModeNames[recordModeIndex];
				record.setRecordMode(modeName);
				if(record.getMask() == null){
					return;
				}
				//每天全天时段：联动录像掩码为0x6，其他为0x7
				for(int i=0; i<7; i++){
					record.getMask()[i][0]			= recordModeIndex != 2 ? "0x00000007" : "0x00000006";
					record.getTimeSection()[i][0]	= "1 00:00:00-24:00:00";
				}
			}
		}
	}
	
	/**
	 * Loads both bars and their labels from one record. Both labels take the same unit text
	 * whatever the value.
	 */
	public void setRecordSeekBars(int _preRecord,int _packetLength){
		setViewValue(R.id.st_0_iPreRecord, _preRecord);
	    setViewValue(R.id.st_4_iPacketLength, _packetLength);
	    setTextById(R.id.st_0_iPreRecord_tv,(_preRecord == 0 || _preRecord == 1) ?_preRecord+FunSDK.TS("Second"):_preRecord+FunSDK.TS("Second"));
	    setTextById(R.id.st_4_iPacketLength_tv,(_packetLength == 0 || _packetLength == 1) ?_packetLength+FunSDK.TS("Minite"):_packetLength+FunSDK.TS("Minite"));
	}
	
	/**
	 * Maps the stored mode name back to a spinner position: ConfigRecord to 2, ManualRecord to 0,
	 * and any other name to 1.
	 */
	public final void selectRecordModeSpinner(DEV_RecordJSON_JSON record){
		 if(record.getRecordMode().equals("ConfigRecord")){
			 setViewValue(R.id.sp_record_mode, 2);
        	}else if(record.getRecordMode().equals("ManualRecord")){
        		setViewValue(R.id.sp_record_mode, 0);
        	}else{
        		setViewValue(R.id.sp_record_mode, 1);
        	}
	}
}
