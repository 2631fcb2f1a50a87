/*
 * Builds an SDBDeviceInfo for a device found by search and registers it with FunSDK. The serial
 * comes from the "obj" config in the "value" bundle, and the name, port and login come from what
 * the user types. In normal mode the submit click adds the device and stores its local password at
 * once. In AP-config mode the click calls MpsClient.UnlinkAllAccountsOfDev, and the add is sent
 * from the 6001 case of OnFunSDKResult. The 5004 case ends the flow: on success it records the
 * serial on the Wi-Fi device, opens the main screen with the new info and stops AP config.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.entity.WiFiDevice;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 搜索到设备后,添加设备界面
 */
public class AddDeviceBySearchActivity extends BaseActivity {

    public ImageView iv_back = null;
    public EditText et_port = null;
    public EditText et_username = null;
    public EditText et_password = null;
    public EditText et_device_sn_name = null;
    public Button btn_submit = null;
    public Button btn_return = null;
    /**
     * True when the caller passed "isAPConfig". It switches submit to the unlink-first path and
     * makes the 5004 result sync the device's time zone and clock.
     */
    public boolean isAPConfig = false;

    /**
     * Link type from the "linkType" extra; only the value 1 leads to the scanned Wi-Fi device's
     * serial being saved after a successful add.
     */
    public int nType;
    public WiFiDevice wifiDev;
    public Bundle bundle;

    /**
     * Network config of the found device; its st_14_sSn bytes give the serial shown on screen, the
     * default device name and the device id copied into deviceInfo.
     */
    public SDK_CONFIG_NET_COMMON_V2 obj = null;

    /**
     * Created fresh on each submit click and read again by both OnFunSDKResult cases, so those
     * results use whatever the last submit built.
     */
    public SDBDeviceInfo deviceInfo;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_by_search);
        iv_back = findViewById(R.id.iv_back_btn);
        et_port = findViewById(R.id.et_device_port);
        et_username = findViewById(R.id.et_device_username);

        et_password = findViewById(R.id.et_device_password);
        Typeface tf = Typeface.DEFAULT;
        et_password.setTypeface(tf);

        et_device_sn_name = findViewById(R.id.et_device_sn_name);
        et_device_sn_name.setFilters(new InputFilter[]{StringUtils2.createInputFilter(30)});
        btn_submit = findViewById(R.id.submit_btn);
        btn_return = findViewById(R.id.return_btn);

        // Expects the starting intent to carry a "value" bundle holding "obj", and optionally
        // "wiFiDevice", "linkType" and "isAPConfig"; "obj" is read straight away for the serial
        // label.
        bundle = getIntent().getBundleExtra("value");
        obj = (SDK_CONFIG_NET_COMMON_V2) bundle.getSerializable("obj");
        wifiDev = (WiFiDevice) bundle.getSerializable("wiFiDevice");
        nType = bundle.getInt("linkType");
        isAPConfig = bundle.getBoolean("isAPConfig", false);
        setTextById(R.id.tv_info, FunSDK.TS("SerialNumber2") + (DataConverter.bytesToString(obj.st_14_sSn)));
        RelativeLayout rl_device_port = findViewById(R.id.rl_device_port);
        if (null != rl_device_port) {
            // The port row is shown only when the settings mode equals 2; otherwise it is
            // invisible but keeps its space, and an empty port later becomes 0.
            rl_device_port.setVisibility(DeviceManager.getInstance().getSettings().getMode() != 2 ? View.INVISIBLE : View.VISIBLE);
        }

        // Prefills "admin", the same login name used when the field is left empty.
        et_username.setText("admin");
        iv_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_return.setOnClickListener(this);
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.submit_btn: {
                deviceInfo = new SDBDeviceInfo();
                String username = et_username.getText().toString().trim();
                // Rejects "default" and "guest" in any letter case and the exact text "666666",
                // checked on the trimmed name; an empty name passes and is replaced by "admin"
                // below.
                if (!StringUtils2.isEmpty(username) && ("default".equals(username.toLowerCase())
                        || "666666".equals(username) || "guest".equals(username.toLowerCase()))) {
                    et_username.setError(FunSDK.TS("UserName_illegal"));
                    return;
                }
                String port = et_port.getText().toString();
                // Unlike the check above, the stored login name is the untrimmed text, so " bob "
                // is sent with its spaces.
                String user = StringUtils2.isEmpty(et_username.getText().toString()) ? "admin" : et_username.getText().toString();
                String psw = StringUtils2.isEmpty(et_password.getText().toString()) ? "" : et_password.getText().toString();

                String override_device_sn_name = getTextById(R.id.et_device_sn_name);
                // A blank name field falls back to the serial, so the device is listed under its
                // serial text.
                if (!StringUtils2.isNotEmpty(override_device_sn_name)) {
                    override_device_sn_name = DataConverter.bytesToString(obj.st_14_sSn);
                }
                DataConverter.setValue(deviceInfo.st_1_Devname, override_device_sn_name);
                // The serial bytes double as the device identifier: the unlink, local password,
                // time sync and broadcast calls all read the serial back from st_0_Devmac.
                DataConverter.copyBytes(deviceInfo.st_0_Devmac, obj.st_14_sSn);

                // A port that is empty, not numeric, or fails parseInt is stored as 0; for example
                // "99999999999" overflows int and ends up as 0.
                if (StringUtils2.isNotEmpty(port) && StringUtils2.isNumeric(port)) {
                    try {
                        deviceInfo.st_6_nDMZTcpPort = Integer.parseInt(port);
                    } catch (Exception e) {
                        deviceInfo.st_6_nDMZTcpPort = 0;
                    }
                } else {
                    deviceInfo.st_6_nDMZTcpPort = 0;
                }
                deviceInfo.isOnline = true;
                DataConverter.setValue(deviceInfo.st_4_loginName, user);
                DataConverter.setValue(deviceInfo.st_5_loginPsw, psw);

                // A new dialog is bound to this activity only when none is attached or its
                // activity is finishing. The text and non-cancelable state are then applied to
                // whichever dialog is current.
                if (null == LoadingDialog.getActivity() || LoadingDialog.getActivity().isFinishing()) {
                    LoadingDialog.show(this);
                }
                LoadingDialog.setCancelable(false);
                LoadingDialog.show(FunSDK.TS("Adding_Device"));
                // 添加设备
                if (isAPConfig) {
                    // In AP-config mode nothing is added here; SysAddDevice with the
                    // "ma=true&ext=just_test_ext&delOth=true" options and the local password are
                    // sent later from the 6001 case.
                    MpsClient.UnlinkAllAccountsOfDev(getUserId(), DataConverter.bytesToString(deviceInfo.st_0_Devmac), 0);
                } else {
                    FunSDK.SysAddDevice(getUserId(), DataConverter.toBytes(deviceInfo), "", "", 0);
                    // PSW
                    FunSDK.DevSetLocalPwd(DataConverter.bytesToString(deviceInfo.st_0_Devmac),
                            DataConverter.bytesToString(deviceInfo.st_4_loginName), DataConverter.bytesToString(deviceInfo.st_5_loginPsw));
                }
            }
            break;
            case R.id.return_btn:
                finish();
                break;
            case R.id.iv_back_btn:
                finish();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 6001:
                FunSDK.SysAddDevice(getUserId(), DataConverter.toBytes(deviceInfo), "ma=true&ext=just_test_ext&delOth=true", "", 0);
                // PSW
                FunSDK.DevSetLocalPwd(DataConverter.bytesToString(deviceInfo.st_0_Devmac),
                        DataConverter.bytesToString(deviceInfo.st_4_loginName), DataConverter.bytesToString(deviceInfo.st_5_loginPsw));
                break;
            case 5004:
                if (isAPConfig) {
                    // The time sync runs before the error check, so it is attempted even when the
                    // add failed.
                    syncDeviceTime(DataConverter.bytesToString(deviceInfo.st_0_Devmac));
                }
                if (msg.arg1 < 0) {
                    LoadingDialog.dismiss();
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                } else {
                    LoadingDialog.dismiss();
                    // Stores the serial on the Wi-Fi device only for link type 1 and only when one
                    // was passed in.
                    if (nType == 1 && null != wifiDev) {
                        wifiDev.sn = DataConverter.bytesToString(deviceInfo.st_0_Devmac);
                        wifiDev.save();
                    }
                    Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                    // This activity finishes before the main screen starts.
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity to the top, with
                    // "AddFragmentDismiss" and the new device info as extras.
                    finish();
                    Intent intent = new Intent(AddDeviceBySearchActivity.this, MyEyeMainActivity.class);
                    intent.putExtra("AddFragmentDismiss", "AddFragmentDismiss");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 修改或添加的设备信息
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", deviceInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Sent once the device is added, so the push service finds it in the list.
                    if (DeviceManager.getInstance().getSettings().isEnabled()) {
                        Intent update = new Intent("com.mobile.myeye.update_device");
                        update.putExtra("device_sn", DataConverter.bytesToString(deviceInfo.st_0_Devmac));
                        update.putExtra("device_update_flag", 0);
                        // 发送刷新广播通知
                        sendBroadcast(update);
                    }
                    // AP config is stopped only after a successful add; the error branch does not
                    // call this.
                    FunSDK.DevStopAPConfig();
                }
                break;

        }
        return 0;
    }

    /**
     * Pushes the phone's time zone through CFG_TIME_ZONE, then its current local time as
     * "yyyy-MM-dd HH:mm:ss" through the OPTimeSetting JSON command. Both calls are addressed by
     * the device serial.
     */
    public final void syncDeviceTime(String sn) {
        SDK_TimeZone timezone = new SDK_TimeZone();
        // 转换成分钟
        timezone.st_0_minuteswest = getTimeZoneMinutesWest();
        FunSDK.DevSetConfig(getUserId(), sn, ECONFIG.CFG_TIME_ZONE,
                DataConverter.toBytes(timezone), -1, 5000, 0);

        //获取系统时间
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentTime = dateFormat.format(cal.getTime());

        //设置时间
        FunSDK.DevSetConfigByJson(getUserId(), sn, "OPTimeSetting",
                HandleConfigData.getSendData("OPTimeSetting", "0x00000001", currentTime), -1, 5000, 0);
    }

    /**
     * Converts the zone's raw offset to minutes west of UTC, so the sign flips; the offset is in
     * milliseconds and excludes daylight saving. UTC+8 gives 28800000 ms, 8.0 hours, -480;
     * UTC+5:30 gives 5.5 hours, -330; UTC-5 gives 300.
     */
    public final int getTimeZoneMinutesWest() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int zoneOffSet = calendar.get(Calendar.ZONE_OFFSET);
        return (int) (-(float) (zoneOffSet / 60.0 / 60 / 1000) * 60.0F);
    }
}
