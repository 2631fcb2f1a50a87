/*
 * Lists nearby Wi-Fi access points whose SSID contains one of AppConfig.wifiPrefixes and for which
 * WiFiDevice.findBySsidAndMac returns null. The user can pull to rescan, and tapping an entry
 * switches the phone onto that access point. A background task then polls the connection for about
 * five seconds and posts the outcome to resultHandler on the main thread. On failure the handler
 * shows a timeout toast. On success it forwards the Wi-Fi details and password received in the
 * launching intent, together with the chosen device, to QuickConfigResultActivity with linkType 1.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.WiFiDevice;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import app.player.adapter.WifiDeviceAdapter;
import app.player.base.BaseActivity;
import app.core.common.task.TaskExecutor;
import app.player.util.AppConfig;
import app.player.util.StringUtils;
import app.player.common.util.WifiConfigHelper;

import app.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DirectLinkActivity extends BaseActivity {

	public ImageView backButton;
	public MyListView listView;
	public WifiManager wifiManager;
	public List<WiFiDevice> devices;
	public BaseAdapter adapter;

	/**
	 * These four values come from the launching intent and are passed through unchanged to
	 * QuickConfigResultActivity.
	 */
	public WifiInfo wifiInfo;
	public ScanResult scanResult;
	public DhcpInfo dhcpInfo;
	public String password;

	@Override
	public void onViewClick(int viewId) {
		if (viewId == R.id.iv_derect_link_back_btn) {
			finish();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.activity_direct_link);
		backButton = (ImageView) findViewById(R.id.iv_derect_link_back_btn);
		listView = (MyListView) findViewById(R.id.lv_pderect_link_list);
		listView.setPullLoadEnable(false);

		loadIntentData();

		setListeners();
	}

	public final void loadIntentData() {
		wifiInfo = getIntent().getParcelableExtra("wifiInfo");
		scanResult = getIntent().getParcelableExtra("wifiResult");
		dhcpInfo = getIntent().getParcelableExtra("wifiDhcp");
		password = getIntent().getStringExtra("password");
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The scan runs asynchronously, so the immediate scanWifi call lists whatever results the
		// system already holds; a pull refresh reads them again.
		wifiManager.startScan();
		devices = new ArrayList<WiFiDevice>();
		adapter = new WifiDeviceAdapter(this, devices);
		listView.setAdapter(adapter);
		scanWifi();
	}

	/**
	 * Lists the scanned access points that belong to devices which are not added yet.
	 */
	public final void scanWifi() {
		devices.clear();
		List<ScanResult> scanResultList = wifiManager.getScanResults();
		boolean isMyDevice;
		for (ScanResult result : scanResultList) {
			// Entries with an empty SSID or the literal "0x" SSID are skipped.
			if (StringUtils.isEmpty(result.SSID) || result.SSID.equals("0x")) {
				continue;
			}
			isMyDevice = false;
			for (String prefix : AppConfig.wifiPrefixes) {
				// The match is a case-insensitive substring test, e.g. a prefix "Cam" matches the
				// SSID "my_cam_01".
				if (result.SSID.toLowerCase().contains(prefix.toLowerCase())) {
					isMyDevice = true;
					break;
				}
			}
			if (isMyDevice) {
				WiFiDevice wifiDevice = new WiFiDevice();
				// The SSID is stored unquoted so it compares equal to the connection SSID, which
				// the polling loop unquotes the same way.
				wifiDevice.ssid = StringUtils.unquote(result.SSID);
				wifiDevice.mac = result.BSSID;
				if (WiFiDevice.findBySsidAndMac(wifiDevice) == null) {
					// contains compares with WiFiDevice.equals, so what counts as a repeat entry
					// depends on that method.
					if (devices.contains(wifiDevice) == false) {
						devices.add(wifiDevice);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	public final void setListeners() {
		backButton.setOnClickListener(this);
		listView.setXListViewListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Waits 2 s off the main thread; onPostExecute then rebuilds the list and
						// ends the refresh animation on the main thread.
						SystemClock.sleep(2000);
						return null;
					}

					protected void onPostExecute(Void result){
						scanWifi();
						listView.stopRefresh();
					}
				}.execute();
			}
			@Override
			public void onLoadMore() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored and the other positions are shifted down by one, e.g.
				// position 1 selects devices.get(0).
				if(position == 0){ return;}
				final WiFiDevice device = devices.get(position - 1);
				// Rebinds the loading dialog to this activity if it has no activity or its
				// activity is finishing, before setting the message.
				if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
					LoadingDialog.show(DirectLinkActivity.this);
				}
				LoadingDialog.setCancelable(false);
				LoadingDialog.show(FunSDK.TS("Direct_Link_Device"));
				// Polling starts only when connectToWifi reports success; otherwise the dialog is
				// dismissed and a failure toast shown.
				if (WifiConfigHelper.getInstance(DirectLinkActivity.this).connectToWifi(device.ssid)) {
					TaskExecutor.getInstance().execute(new Thread(){
						public void run() {
							// Wait until the phone has joined the device's access point
							long startTime = System.currentTimeMillis();
							// Checks every 500 ms, so roughly ten checks run before the 5000 ms
							// limit posts what=0. A match waits 2 s more, then posts what=1
							// carrying the device.
							while(true) {
								long currTime = System.currentTimeMillis();
								if(StringUtils.unquote(wifiManager.getConnectionInfo().getSSID()).equals(device.ssid)
										&& wifiManager.isWifiEnabled()){
									SystemClock.sleep(2000);
									Message m = new Message();
									m.what = 1;
									m.obj = device;
									resultHandler.sendMessage(m);
									break;
								}
								if(currTime - startTime >= 5000){ //5s
									resultHandler.sendEmptyMessage(0);
									break;
								}
								SystemClock.sleep(500);
							}
						}
					}, 4);
				} else {
					LoadingDialog.dismiss();
					Toast.makeText(DirectLinkActivity.this, FunSDK.TS("Wifi_Connect_Failed"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Bound to the main looper so the polling thread can post to it; every message dismisses the
	 * loading dialog first.
	 */
	public Handler resultHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismiss();
			switch(msg.what){
				case 0:
					Toast.makeText(DirectLinkActivity.this, FunSDK.TS("EE_DVR_SDK_TIMEOUT"), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Intent intent = new Intent(DirectLinkActivity.this, QuickConfigResultActivity.class);
					intent.putExtra("wifiInfo", wifiInfo);
					intent.putExtra("wifiResult", scanResult);
					intent.putExtra("wifiDhcp", dhcpInfo);
					intent.putExtra("password", password);
					intent.putExtra("linkType", 1);
					intent.putExtra("wiFiDevice", (WiFiDevice)msg.obj);
					startActivity(intent);
					// Finishing after the launch keeps this list out of the back stack.
					finish();
					break;
				default:break;
			}
		}
	};

	
}
