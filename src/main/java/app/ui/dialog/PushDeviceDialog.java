/*
 * Lists the devices that can receive push alarms, each with a toggle that turns pushing on or off
 * for that device through the SDK. The constructor registers this page as an SDK result receiver,
 * builds the device list from DeviceManager and wires up the list view. Toggle requests send the
 * row position as the sequence number, and OnFunSDKResult uses that number to find the device
 * again and then either restarts PushService or updates its linked and unlinked lists. loadDevices
 * rebuilds the shared device vector from scratch, so positions only match requests sent while the
 * order has not changed.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.DeviceInfo;
import com.lib.entity.PushDeviceInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import ui.adapter.PushDeviceAdapter;
import app.player.core.utils.StringUtils2;

import java.util.Vector;

@SuppressLint("HandlerLeak")
public class PushDeviceDialog extends BasePage implements
		android.widget.AdapterView.OnItemClickListener{
	
	public View rootView;
	public Context context;
	public MyListView listView;
	public PushDeviceAdapter deviceAdapter;
	/**
	 * Handle returned by registering this page with the SDK; it is used for requests when
	 * PushService has no handle of its own, and unregister releases it.
	 */
	public int regId;
	
	public Vector<PushDeviceInfo> devices;
	public Intent intent ;
	
	public PushDeviceDialog(Context context, View rootView){
		this.context = context;
		this.rootView = rootView;
		
		devices = DeviceManager.getInstance().getPushDevices();
		regId = FunSDK.RegUser(this); 
		
		loadDevices();
		initView();
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		System.out.println("PushDlg,msg.what--->" + msg.what + ";msg.arg1:"+ msg.arg1 + ";ex.str:"+ ex.str);
		// ex.seq is the list position sent with the request; a seq outside the vector gives -1 and
		// nothing else happens.
		PushDeviceInfo info = (ex.seq >= 0 && ex.seq < devices.size()) ? (PushDeviceInfo) devices.get(ex.seq) : null;
		if(info == null){
			return -1;
		}
		// A negative arg1 restarts PushService with this device's serial and a pushFlag that
		// depends on the message: true for 6000, false for 6001. The intent is the one built in
		// initView, so its extras carry over from earlier calls.
		if (msg.arg1 < 0) {
			intent.putExtra("sn", info.getSn());
			switch (msg.what) {
				case 6000: {
					intent.putExtra("pushFlag", true);
				}
				break;
	            case 6001: {
	            	intent.putExtra("pushFlag", false);
	            }
	            break;
			}
			context.startService(intent);			
			return 0;
		}
		// A non-negative arg1 moves the device between PushService's two static lists; the two
		// message codes pass those lists in opposite order.
		switch (msg.what) {
			case 6000: {
				PushService.moveDevice(PushService.linkedDevices, PushService.unlinkedDevices, info);
			}
			break;
            case 6001: {
            	PushService.moveDevice(PushService.unlinkedDevices, PushService.linkedDevices, info);
            }
            break;
		}
		return 0;
	}
	
	public void addDevice(PushDeviceInfo info) {
		devices.addElement(info);
		// loadDevices then clears the vector and rebuilds it from DeviceManager, so the final
		// contents follow that list and not only the appended entry.
		loadDevices();
		deviceAdapter.notifyDataSetChanged();
		if (listView.isRefreshing()) {
			listView.stopRefresh();
		}
	}
	
	public void removeDevice(String sn) {
		// Removes only the first entry whose non-empty serial equals sn; null entries are skipped.
		if (null != devices && devices.size() > 0) {
			int index = -1;
			for (int i = 0; i < devices.size(); i++) {
				PushDeviceInfo info = devices.get(i);
				if (info != null) {
					if (StringUtils2.isNotEmpty(info.getSn())
							&& info.getSn().equals(sn)) {
						index = i;
						break;
					}
				}
			}
			if (index > -1) {
				devices.removeElementAt(index);
				deviceAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public final void initView(){
		// Stops any running PushService, then starts it again with pushFlag false.
		intent = new Intent(context, PushService.class);
		context.stopService(intent);
		intent.putExtra("pushFlag" ,false);
		context.startService(intent);
		
		listView = (MyListView)rootView.findViewById(R.id.lv_push_list);
		registerView(prepareView(listView));
		deviceAdapter = new PushDeviceAdapter(context, devices);
		deviceAdapter.setListener(new PushDeviceAdapter.OnButtonClickListener() {
			
			@Override
			public void onButtonClick(int position, View obj) {
				PushDeviceInfo info = (PushDeviceInfo) devices.get(position);
				// Devices with a serial-number style ID are linked or unlinked through the push
				// client with their login name and password; other devices get a one-byte alarm
				// attribute, 1 for on and 0 for off.
				if (StringUtils2.isSerialNumber(info.getSn())) {
					// The icon and the stored push setting are flipped before the request is sent,
					// and a result carrying this position is what later updates PushService.
					if ( info.getPush(context ,false)) {
						((ImageView) obj).setImageDrawable(context.getResources().getDrawable(R.drawable.checked_no));
						info.setPush(context, false);
						MpsClient.UnlinkDev(PushService.getSdkHandle() >= 0 ? PushService.getSdkHandle(): regId, info.getSn(), position);
					} else {
						((ImageView) obj).setImageDrawable(context.getResources().getDrawable(R.drawable.checked_yes));
						info.setPush(context, true);
						MpsClient.LinkDev(PushService.getSdkHandle() >= 0 ? PushService.getSdkHandle(): regId,
								DataConverter.bytesToString(info.getInfo().st_0_Devmac),
								DataConverter.bytesToString(info.getInfo().st_4_loginName),
								DataConverter.bytesToString(info.getInfo().st_5_loginPsw), position);
					}
				} else {
					byte[] bData = new byte[1];
					if (info.getPush(context, false)) {
						((ImageView) obj).setImageDrawable(context.getResources().getDrawable(R.drawable.checked_no));
						info.setPush(context, false);
						bData[0] = 0;
					} else {
						((ImageView) obj).setImageDrawable(context.getResources().getDrawable(R.drawable.checked_yes));
						info.setPush(context, true);
						bData[0] = 1;
					}
					FunSDK.DevSetAttrAlarm(PushService.getSdkHandle() >= 0 ? PushService.getSdkHandle(): regId,
							DataConverter.bytesToString(info.getInfo().st_0_Devmac),
							2, bData, 1, 1, 10000, position);
				}
			}
		});
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					public Void doInBackground(Void... params) {
						// The one-second pause runs off the main thread; onPostExecute then
						// reloads on the main thread and closes the refresh header.
						SystemClock.sleep(1000);
						return null;
					}

					@Override
					public void onPostExecute(Void result) {
						loadDevices();
						deviceAdapter.notifyDataSetChanged();
						if (listView.isRefreshing()) {
							listView.stopRefresh();
						}
						cancel(true);
					}
				}.execute();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View obj, int arg2, long arg3) {
		// Rows without the serial TextView are ignored; the serial shown in the row is what gets
		// sent to the result screen.
		TextView tv = (TextView) obj.findViewById(R.id.tv_push_dev_sn);
		if (null == tv) {
			return;
		}
		String sn = ((TextView) obj.findViewById(R.id.tv_push_dev_sn)).getText().toString();
		DeviceInfo info = DeviceManager.getInstance().getOrCreateDeviceInfo(sn);
		Intent intent = new Intent(context, PushResultActivity.class);
		intent.putExtra("sn_val", sn);
		intent.putExtra("Notif", true);
		if (info != null && info.info != null && info.info.GetChnCount() > 0) {
			intent.putExtra("channel_val", info.info.GetChnCount());
		} else {
			intent.putExtra("channel_val", -1); // 在不知通道个数时候通道传-1
		}
		context.startActivity(intent);
	}
	
	/**
	 * Rebuilds devices from scratch by PushService's rule (its indexes are the seq of the link
	 * requests): entries whose MAC fails isValidMac are skipped, and duplicates as judged by
	 * PushDeviceInfo.equals are dropped.
	 */
	public final void loadDevices() {
		devices.removeAllElements();
		for (SDBDeviceInfo info : DeviceManager.getInstance().getDeviceList()) {
			String sn = DataConverter.bytesToString(info.st_0_Devmac);
			if (StringUtils2.isValidMac(sn)) {
				PushDeviceInfo devInfo = new PushDeviceInfo(sn, info);
				if(!devices.contains(devInfo)){
					devices.addElement(devInfo);
				}
			}
		}
	}
	
	/**
	 * Pairs with the registration in the constructor; after this the page no longer receives SDK
	 * results.
	 */
	public void unregister() {
		FunSDK.UnRegUser(regId);
	}
	
	public void refresh() {
		loadDevices();
		// The adapter can be null if refresh runs before initView has built it.
		if (null != deviceAdapter) {
			deviceAdapter.notifyDataSetChanged();
		}
	}
	
	public void updateDevice(String sn, SDBDeviceInfo info) {
		if (StringUtils2.isNotEmpty(sn)) {
			for (PushDeviceInfo devInfo : devices) {
				// Finds the entry by its old serial and gives it the serial decoded from the new
				// info, so later lookups must use the new value.
				if (devInfo.getSn().equals(sn)) {
					devInfo.setSn(DataConverter.bytesToString(info.st_0_Devmac));
					devInfo.setInfo(info);
					deviceAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
