/*
 * Runs a local network device search and lists the devices found. The user can pull down to search
 * again or tap a device to continue adding it. searchDevices starts the SDK search, and the 5126
 * message in OnFunSDKResult decodes the results into deviceList, which backs the adapter. A tap
 * passes the chosen SDK_CONFIG_NET_COMMON_V2 record to AddDeviceBySearchActivity.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.core.adapter.DeviceAdapter;
import app.player.base.BaseActivity;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceResultActivity extends BaseActivity {

    public List<SDK_CONFIG_NET_COMMON_V2> deviceList ;

    public MyListView deviceListView;
    public DeviceAdapter deviceAdapter;

    public ImageView backButton;

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent) {

        // Any failed SDK call closes the loading dialog and ends a pending pull-to-refresh before
        // the generic error handler runs, so the list isn't left stuck refreshing.
        if (msg.arg1 < 0) {
            LoadingDialog.dismiss();
            if (deviceListView != null && deviceListView.isRefreshing()) {
                deviceListView.stopRefresh();
            }
            // 错误处理
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str,false);
            return 0;
        }

        switch (msg.what) {
            // 设备搜索
            case 5126:
                // arg2 is the number of devices found; pData holds that many packed records, which
                // are decoded into freshly created structs.
                int count = msg.arg2;
                if (count == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                } else {
                    SDK_CONFIG_NET_COMMON_V2[] commonAry = new SDK_CONFIG_NET_COMMON_V2[count];
                    for (int i = 0; i < count; i++) {
                        commonAry[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    DataConverter.bytesToObj(commonAry, msgContent.pData);
                    for (int i = 0; i < count; i++) {
                        SDK_CONFIG_NET_COMMON_V2 obj = commonAry[i];
                        // equals-based contains keeps devices from being listed twice.
                        if (!deviceList.contains(obj)) {
                            deviceList.add(obj);
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
                if (deviceListView != null) {
                    // A pull-to-refresh calls searchDevices, so its refreshing state is ended here
                    // when the results arrive.
                    if (deviceListView.isRefreshing()) {
                        deviceListView.stopRefresh();
                    }
                }
                LoadingDialog.dismiss();
                break;

        }
        return 0;
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_device_result);
        // Order matters here. initViews looks up the views that initListeners and initAdapter use,
        // and initAdapter creates deviceList before searchDevices clears it.
        initViews();
        initListeners();
        initAdapter();

        MyEyeApplication.getInstance().addActivity(this);
    }

    public final void initAdapter() {
        deviceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        deviceListView.setAdapter(deviceAdapter);
        searchDevices();
    }

    public final void initListeners() {
        backButton.setOnClickListener(this);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                // Row 0 is not a device, so device rows map to deviceList index pos - 1.
                if (pos <= 0) {
                    return;
                }
                SDK_CONFIG_NET_COMMON_V2 infos = deviceList.get(pos - 1);

                Intent intent = new Intent(SearchDeviceResultActivity.this, AddDeviceBySearchActivity.class);
                Bundle bundle = new Bundle();
                // The record travels as a Serializable inside a Bundle stored under "value", with
                // the key "obj" inside it.
                bundle.putSerializable("obj", infos);
                intent.putExtra("value", bundle);
                SearchDeviceResultActivity.this.startActivity(intent);
            }
        });
        deviceListView.setXListViewListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchDevices();
                // Shows the list emptied by searchDevices until the new results arrive.
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    public final void initViews() {
        backButton = findViewById(R.id.iv_back_btn);

        deviceListView = findViewById(R.id.pslv_search_result);
        deviceListView.setPullLoadEnable(false);// 禁止上拉
        deviceListView.setPullRefreshEnable(true);
    }

    /**
     * Clears old results, shows a loading dialog the user can't cancel, and starts the SDK search.
     * The dialog closes when the 5126 reply or an error arrives.
     */
    public final void searchDevices() {
        deviceList.clear();
        LoadingDialog.show(this);
        LoadingDialog.setCancelable(false);
        LoadingDialog.show(FunSDK.TS("LOADING"));
        FunSDK.DevSearchDevice(getUserId(),0, 0);
    }
}
