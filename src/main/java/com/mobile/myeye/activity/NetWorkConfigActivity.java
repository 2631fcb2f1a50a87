/*
 * Shows and edits a device's network settings through FunSDK config requests keyed by JSON names.
 * Loading runs as a chain: NetCommon is requested first, and each reply under 5128 requests the
 * next name (NetDHCP, then NetDNS) before filling its own fields. The NetDNS reply closes the
 * loading dialog. Saving runs a second chain under 5129: NetDNS is sent first, its success sends
 * NetCommon, and that success closes the screen. The DHCP checkbox sends NetDHCP on its own and
 * disables the five address fields while DHCP is on. netCommon, dhcpList and dnsConfig are filled
 * by the load replies and reused by the save paths.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.NetCommon;
import com.lib.bean.NetDhcp;
import com.lib.bean.NetDns;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import app.net.IpFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络设置
 * */
public class NetWorkConfigActivity extends BaseActivity {

	/** 是否自动dhcp --复选框*/
	private CheckBox dhcpCheckBox;
	
	/** ip地址*/
	private EditText ipAddressEdit;
	
	/** 子网掩码*/
	private EditText subMaskEdit;
	
	/** 首选DNS */
	private EditText dnsEdit;
	
	/** 路由网关*/
	private EditText gateWayEdit;
	
	/** 备选DNS*/
	private EditText spareDnsEdit;
	
	/** MAC地址*/
	private TextView macText;
	
	/** 提交按钮*/
	private XCRoundRectImageView okButton;
	
	/**
	 * Handle returned by FunSDK.RegUser(this) in initLayout and passed to every config request; it
	 * is released in onDestroy.
	 */
	private int handle;
	
	/** dhcp信息：开启／关闭*/
	private ArrayList<NetDhcp> dhcpList;
	
	/** 网络配置信息*/
	private NetCommon netCommon;
	
	/**
	 * Filled from the NetDNS load reply and null until that reply parses, which saveConfig checks
	 * before sending anything.
	 */
	private NetDns dnsConfig;
	
	/**
	 * Shared helper: getDataObj parses a reply into the given bean and getObj returns it, while
	 * getSendData builds the payload for a set request.
	 */
	private HandleConfigData<Object> configData = new HandleConfigData<Object>();
	
	/**
	 * The five address fields that setEditsEnabled switches together.
	 */
	private List<EditText> editTexts = new ArrayList<EditText>(5);
	
	private void initViews(){
		((TextView) findViewById(R.id.title_content)).setText(FunSDK.TS("network_set"));
		
		dhcpCheckBox = (CheckBox) findViewById(R.id.open_close_auto_config);
		ipAddressEdit = (EditText) findViewById(R.id.ip_address);
		subMaskEdit = (EditText) findViewById(R.id.sub_network_mask);
		dnsEdit = (EditText) findViewById(R.id.network_dns);
		gateWayEdit = (EditText) findViewById(R.id.gate_way);
		spareDnsEdit = (EditText) findViewById(R.id.network_dns_spare);
		macText = (TextView) findViewById(R.id.mac);
		okButton = (XCRoundRectImageView) findViewById(R.id.ok_btn);
		okButton.setText(FunSDK.TS("submit"));
		okButton.setOnClickListener(this);
		
		//DHCP开启时这些输入框不可编辑
		editTexts.add(spareDnsEdit);
		editTexts.add(gateWayEdit);
		editTexts.add(dnsEdit);
		editTexts.add(ipAddressEdit);
		editTexts.add(subMaskEdit);
	}
	
	

	@Override
	public void initLayout(Bundle savedInstanceState) {
		// The dialog is shown before the layout is set; requestNetCommon shows it again with a
		// message and makes it non-cancelable.
		LoadingDialog.show(this);
		
		setContentView(R.layout.activity_network_config);
		
		// Must be registered before requestNetCommon, since every config request uses this handle.
		handle = FunSDK.RegUser(this);
		
		initViews();
		
		requestNetCommon();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		FunSDK.UnRegUser(handle);
		super.onDestroy();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch( msg.what ){
		case 5128: //获取配置结果
			// A failed get closes the dialog and stops the chain, so later configs are not
			// requested.
			if( msg.arg1 < 0 ){
				LoadingDialog.dismiss();
				ErrorHandler.getInstance().handleError( msg.what, msg.arg1, msgContent.str, true);
			}else{
				// An empty payload returns here before the next config is requested, so the chain
				// stops at this step and the dialog is not closed.
				if( msgContent.pData == null || msgContent.pData.length <= 0 ){
					return 0;
				}
				
				if( msgContent.str.equals("NetWork.NetCommon") ){//普通配置
					/**
					 * 首先获取显示普通配置
					 * */
					FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetDHCP", 1024*4, -1, 5000, 0);
					// The NetDHCP request above goes out before this parse, so the chain continues
					// even when NetCommon does not parse.
					if (configData.getDataObj( DataConverter.bytesToString(msgContent.pData), NetCommon.class)) {
						netCommon = (NetCommon) configData.getObj();
						
						// Device values pass through IpFormatter.parse for display; saveConfig
						// applies IpFormatter.format on the way back.
						ipAddressEdit.setText( IpFormatter.parse( netCommon.getHostIp()) );//设置ip地址
						gateWayEdit.setText( IpFormatter.parse( netCommon.getGateWay()) );//网关
						subMaskEdit.setText( IpFormatter.parse( netCommon.getSubMask()) );//子网掩码
						macText.setText(netCommon.getMAC());//显示mac地址
						
									
					}
				}else if( msgContent.str.equals("NetWork.NetDHCP") ){//dhcp是否开启
					/**
					 * 其次获取显示DHCP开启状态
					 * */
					FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetDNS", 1024*4, -1, 5000, 0);
					// NetDNS is requested above before this parse; the DHCP reply parses to a list
					// and only its first entry drives the checkbox and field state.
					if( configData.getDataObj( DataConverter.bytesToString(msgContent.pData), NetDhcp.class) ){
						dhcpList = (ArrayList<NetDhcp>) configData.getObj();
						dhcpCheckBox.setChecked( dhcpList.get(0).isEnable());
						// When DHCP is on (true), the five address fields are disabled.
						setEditsEnabled(dhcpList.get(0).isEnable());
						
					}	
					
				}else if( msgContent.str.equals("NetWork.NetDNS") ){//地址
					/**
					 * 最后获取显示DNS信息
					 * */
					if (configData.getDataObj( DataConverter.bytesToString( msgContent.pData), NetDns.class)) {
						dnsConfig = (NetDns) configData.getObj();
						dnsEdit.setText( IpFormatter.parse( dnsConfig.getAddress()) );//首选DNS
						spareDnsEdit.setText( IpFormatter.parse( dnsConfig.getSpareAddress()) );//备选DNS
						
					}
					
					// NetDNS is the last step of the load chain, so the dialog is closed here
					// whether or not the reply parsed.
					LoadingDialog.dismiss();
					 
				}
				
				
			}
			break;
		case 5129: //设置配置结果
			// A failed set closes the dialog; only a NetDHCP failure also changes the screen
			// state.
			if( msg.arg1 < 0 ){
				LoadingDialog.dismiss();
				ErrorHandler.getInstance().handleError( msg.what, msg.arg1, msgContent.str, false);
								
				// The click already flipped the checkbox, so flipping it again restores the state
				// before the click, and the fields follow it.
				if( msgContent.str.equals("NetWork.NetDHCP") ){//开启dhcp提交失败
					//更改状态
					dhcpCheckBox.setChecked( !dhcpCheckBox.isChecked());
					//按复选框状态设置输入框是否可用
					setEditsEnabled(dhcpCheckBox.isChecked());
				}
			}else{
				if( msgContent.pData == null || msgContent.pData.length <= 0 ){
					return 0;
				}
				
				// Set replies are told apart by msgContent.str: NetDHCP comes from the checkbox,
				// while NetDNS and then NetCommon come from saveConfig's two-step save.
				if( msgContent.str.equals("NetWork.NetDHCP") ){//dhcp是否开启
					/**
					 * DHCP中的开启/关闭信息设置成功
					 * */
					setEditsEnabled(dhcpCheckBox.isChecked());
					LoadingDialog.dismiss();
					
				}else if( msgContent.str.equals("NetWork.NetDNS") ){//地址
					/**
					 * DNS设置成功后再设置普通配置
					 * */
					FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetCommon", configData.getSendData("NetWork.NetCommon", netCommon), -1, 5000, 0);
					
					
				}else if( msgContent.str.equals("NetWork.NetCommon") ){//普通配置
					/**
					 * 普通配置设置完成
					 * */
					LoadingDialog.dismiss();
					// Closing only after the NetCommon reply means both the DNS and the common
					// settings were accepted.
					finish();
				}
				
			}
			break; 
		}
		
		// Every path returns 0.
		return 0;
	}
	
	/** 显示设备当前的配置信息（网络信息）*/
	private void requestNetCommon(){
		// Starts the load chain; OnFunSDKResult continues it with NetDHCP and NetDNS.
		LoadingDialog.show( FunSDK.TS("Loading_Cfg2") );
		LoadingDialog.setCancelable(false);
		FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetCommon", 1024*4, -1, 5000, 0);
	}

	@Override
	public void onViewClick(int id) {
		switch( id ){
		case R.id.back_btn:
			finish();
			break;
		case R.id.ok_btn:
			/** 保存设置.*/
			saveConfig();
			break;
		}
	}
	
	/**
	 * 保存设置，检验输入格式
	 * */
	private void saveConfig(){
		if( isInputValid() ){
			// Both objects come from the load chain; without them the Not_config message is shown
			// and nothing is sent.
			if( dnsConfig == null || netCommon == null ){
				Toast.makeText(this, FunSDK.TS("Not_config"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Edits go into the objects received while loading, so fields not on this screen are
			// sent back as read.
			dnsConfig.setSpareAddress(IpFormatter.format( spareDnsEdit.getText().toString().trim())); //设置备选DNS地址
			dnsConfig.setAddress(IpFormatter.format( dnsEdit.getText().toString().trim()));
			
			netCommon.setGateWay(IpFormatter.format( gateWayEdit.getText().toString().trim()));
			netCommon.setHostIp(IpFormatter.format( ipAddressEdit.getText().toString().trim()));
			netCommon.setSubMask(IpFormatter.format( subMaskEdit.getText().toString().trim()));
			
			LoadingDialog.show(FunSDK.TS("Waiting2"));
			LoadingDialog.setCancelable(false);
			
			// Only NetDNS is sent here; its success reply in OnFunSDKResult then sends the already
			// updated netCommon.
			FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetDNS", configData.getSendData("NetWork.NetDNS", dnsConfig), -1, 5000, 0);
		}else{
			Toast.makeText(this, FunSDK.TS("format_recorrect"), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/*
	 * 验证ip地址、dns、子网、网关格式是否正确
	 * */
	private boolean isInputValid(){
		
		String []ipStrings = new String[5];
		ipStrings[0] = dnsEdit.getText().toString().trim(); //首选dns
		ipStrings[1] = gateWayEdit.getText().toString().trim();//网关
		ipStrings[2] = ipAddressEdit.getText().toString().trim();//ip地址
		ipStrings[3] = subMaskEdit.getText().toString().trim();//子网掩码
		ipStrings[4] = spareDnsEdit.getText().toString().trim();//备选地址
		
		//字符格式0~255.0~255.0~255.0~255
		for( int i = 0; i < 5; i++ ){
			if( ipStrings[i].length() <= 0 ){
				return false;
			}
			
			if( ipStrings[i] == null ){
				return false;
			}
			
			//按.分成四组
			String []numGroup = ipStrings[i].split("\\.");
			// split takes a regex, hence the escaped dot; an empty middle group, as in 1..2.3,
			// gives four groups with one equal to "" and is rejected below.
			if( numGroup.length != 4 ){
				return false;
			}
			
			for( String str : numGroup ){
				// At most three digits and digits only, so signs, spaces and forms like 0256 are
				// rejected before parseInt, which therefore cannot overflow.
				if( str.equals("") || str.length() > 3 || !TextUtils.isDigitsOnly(str) ){
					return false;
				}
				
				int num = Integer.parseInt(str);
				if( num > 255 ){
					return false;
				}
			}
		}
		
		return true;
	}
	
	/*
	 * 设置子控件，dhcp开启时输入框不可用
	 * */
	public void setEditsEnabled(boolean enabled){
		
		// The parameter is the DHCP state: true disables every field in editTexts, false enables
		// them.
		if( enabled ){
			for( EditText tmpText : editTexts ){
				tmpText.setEnabled(false);
			}
		}else{
			for( EditText tmpText : editTexts ){
				tmpText.setEnabled(true);
			}
		}
	}



	@Override
	public void bindTitleBarListener() {
		// A click listener rather than a check-change listener, so the setChecked calls made while
		// loading or reverting send no request.
		dhcpCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dhcpList is set only by a parsed NetDHCP load reply; before that a click changes
				// just the checkbox and shows Not_config.
				if( dhcpList != null ){
					//更改状态
					if( dhcpCheckBox.isChecked() ){
						// The first list entry is updated in place and the whole list is sent as
						// NetDHCP.
						dhcpList.get(0).setEnable(true);
					}else{
						dhcpList.get(0).setEnable(false);
					}
					
					//设置给定信息是否可用
					setEditsEnabled(dhcpCheckBox.isChecked());
					
					LoadingDialog.show(FunSDK.TS("Waiting2"));
					LoadingDialog.setCancelable( false);
					
					// A failure reply flips the checkbox back in OnFunSDKResult; a success
					// re-applies the field state and closes the dialog.
					FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "NetWork.NetDHCP", configData.getSendData("NetWork.NetDHCP", dhcpList)
							, -1, 5000, 0);
				}else{
					Toast.makeText(getApplication(), FunSDK.TS("Not_config"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
