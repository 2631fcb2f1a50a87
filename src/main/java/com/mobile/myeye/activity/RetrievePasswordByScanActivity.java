/*
 * Lets the user recover a device password in one of two ways: scanning a QR code, or picking a
 * device found by a local network search. The search calls FunSDK.DevSearchDevice, and results
 * come back as message 5126 in OnFunSDKResult, which fills deviceList. Tapping a device sends a
 * not-logged-in GetSafetyAbility query, and its 5150 reply decides whether
 * RetrievePasswordActivity opens. A scanned or device-supplied QR text is sent to a web service by
 * fetchNotifyInfo on an OkHttp thread. The answer is posted to the main-looper handler, which
 * shows where the reset code went, or shows the code itself.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mobile.myeye.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.core.adapter.DeviceAdapter;
import app.player.base.BaseActivity;
import app.ui.dialog.DialogUtils;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordByScanActivity extends BaseActivity {

    /**
     * Backs the adapter and is cleared by every search; a device's index here is also the sequence
     * number that its GetSafetyAbility reply carries back.
     */
    public List<SDK_CONFIG_NET_COMMON_V2> deviceList ;

    public MyListView deviceListView;
    public DeviceAdapter deviceAdapter;


    /**
     * Bound to the main looper because fetchNotifyInfo's OkHttp callback runs on a background
     * thread, and Toasts and dialogs must be shown from the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // msg.obj is always a NotifyInfo built in fetchNotifyInfo. An empty target (phone,
            // email or code) is treated as an unrecognised QR code before what is looked at.
            RetrievePasswordActivity.NotifyInfo info = (RetrievePasswordActivity.NotifyInfo) msg.obj;
            if (StringUtils2.isEmpty(info.getNotifyTo())) {
                Toast.makeText(RetrievePasswordByScanActivity.this,FunSDK.TS("Illegal_QR_code"),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // what is 0 for a phone, 1 for an email and 2 for a security code, in the order
            // fetchNotifyInfo tests the JSON keys.
            switch (msg.what) {
                case 0:
                    Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("code_send_to") + ":" + info.getNotifyTo() + "  " + FunSDK.TS("pls_check"),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(RetrievePasswordByScanActivity.this, FunSDK.TS("code_send_to") + ":" + info.getNotifyTo() + "  " + FunSDK.TS("pls_check"),
                            Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    // The security code itself is shown as the dialog text; both buttons only
                    // dismiss it.
                    DialogUtils.showConfirmDialog(RetrievePasswordByScanActivity.this, FunSDK.TS("code"),
                            info.getNotifyTo(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back:
                finish();
                break;
            // Scanning needs the camera, so the permission check comes before the scanner is
            // opened.
            case R.id.retrieve_pwd_btn:
                requestCameraPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent) {

        // A negative arg1 is a failed SDK call. The loading dialog is closed first so it doesn't
        // stay up on any error path.
        if (msg.arg1 < 0) {
            LoadingDialog.dismiss();
            // A failed GetSafetyAbility query is reported as the device not supporting a reset,
            // not passed to the generic error handler.
            if ("GetSafetyAbility".equals(msgContent.str)) {
                // 设备可能不支持忘记密码
                Toast.makeText(this,FunSDK.TS("dev_not_support_reset_devPwd"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // 错误处理
                ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str,false);
            }
            return 0;
        }

        switch (msg.what) {
            // 设备搜索
            case 5126:
                // arg2 holds the number of devices found, and pData holds that many packed
                // SDK_CONFIG_NET_COMMON_V2 records.
                int count = msg.arg2;
                if (count == 0) {
                    Toast.makeText(this, FunSDK.TS("No_device"), Toast.LENGTH_SHORT).show();
                } else {
                    // The array is filled with empty structs first so bytesToObj has objects to
                    // decode into.
                    SDK_CONFIG_NET_COMMON_V2[] commonAry = new SDK_CONFIG_NET_COMMON_V2[count];
                    for (int i = 0; i < count; i++) {
                        commonAry[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    DataConverter.bytesToObj(commonAry, msgContent.pData);
                    for (int i = 0; i < count; i++) {
                        SDK_CONFIG_NET_COMMON_V2 obj = commonAry[i];
                        // contains() uses equals, so a device equal to one already listed is added
                        // only once.
                        if (!deviceList.contains(obj)) {
                            deviceList.add(obj);
                        }
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
                // Pull-to-refresh triggers a search, so the list's pending pull state is ended
                // here once results arrive.
                if (deviceListView != null) {
                    if (deviceListView.isPullLoading()) {
                        deviceListView.stopLoadMore();
                    }
                }
                LoadingDialog.dismiss();
                break;

            // 设备数据获取成功
            case 5150:
                LoadingDialog.dismiss();
                if ("GetSafetyAbility".equals(msgContent.str)) {

                    HandleConfigData<GetSafetyAbility> getSafetyAbilityHandleConfigData = new HandleConfigData<>();
                    if (getSafetyAbilityHandleConfigData.getDataObj(DataConverter.bytesToString(msgContent.pData),GetSafetyAbility.class)) {

                        GetSafetyAbility getSafetyAbility = (GetSafetyAbility) getSafetyAbilityHandleConfigData.getObj();
                        // seq is the pos - 1 index passed to DevConfigJsonNotLogin on item click,
                        // so it picks the tapped device. A search finishing in between could
                        // change what sits at that index.
                        SDK_CONFIG_NET_COMMON_V2 devInfo = deviceList.get(msgContent.seq);
                        if (devInfo == null) {
                            return 0;
                        }

                        // Any positive capability leads to an encoding into one number: 0–2 when
                        // VerifyQRCode is 0 or 2, and 3–5 when it is 1, offset by Question (0, 1
                        // or 2). For example, VerifyQRCode 1 and Question 2 gives 5.
                        if (getSafetyAbility.getQuestion() > 0
                                || getSafetyAbility.getVerifyQRCode() > 0) {
                            // -1: nothing is stored for unknown combinations
                            int vaValue = -1;
                            if (getSafetyAbility.getVerifyQRCode() == 0 || getSafetyAbility.getVerifyQRCode() == 2) {
                                if (getSafetyAbility.getQuestion() == 0) {
                                    vaValue = 0;
                                } else if(getSafetyAbility.getQuestion() == 1) {
                                    vaValue = 1;
                                } else if(getSafetyAbility.getQuestion() == 2){
                                    vaValue = 2;
                                }
                            } else if (getSafetyAbility.getVerifyQRCode() == 1) {
                                if (getSafetyAbility.getQuestion() == 0) {
                                    vaValue = 3;
                                } else if(getSafetyAbility.getQuestion() == 1) {
                                    vaValue = 4;
                                } else if(getSafetyAbility.getQuestion() == 2) {
                                    vaValue = 5;
                                }
                            }


                            // If a combination matches none of the cases above (for example
                            // Question 3), nothing is written. The read below then returns the
                            // value stored for this serial by an earlier query, or 0.
                            if (vaValue >= 0) {
                                PreferenceUtils.getInstance(this.getApplicationContext())
                                        .putInt(DataConverter.bytesToString(devInfo.st_14_sSn) + "QuestionORVerifyQRCode",
                                                vaValue);
                            }
                        } else {
                            // When neither capability is positive, 0 is stored, which always ends
                            // in the "not supported" message.
                            PreferenceUtils.getInstance(this.getApplicationContext())
                                    .putInt(DataConverter.bytesToString(devInfo.st_14_sSn) + "QuestionORVerifyQRCode",
                                            0);
                        }

                        // The value is keyed by the device serial plus the suffix
                        // "QuestionORVerifyQRCode", so it stays per device across launches.
                        int va = PreferenceUtils.getInstance(this)
                                .getInt(DataConverter.bytesToString(devInfo.st_14_sSn) + "QuestionORVerifyQRCode", 0);

                        // Only 4 and 5 (VerifyQRCode 1 together with Question 1 or 2) open the
                        // reset screen. A value of 3 (VerifyQRCode 1, Question 0) still shows the
                        // "not supported" message.
                        if (va > 3) {
                            Intent it = new Intent(this,
                                    RetrievePasswordActivity.class);
                            it.putExtra("DevSN", DataConverter.bytesToString(devInfo.st_14_sSn));
                            startActivity(it);
                        } else {
                            Toast.makeText(this,FunSDK.TS("dev_not_support_reset_devPwd"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if ("GetVerifyQRCode".equals(msgContent.str)) {

                    if (msgContent.pData != null && msgContent.pData.length > 0) {

                        JSONObject infos = null;
                        try {
                            // The expected shape is
                            // {"GetVerifyQRCode":{"VerifyQRCode":{"Text":...}}}. A missing
                            // GetVerifyQRCode object makes optJSONObject return null, so the next
                            // line would dereference null.
                            infos = new JSONObject(DataConverter.bytesToString(msgContent.pData));

                            JSONObject object = infos.optJSONObject("GetVerifyQRCode");

                            String str = object.optJSONObject("VerifyQRCode").optString("Text");

                            // optString never returns null, so this check always passes; an empty
                            // Text still reaches fetchNotifyInfo.
                            if (str != null) {
                                fetchNotifyInfo(str);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }

                break;
        }
        return 0;
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.retrieve_pwd_dlg);
        initViews();
    }

    /**
     * Builds the two method labels and the device list. It ends by starting a first search, so
     * results begin loading as soon as the screen opens.
     */
    public final void initViews() {
        TextView tvWay1 = findViewById(R.id.tv_way1);
        tvWay1.setText(FunSDK.TS("way") + " 1:" + FunSDK.TS("skill_dev_code_reset_pwd"));

        TextView tvWay2 = findViewById(R.id.tv_way2);
        tvWay2.setText(FunSDK.TS("way") + " 2:" + FunSDK.TS("local_network_reset_pwd"));

        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        deviceListView = findViewById(R.id.pslv_search_result);
        // Only pull-down refresh is enabled; it reruns the search rather than paging.
        deviceListView.setPullLoadEnable(false);// 禁止上拉
        deviceListView.setPullRefreshEnable(true);
        // The list is created before the adapter so the adapter and the search handler share the
        // same instance.
        deviceList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        deviceAdapter.setEditable(true);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long id) {
                // Row 0 is not a device, and device rows are offset by one. pos 1 maps to
                // deviceList index 0.
                if (pos <= 0) {
                    return;
                }
                SDK_CONFIG_NET_COMMON_V2 infos = deviceList.get(pos - 1);
                LoadingDialog.show(FunSDK.TS("Waiting2"));
                // The query is sent without logging in, with a 5000 timeout value. The final pos -
                // 1 is what the 5150 branch reads back as msgContent.seq.
                FunSDK.DevConfigJsonNotLogin(getUserId(),
                        DataConverter.bytesToString(infos.st_14_sSn),
                        "GetSafetyAbility", "", 0x672,
                        -1, 0, 5000, pos - 1);
            }
        });
        deviceListView.setXListViewListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchDevices();
                // searchDevices has just cleared deviceList, so this shows the empty list right
                // away while the new search runs.
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore() {

            }
        });
        searchDevices();
    }

    /**
     * The raw QR text is URL-encoded as UTF-8 before StringUtils2.buildUrl puts it into the
     * request URL. An unsupported encoding only prints a stack trace.
     */
    public void fetchNotifyInfo(String urlStr) {
        try {
            String qrCodeStr = URLEncoder.encode(urlStr, "UTF-8");
            String url = StringUtils2.buildUrl(this, qrCodeStr);
            // A new client is built per call, with a 10 s connect timeout and a 20 s read timeout.
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().get().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This runs on an OkHttp worker thread; results go through handler, not
                    // straight to the UI.
                    String str = response.body().string();
                    JSONObject infos = null;
                    try {
                        infos = new JSONObject(str);
                        // Keys are tested in a fixed order: notifyPhone, then notifyEmail, then
                        // securityCode. Only the first one present is reported. A response with
                        // none of them posts nothing.
                        if (infos.has("notifyPhone")) {
                            String phone = infos.optString("notifyPhone");
                            String sn = infos.optString("sn");
                            Message message = new Message();
                            message.what = 0;
                            message.obj = new RetrievePasswordActivity.NotifyInfo(sn, phone);
                            handler.sendMessage(message);
                        } else if (infos.has("notifyEmail")) {
                            String email = infos.optString("notifyEmail");
                            String sn = infos.optString("sn");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = new RetrievePasswordActivity.NotifyInfo(sn, email);
                            handler.sendMessage(message);
                        } else if (infos.has("securityCode")) {
                            String code = infos.optString("securityCode");
                            String sn = infos.optString("sn");
                            Message message = new Message();
                            message.what = 2;
                            message.obj = new RetrievePasswordActivity.NotifyInfo(sn, code);
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears results before searching so refreshed results don't pile onto old ones. The loading
     * dialog can't be cancelled and is closed by the 5126 or error branch of OnFunSDKResult.
     */
    public final void searchDevices() {
        deviceList.clear();
        LoadingDialog.show(this);
        LoadingDialog.setCancelable(false);
        LoadingDialog.show(FunSDK.TS("LOADING"));
        FunSDK.DevSearchDevice(getUserId(),0, 0);
    }

    /**
     * Request code 1 is used here and also for the scanner activity result; they arrive through
     * different callbacks.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            goToScanQRCodePage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The scanner returns its decoded text under the "core_result" extra. An empty
                // result is dropped without a message.
                String qrCodeStr = data.getStringExtra("core_result");
                if (!StringUtils2.isEmpty(qrCodeStr))
                    fetchNotifyInfo(qrCodeStr);
            }
        }
    }

    private void goToScanQRCodePage() {
        Intent it = new Intent(
                this, CaptureActivity.class);
        startActivityForResult(it, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denied or cancelled request (an empty grantResults) leaves the user on this screen
            // without scanning.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToScanQRCodePage();
            }
        }
    }
}
