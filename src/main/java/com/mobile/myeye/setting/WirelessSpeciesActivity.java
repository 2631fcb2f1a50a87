/*
 * Lets the user pick one of seven wireless sensor types from a grid, shows a pairing guide dialog
 * for it, and sends a StartAddDev command to the current device. Startup reads the
 * Consumer.CommDevCfg config, measures the screen, and builds the guide dialog sized to it. The
 * dialog's submit button starts pairing. The command reply, handled in OnFunSDKResult, either
 * returns RESULT_OK with the add flag to the caller or reports the failure. The grid position is
 * kept in selectedIndex and indexes the image, name and guide arrays in parallel.
 */
package com.mobile.myeye.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.CommDevCfg;
import com.lib.entity.OPConsumerProCmd;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.player.util.StringUtils;
import app.ui.dialog.LoadingDialog;
import app.data.DataConverter;

import java.util.ArrayList;
import java.util.HashMap;

public class WirelessSpeciesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid position of the chosen type, used as the index into imagesArry, names and guideImages,
     * which all hold seven entries.
     */
    public int selectedIndex = 0;
    public HashMap<String, Object> itemMap;
    public DisplayMetrics metrics;
    public int screenHeight;
    public int screenWidth;
    public int[] imagesArry = {R.drawable.module_mc,R.drawable.module_bracelet,R.drawable.module_ykq,R.drawable.module_yg,
            R.drawable.module_ml,R.drawable.module_hw,R.drawable.module_rqtc};
    /**
     * Translated through FunSDK.TS when the activity is created. The translated text for the
     * chosen type is what StartAddDev sends as its first argument.
     */
    public String[] names = {   
    		FunSDK.TS("Door_Magnet"),
    		FunSDK.TS("Bracelet"),
    		FunSDK.TS("Remote_Control"),
    		FunSDK.TS("Smoke_Detector"),
    		FunSDK.TS("Indoor_Curtain_Detector"),
    		FunSDK.TS("Infrared_Detector"),
    		FunSDK.TS("Gas_Detector"),
    };
    public ArrayList<HashMap<String, Object>> itemList;
	public Dialog guideDialog;
	public RelativeLayout progressLayout;
	/**
	 * Guide picture per type, in the same order as names. Several types share the door and remote
	 * control pictures.
	 */
	public int[] guideImages = {R.drawable.third_guide_door,R.drawable.third_guide_bracelet,
			R.drawable.third_guide_telecontrol,R.drawable.third_guide_door,R.drawable.third_guide_door,
			R.drawable.third_guide_door,R.drawable.third_guide_telecontrol};
	public Button submitButton;
	public OPConsumerProCmd proCmd;
	public TextView tipsText;
	public TextView loadingText;
	public CommDevCfg devCfg;

	@Override
	public void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.btn_submit:
			// Shows the progress area inside the guide dialog, then starts pairing with a 20000
			// timeout.
			progressLayout.setVisibility(View.VISIBLE);
			if (selectedIndex < names.length) {
				sendCommand("StartAddDev", names[selectedIndex], "", 20000);
            }
			break;
		case R.id.iv_wirelsee_modules_back_btn:
			// Tells the caller nothing was added, so its onActivityResult skips the refresh.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		case R.id.iv_back_btn:
			if (guideDialog.isShowing()) {
				guideDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Any reply closes the loading dialog before branching.
		LoadingDialog.dismiss();
		switch (msg.what) {
		case 5128: {
			System.out.println("mProCmd.DEV_GET_JSON()--->" + "," + DataConverter.bytesToString(msgContent.pData));	
			if (StringUtils.isEqual("Consumer.CommDevCfg", msgContent.str)) {
				if (msgContent.pData != null) {
					String json = DataConverter.bytesToString(msgContent.pData);
					// Parses the device's common config into devCfg. A -607 result closes the
					// screen, -2 only shows a toast, and other negatives are ignored.
					int iRet = devCfg.onParse(json);
					if (iRet < 0) {
						if(iRet == -607){
							Toast.makeText(this, FunSDK.TS("Json_Parse_F"), Toast.LENGTH_SHORT).show();
							finish();
						}else if(iRet == -2){
							Toast.makeText(this, FunSDK.TS("Json_Parse_F"), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else if(StringUtils.isEqual("Consumer.AddedAlarmDev", msgContent.str)){
			}	
			break;
		}
		case 5129: {
			if (StringUtils.isEqual("Consumer.CommDevCfg", msgContent.str)) {
			}
			break;
		}
		case 5131:
			if(msgContent.pData != null){
				String json = "";
				json = DataConverter.bytesToString(msgContent.pData);
				// Reply to the command held in proCmd. A non-negative ret for StartAddDev counts
				// as a successful pairing.
				if (proCmd.onParse(json)){
					if(proCmd.getRet() >=0){
						if (StringUtils.isEqual(proCmd.getCmdName(), "StopAddDev")) {
							
						} else if (StringUtils.isEqual(proCmd.getCmdName(), "DeleteDev")) {
							
						} else if (StringUtils.isEqual(proCmd.getCmdName(), "ChangeDevName")) {
							
						} else if (StringUtils.isEqual(proCmd.getCmdName(), "StartAddDev")) {
							if (guideDialog != null) {
								if (guideDialog.isShowing()) {
									guideDialog.dismiss();
									Toast.makeText(this, FunSDK.TS("Add_Remote_Device_Successful"), Toast.LENGTH_LONG).show();
								}
							}
							
							// The extra value 1 is what the caller checks to open the rename
							// dialog for the new device.
							Intent intent = new Intent();
			                intent.putExtra("Add_Remote_Device_Successful", 1);
			                setResult(RESULT_OK, intent);
			                finish();
						} 
					}else{
						// Failures are only reported while the guide dialog is open. Codes -12, -8
						// and -40 each get a toast, any other code hides the progress area, and
						// the dialog is then closed.
						if (StringUtils.isEqual(proCmd.getCmdName(), "StartAddDev") && guideDialog.isShowing()) {
							if (proCmd.getRet() == -12) {
								Toast.makeText(this, FunSDK.TS("EE_USER_NO_DEV"), Toast.LENGTH_LONG).show();
							} else if (proCmd.getRet() == -8) {
								Toast.makeText(this, FunSDK.TS("Pair_Timeout"), Toast.LENGTH_LONG).show();
							} else if (proCmd.getRet() == -40) {
								Toast.makeText(this, FunSDK.TS("Pair_Error"), Toast.LENGTH_LONG).show();
							} else {
								progressLayout.setVisibility(View.GONE);
							}
							if (guideDialog != null && guideDialog.isShowing()) {
								guideDialog.dismiss();
							}
						}
					}
					 
				}
			}
			break;
		}
		return 0;
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.wirelsee_modules_species);
		GridView gv = (GridView) findViewById(R.id.gridview);//布局
		itemList = new ArrayList<HashMap<String, Object>>();
		// Builds one grid cell per image, taking the label at the same index from names.
		for(int i = 0 ; i < imagesArry.length; i ++){
			itemMap = new HashMap<String, Object>();
			itemMap.put("ItemImage", imagesArry[i]); 
			itemMap.put("ItemText", names[i]);
			itemList.add(itemMap);
		}
		
		 SimpleAdapter simpleAdapter = new SimpleAdapter(this, itemList,    
				 R.layout.night_item, new String[] {"ItemImage", "ItemText"}, new int[] {R.id.ItemImage, R.id.ItemText});    
	     gv.setAdapter(simpleAdapter);
	     gv.setOnItemClickListener(new GridItemClickListener());
	     // Must run before initDialog, which sizes the dialog from screenWidth and screenHeight;
	     // it also creates proCmd before any send.
	     initDataAndMetrics();
		 logMac();
		 initDialog();
	}
	
	public final void logMac(){
		String mac =  getIntent().getExtras().getString("mac");
		System.out.println("mac--->" + " " + mac);
	}

	public final void initDialog() {
		LayoutInflater inflate = getLayoutInflater();
		View contentView = inflate.inflate(
				R.layout.guide_custom_dialog_layout, null);
		BaseActivity.adjustLayout((ViewGroup) contentView);
		guideDialog = new Dialog(this, R.style.Config_Dialog);
		// Registers this activity as the click listener for the views of the dialog layout, so the
		// submit button reaches onViewClick.
		setOnClickListenerRecursive((ViewGroup) contentView, this);
		guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		guideDialog.setContentView(contentView);
		Window window = guideDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Makes the guide dialog cover the full pixel size of the default display.
		lp.height = screenHeight;
		lp.width = screenWidth;
		window.setAttributes(lp);
		guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		progressLayout = (RelativeLayout) guideDialog.findViewById(R.id.rl_progress);
		submitButton = (Button) guideDialog.findViewById(R.id.btn_submit);
		submitButton.setText(FunSDK.TS("All_Done"));
		tipsText = (TextView) guideDialog.findViewById(R.id.guide_text_tips);
		tipsText.setText(FunSDK.TS("Open_device_first"));
		loadingText = (TextView) guideDialog.findViewById(R.id.loadingText);
		loadingText.setText(FunSDK.TS("Loading_Config"));
	}

	public class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			// The image is reset to null before the new resource is set, and the progress area is
			// hidden so each opening starts without it.
			selectedIndex = arg2;
			if (guideDialog != null && !guideDialog.isShowing()) {
				guideDialog.show();
				guideDialog.findViewById(R.id.guide_img).setBackground(null);
				guideDialog.findViewById(R.id.guide_img).setBackgroundResource(
						guideImages[selectedIndex]);
				progressLayout.setVisibility(View.GONE);
			}
		}

	}

	public final void initDataAndMetrics() {
		proCmd = new OPConsumerProCmd();
		devCfg = new CommDevCfg();
		devCfg.setItemName(new String[]{"CheckX1Remote","KeyAudioTip"});	
		FunSDK.DevGetConfigByJson(getUserId(), 
				DeviceManager.getInstance().currentDevId,
				"Consumer.CommDevCfg", 
				4096,
				-1, 
				5000, 
				0);
		metrics = new DisplayMetrics();
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(metrics);
		float density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Loads proCmd and sends it as command 2012. Unlike the list screen, no loading dialog is
	 * shown here, and the reply arrives in OnFunSDKResult under the 5131 branch.
	 */
	public void sendCommand(String command, String arg1, String arg2, int conut) {
		proCmd.setCmdName(command);
		proCmd.setArg1(arg1);
		proCmd.setArg2(arg2);
		FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId, 
				2012, 
				OPConsumerProCmd.CALSSNAME,
				0, conut,
				proCmd.getSendMsg().getBytes(),
				-1,
				0);
	}

}
