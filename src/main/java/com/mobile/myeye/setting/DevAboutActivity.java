/*
 * Shows the current device's details on a settings screen. From it the user can reboot the device,
 * start a firmware upgrade, open a QR code screen for the serial number, and push the phone's time
 * zone, daylight-saving rule and clock to the device. initLayout binds the views, then
 * reloadDevInfo sends the device queries and one HTTP lookup, then registers a receiver for
 * upgrade progress; reloadDevInfo must run first because it sets mDevice, which every later device
 * call reads. Device replies come back asynchronously through onConfigResult and OnFunSDKResult,
 * which fill the views. HTTP replies arrive on background threads and reach the UI through a
 * main-looper Handler or Runnable. Fields such as devTimeStr, checkRet and locationBean carry
 * state from a request to the reply or click that later uses it.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DSTimeBean;
import com.lib.bean.DayLightTimeBean;
import com.lib.bean.DeviceInfo;
import com.lib.bean.EncryptChipInfoBean;
import com.lib.bean.HandleConfigData;
import com.lib.bean.LocationBean;
import com.lib.bean.SystemInfoBean;
import com.lib.bean.TimeZoneBean;
import com.lib.devbean.DEV_StatusNatInfo_JSON;
import com.lib.devbean.DEV_SystemInfo_JSON;
import com.lib.sdk.struct.SDK_NatStatusInfo;
import com.mobile.myeye.service.DeviceUpdateService;
import com.mobile.myeye.view.circular.CircularProgressView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.myeye.widget.TimeTextView;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;
import app.player.core.util.Logger;
import app.player.core.utils.StringUtils2;
import core.camera.app.util.StringUtils3;
import app.common.ReceiverUtils;
import app.data.DataConverter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The touch listener only tints rows while they are pressed; clicks still reach onViewClick
 * because onTouch returns false.
 */
public class DevAboutActivity extends BaseConfigActivity implements View.OnTouchListener, SDK_NatStatusInfo.SDK_NatStatusInfo_Status {

    /**
     * Created and registered in registerUpgradeReceiver and unregistered in onDestroy, so it
     * exists for the whole visible life of the screen.
     */
    public BroadcastReceiver statusReceiver;
    /**
     * Filled by the Status.NatInfo request and replaced by the object handed back in
     * onConfigResult.
     */
    public DEV_StatusNatInfo_JSON netInfoStatus;
    /**
     * Replaced by the SystemInfo result; onViewClick reads its serialNo for the QR screen, so it
     * must hold a result before the serial row is tapped.
     */
    public DEV_SystemInfo_JSON info;
    public ConfigHelper natGetRequest;
    public ConfigHelper infoGetRequest;

    /**
     * Device time as "yyyy-MM-dd HH:mm:ss" text. The time query reply or setDeviceTime writes it,
     * and the OPTimeSetting reply reads it back, so it must still hold the value that was sent
     * when that reply arrives.
     */
    public String devTimeStr;
    /**
     * Built on the first tap of the time text and reused afterwards.
     */
    public SweetAlertDialog timeSyncDialog;
    /**
     * Time in milliseconds of the last serial-row click that opened the QR screen; used to drop
     * taps within one second of it.
     */
    public long lastClickTime;

    public ImageView backBtn;
    public TextView nameTextView;
    public TextView snTextView;
    public ImageView snImageView;
    public RelativeLayout snRelativeLayout;
    public TextView hardWareView;
    public TextView softWareView;
    public TextView updateTimeView;
    public TextView devRunTimeView;
    public TimeTextView autoSyncTimeView;
    public TextView videoTypeView;
    public TextView cloudStatusView;
    public RelativeLayout videoUpdateRelativeLayout;
    public TextView videoUpdateText;
    /**
     * Set in reloadDevInfo from DeviceManager; every FunSDK call and HTTP query here uses its
     * devDevId.
     */
    public DeviceInfo mDevice;
    /**
     * Upgrade check result taken from msg.arg1; 1 or more enables the upgrade row, and the value
     * is passed on to DeviceUpdateService.
     */
    public int checkRet;
    public CircularProgressView progressView;
    /**
     * Output of parseQueryJson: the reply's Ret value, negative on device error.
     */
    public int resultCode;
    /**
     * Output of parseQueryJson: the value under the requested key, or null on error.
     */
    public String resultStr;
    /**
     * Last connection type reported by the device; only non-negative values are stored.
     */
    public int mConnectMode;
    /**
     * Null until the General.Location reply is parsed; while null, setTimeZone2 sends only the
     * time zone and skips the location and daylight-saving update.
     */
    public LocationBean locationBean;

    /**
     * Must run after setContentView because each lookup targets the inflated layout. The upgrade
     * row starts non-clickable and only becomes a click target when the upgrade check reports
     * checkRet of 1 or more.
     */
    public final void bindViews() {
        backBtn = findViewById(R.id.iv_dev_about_back_btn);
        snRelativeLayout = findViewById(R.id.rl_dev_about_sn);
        nameTextView = findViewById(R.id.tv_dev_about_name);
        snTextView = findViewById(R.id.tv_dev_about_sn);
        snImageView = findViewById(R.id.iv_dev_about_sn_core);
        hardWareView = findViewById(R.id.tv_dev_about_hardware_version);
        softWareView = findViewById(R.id.tv_dev_about_software_version);
        updateTimeView = findViewById(R.id.tv_dev_about_last_update);
        devRunTimeView = findViewById(R.id.tv_dev_about_running_time);
        autoSyncTimeView = findViewById(R.id.auto_synctime);
        // Underlines the device-time text, which opens the time-sync dialog when clicked.
        autoSyncTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        autoSyncTimeView.getPaint().setAntiAlias(true);// 抗锯齿
        videoTypeView = findViewById(R.id.tv_dev_about_video_type);
        cloudStatusView = findViewById(R.id.tv_dev_about_cloud_status);
        videoUpdateRelativeLayout = findViewById(R.id.rl_dev_about_video_update);
        videoUpdateText = findViewById(R.id.tv_dev_about_video_update);
        progressView = findViewById(R.id.progress_view);
        videoUpdateRelativeLayout.setClickable(false);
        // The reboot button gets the activity as its click listener here rather than in
        // setListeners; the click is handled in the reboot branch of onViewClick.
        findViewById(R.id.reboot_dev).setOnClickListener(this);
    }


    /**
     * The serial row and its QR image both open the QR screen; both also get touch handling so
     * pressing either one tints the row.
     */
    public final void setListeners() {
        backBtn.setOnClickListener(this);
        snRelativeLayout.setOnClickListener(this);
        snImageView.setOnClickListener(this);

        snRelativeLayout.setOnTouchListener(this);
        snImageView.setOnTouchListener(this);
    }

    //查询设备芯片信息
    public final void queryChipOemId(){
        // Asks an HTTP service for the chip OEM id of the device's serial; enqueue returns at once
        // and the reply arrives on an OkHttp worker thread.
        new OkHttpClient()
                .newCall(new Request.Builder().url(System.getProperty("caps.server", "https://caps.devices.example") + "/api/queryDevice?sn=" + mDevice.devDevId).build())
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is turned into a String before
                        // parsing.
                        if (response != null) {
                            String s = response.body().string();
                            // Bad JSON, a missing key or a non-numeric id is caught here, and the
                            // OEM row stays as it was.
                            try {
                                JSONObject result = JSON.parseObject(s);
                                if (result != null && result.containsKey("device")) {
                                    JSONObject jsonObject = result.getJSONObject("device");
                                    if (jsonObject != null && jsonObject.containsKey("chipOemId")) {
                                        String oemId = jsonObject.getString("chipOemId");
                                        if(!StringUtils3.isEmpty(oemId)) {
                                            // Views may only be changed on the main thread, so the
                                            // update is posted to the main looper.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // "3" shows "original(3)" and "12" shows
                                                    // "licensee(12)"; a negative id falls into the
                                                    // licensee branch here.
                                                    int mOEMID = Integer.parseInt(oemId);
                                                    if (mOEMID >= 0 && mOEMID <= 8) {
                                                        ((TextView) findViewById(R.id.tv_oemId)).setText("original" + "(" + mOEMID + ")");
                                                    } else {
                                                        ((TextView) findViewById(R.id.tv_oemId)).setText("licensee" + "(" + mOEMID + ")");
                                                    }
                                                    // The OEM row and its divider stay hidden until one
                                                    // of the two sources delivers an id.
                                                    findViewById(R.id.oemId_rl).setVisibility(View.VISIBLE);
                                                    findViewById(R.id.line_oemId).setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // A network failure does nothing; the row can still appear from the device
                    // command below.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });

        // Asks the device itself for the same chip data. The reply is handled under
        // "EncyptChipInfo" in OnFunSDKResult, where any id up to 8, negatives included, reads as
        // original. Whichever of the two answers arrives last sets the text.
        FunSDK.DevCmdGeneral(getUserId(), mDevice.devDevId, 1020, "EncyptChipInfo", -1, 5000, null, 0, 0);
    }

    /**
     * Parses a device command reply and leaves the outcome in resultCode and resultStr. It returns
     * true only when the JSON parses and Ret is not negative. Callers must read resultStr right
     * after it returns, because the next call overwrites it.
     */
    public final boolean parseQueryJson(String data, String keyName) {
        try {
            JSONObject json = JSON.parseObject(data);
            if (json == null) {
                return false;
            }

            // A negative Ret means the device reported an error; resultStr is cleared so stale
            // text cannot be read as a result.
            resultCode = json.getIntValue("Ret");
            if (resultCode < 0) {// 返回错误
                resultStr = null;
                return false;
            }

            json.getString("SessionID");
            // A missing key leaves resultStr null while still returning true, so callers check
            // resultStr for null.
            resultStr = json.getString(keyName);

            return true;

        } catch (JSONException e) {
            resultStr = null;
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Declared static and holding only a weak reference, so a message still queued after the
     * screen closes does not keep the activity alive.
     */
    public static class VersionHandler extends Handler {
        public WeakReference<DevAboutActivity> activityWeakReference;

        public VersionHandler(DevAboutActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity has already been collected, so the result is dropped.
            DevAboutActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            TextView mReleaseTxt = activity.findViewById(R.id.tv_release_version);
            // what 1 means the server called this firmware a release build; any other value shows
            // Debug.
            mReleaseTxt.setText(msg.what == 1 ? "Release" : "Debug");
        }
    }

    /**
     * Built during field initialization, so the no-argument Handler binds to the looper of the
     * thread constructing the activity, the main thread, which lets it touch views.
     */
    public DevAboutActivity.VersionHandler mHandler = new DevAboutActivity.VersionHandler(this);

    /**
     * Posts {"devId": masked id, "releaseDate": build time} to the firmware server and reports the
     * answer through mHandler. The host comes from a system property and falls back to a built-in
     * default.
     */
    public final void checkDebugVersion(final String sdCardPath, final String releaseDate) {
        JSONObject param = new JSONObject();
        param.put("devId", maskSerialNo(sdCardPath));
        param.put("releaseDate", releaseDate);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(mediaType, param.toJSONString());
        Request request = new Request.Builder().url(System.getProperty("firmware.server", "https://firmware.releases.example") + "/soft/api/infoVersionView/findRelease").post(body).build();
        // Asynchronous; the callbacks run on an OkHttp worker thread, which is why the result goes
        // through mHandler instead of setting the view directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null) {
                    String s = response.body().string();
                    try {
                        JSONObject resp = JSON.parseObject(s);
                        if (resp != null && resp.containsKey("data")) {
                            JSONObject jsonObject = resp.getJSONObject("data");
                            if (jsonObject != null && jsonObject.containsKey("release")) {
                                boolean isRelease = jsonObject.getBoolean("release");
                                // Converts the boolean into a message code that VersionHandler
                                // maps back to a label.
                                mHandler.sendEmptyMessage(isRelease ? 1 : 0);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                }
            }
        });

    }


    /**
     * Hides the middle of the id while keeping its length. "ABCDE3GHIJKLMNOPQRST" has '3' at index
     * 5, so it becomes "ABCDE3GH" + 11 X + "T". With '7' at index 5 it becomes the first 8
     * characters + "XXXXX0000" + the last 3. Both are 20 characters.
     */
    public static String maskSerialNo(String serialNo) {
        try {
            // Compares the character code at index 5, so any character below '5' in code order,
            // letters excluded, takes the first masking pattern.
            if (serialNo.charAt(5) < '5') {
                return serialNo.substring(0, 8) + "XXXXXXXXXXX" + serialNo.substring(19);
            } else {
                return serialNo.substring(0, 8) + "XXXXX0000" + serialNo.substring(17);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return serialNo;
    }


    /**
     * Sends every query the screen needs. It is called from initLayout and again whenever the
     * upgrade receiver gets a "refresh" broadcast, so each call builds fresh request helpers.
     */
    public final void reloadDevInfo() {
        new SDK_NatStatusInfo();
        netInfoStatus = new DEV_StatusNatInfo_JSON();
        info = new DEV_SystemInfo_JSON();
        natGetRequest = new ConfigHelper<>("Status.NatInfo", netInfoStatus, null);
        // Channel -1 marks a device-wide config rather than a per-channel one; the SystemInfo
        // helper below does the same.
        natGetRequest.channel = -1;
        infoGetRequest = new ConfigHelper<>("SystemInfo", info, null);
        infoGetRequest.channel = -1;
        // Both requests are queued first and then sent together by requestConfigs; their results
        // come back one at a time through onConfigResult.
        addGetConfig(natGetRequest);
        addGetConfig(infoGetRequest);
        requestConfigs();
        // Fetched before the direct FunSDK calls below and before queryChipOemId, all of which
        // read mDevice.devDevId.
        mDevice = DeviceManager.getInstance().getCurrentDevice();

        //查询设备系统位置信息和夏令时相关配置
        FunSDK.DevGetConfigByJson(getUserId(), mDevice.devDevId, "General.Location", 1024, -1, 5000, 0);

        queryChipOemId();

        // The reply's arg1 selects the connection-mode label in OnFunSDKResult.
        FunSDK.DevGetConnectType(getUserId(), mDevice.devDevId, 0);
        // 查询设备当前本地日期时间
        FunSDK.DevCmdGeneral(
                getUserId(), mDevice.devDevId,
                1452,
                "OPTimeQuery", -1, 5000, null, 0, 0
        );
    }


    /**
     * Order matters: views must exist before reloadDevInfo, whose replies write into them, and
     * reloadDevInfo must set mDevice before registerUpgradeReceiver reads it.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_about);
        bindViews();
        reloadDevInfo();
        setListeners();
        registerUpgradeReceiver();
    }

    public final void registerUpgradeReceiver() {

        FunSDK.DevCheckUpgrade(this.getUserId(), this.mDevice.devDevId, 0);//发送消息 来检查设备是否有固件升级
        // Only broadcasts carrying this action string reach StatusReceiver; DeviceUpdateService is
        // started later from the upgrade row.
        statusReceiver = new StatusReceiver();
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("com.mobile.myeye.setting.DevAboutActivity");
        ReceiverUtils.registerReceiver(this, statusReceiver, statusIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerUpgradeReceiver.
        unregisterReceiver(statusReceiver);
    }

    public int getPageMode() {
        return 0;
    }

    @Override
    public void onConfigResult(boolean bSuccess, String jsonName, Object o) {
        // The cloud spinner is hidden on every result, success or failure, from either request.
        findViewById(R.id.dev_about_cloud_progress_view).setVisibility(View.GONE);
        if (bSuccess) {
            if (jsonName.equals("Status.NatInfo")) {
                netInfoStatus = (DEV_StatusNatInfo_JSON) o;
                System.out.println("netInfoStatus.getNatStatus()msg.what--->" + netInfoStatus.getNatStatus());


                // Matches the status strings exactly as the device sends them; any other value
                // leaves the cloud status text unchanged.
                if ("Conneted".equals(netInfoStatus.getNatStatus()) == true) {
                    cloudStatusView.setText(FunSDK.TS("SDK_NAT_STATUS_CONNECTED"));
                }

                if ("Disenable".equals(netInfoStatus.getNatStatus()) == true) {
                    cloudStatusView.setText(FunSDK.TS("SDK_NAT_STATUS_DISENABLE"));
                }

                if ("Probing".equals(netInfoStatus.getNatStatus()) == true) {
                    cloudStatusView.setText(FunSDK.TS("SDK_NAT_STATUS_PROBING"));
                }

                if ("Connecting".equals(netInfoStatus.getNatStatus()) == true) {
                    cloudStatusView.setText(FunSDK.TS("SDK_NAT_STATUS_CONNECTING"));
                }
            } else if (jsonName.equals("SystemInfo")) {
                info = (DEV_SystemInfo_JSON) o;
                nameTextView.setText(info.getSerialNo());
                // The serial also fills the SN row; onViewClick treats an empty SN text as "no
                // serial yet".
                snTextView.setText(FunSDK.TS("SerialNumber2") + info.getSerialNo());
                hardWareView.setText(info.getHardWare());
                softWareView.setText(info.getSoftWareVersion());
                updateTimeView.setText(info.getBuildTime());

                // The array is read as days, hours, minutes; {2, 5, 30} displays "2" + days label
                // + "5" + hour label + "30" + minute label.
                int[] runTime = ReceiverUtils.toDayHourMinute(DataConverter.parseNumber(info.getDeviceRunTime()));
                devRunTimeView.setText(runTime[0] + FunSDK.TS("days") + runTime[1] + FunSDK.TS("h") + runTime[2] + FunSDK.TS("m"));
            }
        } else {
            // Either request failing shows the failure text in the cloud status row, even when
            // SystemInfo was the one that failed.
            cloudStatusView.setText(FunSDK.TS("Get_cfg_failed"));
        }
    }

    /**
     * Dispatches device replies by msg.what, with msg.arg1 as the result value or status and
     * msgContent.str naming the command or config. The base class is called for every message
     * after the local handling.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {

            // Upgrade check reply: the spinner is hidden and arg1 decides whether the upgrade row
            // is usable.
            case 5125:
                progressView.setVisibility(View.GONE);
                checkRet = msg.arg1;
                Logger.getInstance(this).log("check-->" + checkRet + "," + msg.arg1);
                // 1 or more means a newer firmware is available; the row only now gets click and
                // touch listeners, so earlier taps do nothing.
                if (checkRet >= 1) {
                    videoUpdateRelativeLayout.setFocusable(true);
                    videoUpdateRelativeLayout.setClickable(true);
                    videoUpdateText.setText(FunSDK.TS("Can_Upgrade"));
                    videoUpdateRelativeLayout.setOnClickListener(this);
                    videoUpdateRelativeLayout.setOnTouchListener(this);
                } else {
                    videoUpdateRelativeLayout.setClickable(false);
                    videoUpdateText.setText(FunSDK.TS("Version_newest"));
                }
                break;
            case 5128:
                // A negative arg1 means the read failed, and both branches are skipped.
                if (msg.arg1 >= 0) {
                    if (msgContent.str.equals("SystemInfo")) {
                        HandleConfigData<SystemInfoBean> result = new HandleConfigData<>();
                        if (result.getDataObj(DataConverter.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                            SystemInfoBean systemInfoBean = result.getObj();
                            // The software version is split on dots and the parts from index 3
                            // onward are joined; "1.2.3.40.50.60.70" has 7 parts and gives
                            // "40506070". Versions with fewer than 7 parts skip the release check.
                            String[] arr = systemInfoBean.getSoftWareVersion().split("\\.");
                            if (arr.length >= 7) {
                                StringBuffer sdCardPath = new StringBuffer();
                                for (int i = 3; i < arr.length; i++) {
                                    sdCardPath.append(arr[i]);
                                }
                                if (sdCardPath.length() > 0)
                                    checkDebugVersion(sdCardPath.toString(), systemInfoBean.getBuildTime());

                            }
                        }
                    } else if (StringUtils3.isEqual(msgContent.str, "General.Location")) {
                        // The parsed location is only stored here; it is modified and sent back
                        // when the user confirms a time sync.
                        HandleConfigData<LocationBean> mHandle = new HandleConfigData<>();
                        if (mHandle.getDataObj(DataConverter.bytesToString(msgContent.pData), LocationBean.class)) {
                            this.locationBean = mHandle.getObj();
                        }
                    }
                }
                break;
            case 5129:
                // Reply to setDeviceTime; on success the ticking display restarts from the time
                // that was sent, read back from devTimeStr.
                if ("OPTimeSetting".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        Toast.makeText(DevAboutActivity.this, FunSDK.TS("Time_Syn_Failure"), Toast.LENGTH_SHORT).show();
                    } else {
                        autoSyncTimeView.setText(devTimeStr);
                        String FORMAT = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
                        try {
                            // If parsing fails, the text is already updated but the ticking clock
                            // is not restarted and no success toast appears.
                            Date t = sdf.parse(devTimeStr);
                            autoSyncTimeView.setDevSysTime(t.getTime());
                            autoSyncTimeView.startTick();
                            Toast.makeText(DevAboutActivity.this, FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 5131:
                if ("OPTimeQuery".equals(msgContent.str)) {
                    // A failed query or empty payload falls to the else branch, which ticks from
                    // the phone's own clock instead.
                    if (msg.arg1 >= 0 && msgContent.pData != null) {
                        // On success resultStr holds the device's local time text, which seeds
                        // both the label and the ticking clock.
                        if (parseQueryJson(DataConverter.bytesToString(msgContent.pData), "OPTimeQuery")) {
                            devTimeStr = resultStr;
                            if (null != devTimeStr) {
                                autoSyncTimeView.setText(devTimeStr);

                                String FORMAT = "yyyy-MM-dd HH:mm:ss";
                                SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
                                try {
                                    Date t = sdf.parse(devTimeStr);
                                    autoSyncTimeView.setDevSysTime(t.getTime());
                                    autoSyncTimeView.startTick();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Fallback so the time view still advances; it shows phone time, not
                        // device time.
                        autoSyncTimeView.setDevSysTime(new Date().getTime());
                        autoSyncTimeView.startTick();
                    }
                } else if ("EncyptChipInfo".equals(msgContent.str)) {
                    if (msg.arg1 >= 0 && msgContent.pData != null) {
                        HandleConfigData<EncryptChipInfoBean> result = new HandleConfigData<>();
                        if (result.getDataObj(DataConverter.bytesToString(msgContent.pData), EncryptChipInfoBean.class)) {
                            EncryptChipInfoBean encryptInfo = result.getObj();
                            if (encryptInfo != null) {
                                // Uses the same split as the HTTP path, except that negative ids
                                // count as original here.
                                if (encryptInfo.getoEMID() <= 8) {
                                    ((TextView) findViewById(R.id.tv_oemId)).setText("original" + "(" + encryptInfo.getoEMID() + ")");
                                } else {
                                    ((TextView) findViewById(R.id.tv_oemId)).setText("licensee" + "(" + encryptInfo.getoEMID() + ")");
                                }
                                findViewById(R.id.oemId_rl).setVisibility(View.VISIBLE);
                                findViewById(R.id.line_oemId).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;

            case 5151:
                // Negative arg1 leaves the previous label. Modes 0 to 2 and 5 to 9 have their own
                // labels; 3, 4 and anything above 9 fall through to "IP".
                if (msg.arg1 >= 0) {
                    mConnectMode = msg.arg1;
                    if (mConnectMode == 0) {
                        videoTypeView.setText(FunSDK.TS("P2P_Mode"));
                    } else if (mConnectMode == 1) {
                        videoTypeView.setText(FunSDK.TS("Transmit_Mode"));
                    } else if (mConnectMode == 2) {
                        videoTypeView.setText("IP");
                    } else if (mConnectMode == 5) {
                        videoTypeView.setText("RPS");
                    } else if (mConnectMode == 6) {
                        videoTypeView.setText("RTS P2P");
                    } else if (mConnectMode == 7) {
                        videoTypeView.setText("RTS Proxy");
                    } else if (mConnectMode == 8) {
                        videoTypeView.setText("P2P_V2");
                    } else if (mConnectMode == 9) {
                        videoTypeView.setText("Proxy_V2");
                    } else {
                        videoTypeView.setText("IP");
                    }
                }
                break;
            default:
                break;
        }
        // Runs after the local handling for every message, handled or not.
        super.OnFunSDKResult(msg, msgContent);
        return 0;
    }

    /**
     * Receives clicks from views whose listener is the activity, identified by view id.
     */
    @Override
    public void onViewClick(int viewId) {

        switch (viewId) {
            case R.id.iv_dev_about_back_btn:
                //返回
                finish();
                break;
            case R.id.rl_dev_about_sn:
            case R.id.iv_dev_about_sn_core: {
                //显示二维码图片
                long dTime = System.currentTimeMillis();
                // An empty SN row means SystemInfo has not arrived, so info may still be an empty
                // object; a toast is shown instead of opening the QR screen.
                if (StringUtils2.isEmpty(snTextView.getText().toString())) {
                    Toast.makeText(this, FunSDK.TS("EE_CLOUD_DEV_MAC_EMPTY"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // 判断点击时间间隔是否小于1秒，如果小于，则不触发点击事件
                if (dTime - lastClickTime > 1000) {
                    // Only accepted clicks move lastClickTime. With one accepted at 5000 ms, a tap
                    // at 5600 ms is ignored (600 ≤ 1000) and one at 6200 ms opens the screen (1200
                    // > 1000).
                    lastClickTime = dTime;
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    // Passes the raw serial, not the translated SN row text, to the QR screen.
                    intent.putExtra("code", info.serialNo);
                    startActivity(intent);
                }
                break;
            }
            // A confirmation dialog is required before rebooting; Cancel only dismisses it.
            case R.id.reboot_dev: {
                //重启设备
                SweetAlertDialog mDialog = new SweetAlertDialog(DevAboutActivity.this)
                        .setTitleText(FunSDK.TS("Sure_to_restart_device"))
                        .setCancelText(FunSDK.TS("Cancel"))
                        .setConfirmText(FunSDK.TS("OK"))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("Action", "Reboot");
                                // Sends the OPMachine command with Action "Reboot" to the current
                                // device.
                                FunSDK.DevCmdGeneral(getUserId(), mDevice.devDevId,
                                        1450, "OPMachine", 1024, 5000, HandleConfigData.getSendData("OPMachine", "0x01", jsonObject).getBytes(), -1, 0);
                                Toast.makeText(DevAboutActivity.this, FunSDK.TS("Rebooting_wait"), Toast.LENGTH_SHORT).show();
                                sweetAlertDialog.dismiss();
                                // The screen closes right after sending, without waiting for the
                                // reply, since the device goes offline while restarting.
                                finish();
                            }
                        });
                mDialog.show();

                break;
            }

            //点击更新
            case R.id.rl_dev_about_video_update:
                //查看设备是否可以升级,发送一条消息，来调用服务，在服务里面监听更新的信息
                Intent intent = new Intent(DevAboutActivity.this, DeviceUpdateService.class);
                // The service receives the check result, and its progress comes back as broadcasts
                // to StatusReceiver.
                intent.putExtra("checkUpgrade", checkRet);
                this.startService(intent);
                // Disabled at once so repeated taps cannot start the service twice; broadcast
                // status text replaces "Initing".
                videoUpdateRelativeLayout.setClickable(false);
                videoUpdateText.setText(FunSDK.TS("Initing"));

                break;
            case R.id.auto_synctime: {
                //同步系统时间
                if (timeSyncDialog == null) {
                    // Built once and kept in timeSyncDialog, so later taps reuse the same dialog
                    // and listeners.
                    timeSyncDialog = new SweetAlertDialog(DevAboutActivity.this)
                            .setTitleText(FunSDK.TS("Auto_SynTime"))
                            .setCancelText(FunSDK.TS("Cancel"))
                            .setConfirmText(FunSDK.TS("OK"))
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    //同步系统时间
                                    setTimeZone2(getUserId(), mDevice.devDevId, locationBean);
                                    // setTimeZone2 sends the zone and daylight-saving rule first,
                                    // then setDeviceTime sends the zone again followed by the
                                    // wall-clock time.
                                    setDeviceTime();
                                    sweetAlertDialog.dismiss();
                                }
                            });
                }
                // Prevents show being called on a dialog already on screen after a quick double
                // tap.
                if (!timeSyncDialog.isShowing()) {
                    timeSyncDialog.show();
                }
            }
        }
    }

    /**
     * Sends the phone's standard offset and current local time to the device. devTimeStr is stored
     * before sending because the OPTimeSetting reply shows it and restarts the ticking clock from
     * it.
     */
    public final void setDeviceTime() {
        TimeZoneBean bean = new TimeZoneBean();
        // Despite the variable name this is minutes with the sign flipped, for example -480 on a
        // UTC+8 phone.
        int offHour = getTimeZoneOffsetMin();
        bean.timeMin = offHour;
        bean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(getUserId(), mDevice.devDevId, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", bean), -1, 5000, 0);
        Calendar temp = Calendar.getInstance(Locale.getDefault());
        String FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.getDefault());
        // Formatted in the phone's default time zone, so the device receives the phone's local
        // wall-clock time rather than UTC.
        devTimeStr = sdf.format(temp.getTime());

        JSONObject devTime = new JSONObject();
        devTime.put("Name", "OPTimeSetting");
        devTime.put("SessionID", "0x00000001");
        devTime.put("OPTimeSetting", devTimeStr);
        // SessionID and Name are put inside the payload itself; the result arrives in the
        // OPTimeSetting branch of OnFunSDKResult.
        FunSDK.DevSetConfigByJson(getUserId(), mDevice.devDevId, "OPTimeSetting", devTime.toJSONString(), -1, 5000, 0);
    }


    /*计算设备开启夏令时规则*/
    public DayLightTimeBean computeDaylightRule(TimeZone tz) {
        // Derives a yearly daylight-saving window for the given zone by probing midnights in the
        // current year. It returns useDLT false with zero fields when the zone has no daylight
        // time. Any parse error leaves whatever fields were set so far.
        DayLightTimeBean dayLightTimeBean = new DayLightTimeBean();

        dayLightTimeBean.useDLT = tz.useDaylightTime();
        if (dayLightTimeBean.useDLT) {
            try {
                Date needTime = new Date();
                SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
                sdfYear.setTimeZone(tz);
                SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
                sdfTime.setTimeZone(tz);

                SimpleDateFormat sdfYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sdfYMDHM.setTimeZone(tz);

                //获取当前年份
                dayLightTimeBean.year = Integer.parseInt(sdfYear.format(needTime));

                // Checks day 1 of each month: the first month whose start is in daylight time
                // becomes beginMonth, and the first later month whose start is not becomes
                // endMonth. For a zone switching on in late month 3 and off in late month 10, this
                // gives beginMonth 4 and endMonth 11.
                for (int m = 1; m <= 12; m++) {
                    String mStr = String.format("%04d-%02d-%02d", dayLightTimeBean.year, m, 1);

                    // Once beginMonth is set, later months cannot change it.
                    if (dayLightTimeBean.beginMonth == 0) {
                        if (tz.inDaylightTime(sdfTime.parse(mStr))) {
                            dayLightTimeBean.beginMonth = m;
                        }
                    }

                    // On the month where beginMonth was just set, the same day is still in
                    // daylight time, so endMonth can only be set on a later month.
                    if (dayLightTimeBean.beginMonth > 0 && dayLightTimeBean.endMonth == 0) {
                        if (!tz.inDaylightTime(sdfTime.parse(mStr))) {
                            dayLightTimeBean.endMonth = m;
                            break;
                        }
                    }
                }

                // Defaults to day 1, so a zone already in daylight time on the first day of the
                // year yields begin 1/1 without refinement.
                dayLightTimeBean.beginDay = 1;
                if (dayLightTimeBean.beginMonth > 1) {
                    // Walks the month before beginMonth to find the first midnight already in
                    // daylight time; when found, the start moves back into that month. If the
                    // switch happens after midnight on the last candidate day, nothing matches and
                    // the start stays at day 1 of beginMonth.
                    for (int d = 1; d <= 31; d++) {
                        String curDayStr = String.format("%04d-%02d-%02d", dayLightTimeBean.year, dayLightTimeBean.beginMonth - 1, d);
                        Date curDay = sdfTime.parse(curDayStr);
                        // SimpleDateFormat is lenient, so day 30 of month 2 parses into day 1 or 2
                        // of month 3; re-formatting no longer matches the input, which stops the
                        // loop at the real month end.
                        if (!curDayStr.equals(sdfTime.format(curDay))) {
                            break;
                        }

                        if (tz.inDaylightTime(curDay)) {
                            dayLightTimeBean.beginDay = d;
                            dayLightTimeBean.beginMonth = dayLightTimeBean.beginMonth - 1;
                            break;
                        }
                    }
                }

                // Same refinement for the end: within the month before endMonth, the first
                // midnight no longer in daylight time becomes the end day.
                if (dayLightTimeBean.endMonth > 1) {
                    dayLightTimeBean.endDay = 1;
                    for (int d = 1; d <= 31; d++) {
                        String curDayStr = String.format("%04d-%02d-%02d", dayLightTimeBean.year, dayLightTimeBean.endMonth - 1, d);

                        if (!tz.inDaylightTime(sdfTime.parse(curDayStr))) {
                            dayLightTimeBean.endDay = d;
                            dayLightTimeBean.endMonth = dayLightTimeBean.endMonth - 1;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Always returns a bean, never null, so the null check in setTimeZone2 does not trigger
        // for this method.
        return dayLightTimeBean;
    }

    /**
     * ZONE_OFFSET is the raw offset in milliseconds, without daylight saving, here in minutes with
     * the sign flipped. UTC+8 gives -480, UTC+5:30 gives -330, and UTC-3 gives 180.
     */
    public final int getTimeZoneOffsetMin() {
        Calendar temp = Calendar.getInstance(Locale.getDefault());
        int offset = temp.get(Calendar.ZONE_OFFSET);
        // Integer division drops seconds; a UTC+5:45 offset of 20700000 ms gives 345 and returns
        // -345.
        return -(offset / 60 / 1000);
    }


    /**
     * Sends the phone's time zone, then, if a location config was read, rewrites its
     * daylight-saving fields from the phone's default zone and sends the whole location back.
     * Without a prior General.Location reply only the time zone is sent.
     */
    public void setTimeZone2(int handle, String devId, LocationBean locationBean) {
        TimeZoneBean timeZoneBean = new TimeZoneBean();
        timeZoneBean.timeMin = getTimeZoneOffsetMin();
        timeZoneBean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(handle, devId, "System.TimeZone", HandleConfigData.getSendData("System.TimeZone", "0x1", timeZoneBean)
                , -1, 5000, 0);

        if (null != locationBean) {
            // Uses the phone's default zone, so the device receives the rule the phone follows,
            // not one derived from its own location.
            DayLightTimeBean daylightRule = computeDaylightRule(TimeZone.getDefault());
            if (null != daylightRule) {
                if (daylightRule.useDLT) {
                    locationBean.setdSTRule("On");//使用自定义夏令时规则
                    DSTimeBean dstStart = new DSTimeBean();
                    // Both start and end carry the current year, so the rule sent covers only this
                    // year's window.
                    dstStart.setYear(daylightRule.year);
                    dstStart.setMonth(daylightRule.beginMonth);
                    dstStart.setDay(daylightRule.beginDay);
                    DSTimeBean dstEnd = new DSTimeBean();
                    dstEnd.setYear(daylightRule.year);
                    dstEnd.setMonth(daylightRule.endMonth);
                    dstEnd.setDay(daylightRule.endDay);

                    locationBean.setdSTStart(dstStart);
                    locationBean.setdSTEnd(dstEnd);
                } else {
                    // Zones without daylight time switch the device rule off and leave any stored
                    // start and end values unchanged.
                    locationBean.setdSTRule("Off");
                }
            }
            // The read-modify-write keeps every other location field exactly as the device
            // reported it.
            FunSDK.DevSetConfigByJson(handle, devId, "General.Location",
                    HandleConfigData.getSendData("General.Location", "0x02", locationBean), -1, 5000, 0);
        }
    }

    /**
     * Press feedback only: rows turn grey on ACTION_DOWN and white again afterwards. Returning
     * false lets the normal click still fire.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The QR image tints its parent row, so pressing the image highlights the whole SN row;
        // any action other than DOWN clears it.
        if (v.getId() == R.id.iv_dev_about_sn_core) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                snRelativeLayout.setBackgroundColor(getResources().getColor(R.color.little_grey));
            } else {
                snRelativeLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                    break;
                // Only ACTION_UP resets other rows; other actions such as a cancelled gesture
                // leave the colour as it is.
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Inner, non-static class so it can call reloadDevInfo and update this activity's views
     * directly.
     */
    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A refresh broadcast only re-queries everything; progress and status extras in the
            // same broadcast are ignored.
            if (bundle.getBoolean("refresh", false)) {
                reloadDevInfo();
                return;
            }
            // The spinner is shown only while a broadcast sets show_progress true; a missing flag
            // hides it.
            if (bundle.getBoolean("show_progress", false)) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            // Every non-refresh broadcast must carry a "status" extra, whose string form becomes
            // the upgrade row text.
            videoUpdateText.setText(bundle.get("status").toString());
        }

    }

}
