/*
 * Runs the Wi-Fi setup step for a device and shows each device it finds as an icon around a radar
 * view. initLayout reads the network objects, password and linkType from the intent, starts a
 * countdown that ticks once per second, and then calls startConfig. For linkType 0, startConfig
 * starts the SDK's AP configuration; for any other value it sends a Wi-Fi config struct to the
 * gateway of the current network. SDK replies arrive in OnFunSDKResult, which decodes device
 * records and hands them to addResultDevice to be placed and animated. The countdown handler ends
 * the search at zero, and onDestroy stops the configuration and, for linkType 1, puts the phone
 * back on its original network.
 */
package com.mobile.myeye.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.QuickConfigResult;
import com.lib.entity.WiFiDevice;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_NetWifiConfig;
import com.mobile.myeye.view.MyRadarView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;
import app.player.core.utils.StringUtils2;
import app.player.common.util.WifiConfigHelper;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示配网结果图活动类
 *
 * @ClassName: QuickConfigResultActivity
 */
public class QuickConfigResultActivity extends BaseActivity {

    /**
     * Network the phone is on when this screen opens, read from the intent; its SSID is sent to
     * the device and is the network the phone reconnects to after a 5127 find, a linkType 1
     * timeout or destroy.
     */
    public WifiInfo wifiInfo;
    /**
     * Scan entry for that network; its capabilities string decides encryptType, the cipher fields
     * and the key type in startConfig.
     */
    public ScanResult scanResult;
    public DhcpInfo dhcpInfo;
    /**
     * 0 selects the direct path through DevStartAPConfig; any other value sends a CFG_WIFI config
     * with DevSetConfig. Value 1 also sets the countdown to 90 s, reads a WiFiDevice extra, and
     * makes timeout and destroy reconnect the phone.
     */
    public int linkType;
    public int encryptType; // 加密类型
    public String ssid;
    /**
     * Password from the intent; startConfig may replace it with convertWepKey's result, and the
     * replaced value is what both paths send and what is forwarded to DirectLinkActivity.
     */
    public String password;
    public int versionStyle;
    public RelativeLayout contentLayout;
    /**
     * Seconds left in the search; the timer posts the value and then decrements it, so the handler
     * sees 120, 119, and so on down to 0.
     */
    public int countdown = 120;
    public Timer timer;
    public MyRadarView radarView;
    public ImageView backButton;
    public WiFiDevice wifiDevice;

    public TextView countdownText;
    /**
     * Set to true after the first successful 5106 reply, and passed on as isAPConfig when a found
     * device is opened.
     */
    public boolean apConfig;
    /**
     * Devices shown so far, each with its random position; if the list is empty at timeout, the
     * fallback dialog appears.
     */
    public List<QuickConfigResult> quickConfigResults;
    public AnimatorSet animatorSet;
    public TextView descriptionText;

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.iv_quick_config_result_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches SDK replies by msg.what and always returns 0; replies that arrive while the
     * activity is finishing are dropped, so no views or dialogs are touched.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        System.out.println("msg.what--->" + msg.what);
        if (isFinishing()) {
            return 0;
        }
        switch (msg.what) {
            //AP配网
            case 5106: {
                // A negative arg1 is reported without closing the screen, so the search and the
                // countdown go on.
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                }

                apConfig = true;
                //AP配网启动返回
                SDK_CONFIG_NET_COMMON_V2 common = new SDK_CONFIG_NET_COMMON_V2();
                // Decodes the device record in pData into the struct; addResultDevice ignores it
                // if the serial number is empty.
                DataConverter.bytesToObj(common, msgContent.pData);
                addResultDevice(common);
            }
            break;
            case 5127: {

                // When arg1 is 1, the found-device text is shown and the phone is reconnected to
                // the SSID in wifiInfo; the waiting text replaces it only if connectToWifi returns
                // true.
                if (msg.arg1 == 1) {
                    descriptionText.setText(FunSDK.TS("Wifi_Search_Find_Device"));
                    if (WifiConfigHelper.getInstance(this).connectToWifi(wifiInfo.getSSID())) {
                        descriptionText.setText(FunSDK.TS("Wifi_Search_Wait_Device_Connect"));
                    }
                } else if (msg.arg1 > 0) {
                    SDK_CONFIG_NET_COMMON_V2 common = new SDK_CONFIG_NET_COMMON_V2();
                    DataConverter.bytesToObj(common, msgContent.pData);
                    addResultDevice(common);
                    descriptionText.setText(FunSDK.TS("Wifi_Search_Device_Connected"));
                } else {
                    // A zero or negative arg1 ends this path: the error is shown and the screen
                    // closes.
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    finish();
                    return 0;
                }
            }
            break;
            default:
                break;
        }
        return 0;
    }

    /**
     *
     * @ClassName: Handler
     * @Function: 每秒更新倒计时，倒计时结束时停止配网
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        // Runs on the main thread, where the handler was created, so the ticks posted from the
        // Timer thread can update views. msg.what is the seconds left, shown as, for example, 45'.
        public void handleMessage(final Message msg) {
            int val = msg.what;

            countdownText.setText(val + "'");
            // At zero the search ends: AP configuration stops and the radar stops sweeping before
            // the mode-specific handling.
            if (val == 0) {
                FunSDK.DevStopAPConfig();
                radarView.setSearching(false);
                // For linkType 1 a timeout counts as failure: the phone rejoins its original
                // network and the screen closes.
                if (linkType == 1) {
                    Toast.makeText(QuickConfigResultActivity.this, FunSDK.TS("WiFi_Config_Failed"), Toast.LENGTH_SHORT).show();
                    WifiConfigHelper.getInstance(QuickConfigResultActivity.this).connectToWifi(wifiInfo.getSSID());
                    QuickConfigResultActivity.this.finish();
                } else {
                    // The dialog appears only when no device was found; if one or more icons are
                    // shown, the screen stays open so the user can tap one.
                    if (quickConfigResults != null && quickConfigResults.size() <= 0) {
                        new SweetAlertDialog(QuickConfigResultActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(FunSDK.TS("Quick_Config_Failed"))
                                .setContentText(FunSDK.TS("Go_To_Direct_Config"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Confirm closes this screen and opens DirectLinkActivity
                                        // with the same network data and the current password.
                                        QuickConfigResultActivity.this.finish();
                                        sDialog.dismiss();

                                        Intent goToDirectLinkActivity = new Intent(QuickConfigResultActivity.this, DirectLinkActivity.class);
                                        goToDirectLinkActivity.putExtra("wifiInfo", wifiInfo);
                                        goToDirectLinkActivity.putExtra("wifiResult", scanResult);
                                        goToDirectLinkActivity.putExtra("wifiDhcp", dhcpInfo);
                                        goToDirectLinkActivity.putExtra("password", password);
                                        startActivity(goToDirectLinkActivity);
                                    }
                                }).setCancelText(FunSDK.TS("Cancel"))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        QuickConfigResultActivity.this.finish();
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }

                countdown = 60;
                // Stopping the timer means the handler gets no more ticks; setting it to null lets
                // onDestroy skip a second cancel.
                timer.cancel();
                timer = null;
            }
        }
    };

    /**
     * Reads every input before building views; the 90 s override for linkType 1 happens before
     * startCountdownTimer, so the order of these steps sets the length of the search.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        linkType = getIntent().getIntExtra("linkType", 0);
        wifiInfo = getIntent().getParcelableExtra("wifiInfo");
        scanResult = getIntent().getParcelableExtra("wifiResult");
        dhcpInfo = getIntent().getParcelableExtra("wifiDhcp");
        password = getIntent().getStringExtra("password");
        versionStyle = getIntent().getIntExtra("versionStyle", 0);
        if (linkType == 1) {
            countdown = 90;
            wifiDevice = (WiFiDevice) getIntent().getSerializableExtra("wiFiDevice");
        }
        quickConfigResults = new ArrayList<>();
        setContentView(R.layout.activity_quick_config_result);
        contentLayout = findViewById(R.id.content);
        radarView = findViewById(R.id.radar);
        radarView.setWillNotDraw(false);
        backButton = (ImageView) findViewById(R.id.iv_quick_config_result_back_btn);
        initAnimatorSet();


        backButton.setOnClickListener(this);

        countdownText = (TextView) findViewById(R.id.tvSecond);
        descriptionText = (TextView) findViewById(R.id.tv_description);

        // The countdown starts before startConfig; if startConfig closes the screen because
        // network data is missing, onDestroy cancels the timer.
        startCountdownTimer();
        startConfig();

    }

    /**
     * Stops the timer and any running AP configuration; for linkType 1 it reconnects to the
     * original SSID, which repeats the reconnect already done on the timeout path.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        FunSDK.DevStopAPConfig();
        if (linkType == 1 && wifiInfo != null) {
            WifiConfigHelper.getInstance(this).connectToWifi(wifiInfo.getSSID());
        }
        super.onDestroy();
    }

    /**
     * Adds one icon for each distinct device record: records without a serial number are ignored,
     * and a record equal to one already in the list returns before anything is added.
     */
    @SuppressLint("NewApi")
    public final void addResultDevice(final SDK_CONFIG_NET_COMMON_V2 common) {
        if (common != null && !StringUtils2.isEmpty(DataConverter.bytesToString(common.st_14_sSn))) {
            ImageView deviceView = new ImageView(this);
            // Draws random offsets with randomInt(0, 80) and draws again until the pair differs,
            // by QuickConfigResult.equals, from every stored one; these offsets become the icon's
            // margins.
            QuickConfigResult result = new QuickConfigResult(StringUtils2.randomInt(0, 80), StringUtils2.randomInt(0, 80));

            while (quickConfigResults.contains(result)) {
                result = new QuickConfigResult(StringUtils2.randomInt(0, 80), StringUtils2.randomInt(0, 80));
            }

            //避免重复兼容
            for (QuickConfigResult r : quickConfigResults) {
                if (r.getCommon().equals(common)) {
                    return;
                }
            }
            // Storing the record with its position lets later duplicates be caught and keeps the
            // list non-empty at timeout.
            result.setCommon(common);
            quickConfigResults.add(result);

            deviceView.setImageDrawable(getResources().getDrawable(R.drawable.phone2));
            RelativeLayout.LayoutParams params = createResultLayoutParams(result);
            deviceView.setLayoutParams(params);
            deviceView.setVisibility(View.INVISIBLE);
            contentLayout.addView(deviceView);

            List<Animator> animatorList = new ArrayList<>();

            // Scales from 0 up to 1.2 and back to 1.0 on both axes, a pop-in over the 400 ms set
            // in initAnimatorSet.
            animatorList.add(ObjectAnimator.ofFloat(deviceView, "ScaleX", 0, 1.2f, 1.0f));
            animatorList.add(ObjectAnimator.ofFloat(deviceView, "ScaleY", 0, 1.2f, 1.0f));
            // A fresh set is needed because playTogether adds to the set's animators; reusing the
            // old set would also replay the earlier icons.
            initAnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.start();
            deviceView.setVisibility(View.VISIBLE);
            // Tapping opens AddDeviceBySearchActivity with the record, the WiFiDevice extra,
            // linkType and apConfig bundled under value; apConfig is read when the icon is tapped,
            // not when it was added.
            deviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(QuickConfigResultActivity.this, AddDeviceBySearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("obj", common);
                    bundle.putSerializable("wiFiDevice", wifiDevice);
                    bundle.putInt("linkType", linkType);
                    bundle.putBoolean("isAPConfig", apConfig);
                    intent.putExtra("value", bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds a 50 dp square anchored to the countdown text: isCross puts it left or right of the
     * text, isVertical above or below it, and x and y are used as pixel margins on both sides. For
     * example, x = 30 and y = 10 give margins 30, 10, 30, 10.
     */
    public final RelativeLayout.LayoutParams createResultLayoutParams(QuickConfigResult result) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(StringUtils2.dpToPx(this, 50), StringUtils2.dpToPx(this, 50));
        if (result.isCross()) {
            params.addRule(RelativeLayout.LEFT_OF, R.id.tvSecond);
        } else {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.tvSecond);
        }

        if (result.isVertical()) {
            params.addRule(RelativeLayout.ABOVE, R.id.tvSecond);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.tvSecond);
        }
        params.setMargins(result.getX(), result.getY(), result.getX(), result.getY());
        return params;
    }

    /**
     * Replaces animatorSet with a new 400 ms set that uses an accelerate-decelerate curve; it runs
     * once in initLayout and again for each new device.
     */
    public final void initAnimatorSet() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Ticks on a Timer thread every 1000 ms, starting at once; each tick posts the current value
     * as the message code and then decrements it, so the first message carries the starting count.
     */
    public final void startCountdownTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(countdown--);
            }
        }, 0, 1000);
    }

    // 开始配网（直连/联网）
    public final void startConfig() {
        // All three network objects come from the intent; if any is missing, no configuration can
        // be built, so an error is shown and the screen closes.
        if (wifiInfo == null || scanResult == null || dhcpInfo == null) {
            Toast.makeText(this, FunSDK.TS("Wifi_Connect_Failed2"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        radarView.setSearching(true);
        ssid = StringUtils2.formatSsid(wifiInfo.getSSID());
        encryptType = StringUtils2.getEncryptionType(scanResult.capabilities);
        // When getEncryptionType returns 3 and the password has 10 or 26 characters (the hex WEP
        // key lengths), the password is replaced with convertWepKey's result before either path
        // uses it.
        if (encryptType == 3 && (password.length() == 10 || password.length() == 26))
            password = StringUtils2.convertWepKey(password);
        if (linkType == 0) {//直连
            StringBuffer sbConfigValue = new StringBuffer();
            // Packs the credentials as S:, P: and T: segments with no separators. For example,
            // ssid Home, password abc12345 and type 2 give S:HomeP:abc12345T:2.
            sbConfigValue.append("S:").append(ssid).append("P:").append(password).append("T:").append(encryptType);
            wifiInfo.getLinkSpeed();

            StringBuffer sbNetInfo = new StringBuffer();
            String subnetMaskString = Formatter
                    .formatIpAddress(dhcpInfo.netmask);
            if (dhcpInfo.netmask == 0 || subnetMaskString.equals("0.0.0.0")) {
                subnetMaskString = "255.255.0.0";
            }
            sbNetInfo.append("gateway:")
                    .append(Formatter.formatIpAddress(dhcpInfo.gateway))
                    .append(" ip:")
                    .append(Formatter.formatIpAddress(dhcpInfo.ipAddress))
                    .append(" submask:")
                    .append(subnetMaskString)
                    .append(" dns1:")
                    .append(Formatter.formatIpAddress(dhcpInfo.dns1))
                    .append(" dns2:")
                    .append(Formatter.formatIpAddress(dhcpInfo.dns2))
                    .append(" mac:")
                    .append(wifiInfo.getMacAddress())
                    .append(" ");

            // The last argument is countdown in milliseconds; for example, 120 s gives 120000, so
            // the SDK's search follows the visible countdown.
            FunSDK.DevStartAPConfig(getUserId(), versionStyle, ssid, sbConfigValue
                            .toString(), sbNetInfo.toString(),
                    Formatter.formatIpAddress(dhcpInfo.gateway), encryptType, 0,
                    wifiInfo.getMacAddress(), countdown * 1000);

        } else {//联网
            // On this path, progress is shown in descriptionText, which OnFunSDKResult updates on
            // 5127 replies.
            descriptionText.setVisibility(View.VISIBLE);
            SDK_NetWifiConfig stuCfg = new SDK_NetWifiConfig();
            stuCfg.st_00_bEnable = true;
            DataConverter.setValue(stuCfg.st_01_sSSID, ssid);
            // Maps the scan's cipher type to the device's encryption and auth strings; a cipher
            // type with no matching case leaves both fields unset.
            switch (StringUtils2.getCipherType(scanResult.capabilities)) {
                case WPA_TKIP:
                    DataConverter.setValue(stuCfg.st_05_sEncrypType, "TKIP");
                    DataConverter.setValue(stuCfg.st_06_sAuth, "WPA");
                    break;
                case WPA_CCMP:
                    DataConverter.setValue(stuCfg.st_05_sEncrypType, "AES");
                    DataConverter.setValue(stuCfg.st_06_sAuth, "WPA");
                    break;
                case WPA2_CCMP:
                    DataConverter.setValue(stuCfg.st_05_sEncrypType, "AES");
                    DataConverter.setValue(stuCfg.st_06_sAuth, "WPA2");
                    break;
                case WPA2_TKIP:
                    DataConverter.setValue(stuCfg.st_05_sEncrypType, "TKIP");
                    DataConverter.setValue(stuCfg.st_06_sAuth, "WPA2");
                    break;
                case WEP:
                    DataConverter.setValue(stuCfg.st_05_sEncrypType, "WEP");
                    DataConverter.setValue(stuCfg.st_06_sAuth, "SHARED");
                    break;
                case NONE:
                    DataConverter.setValue(stuCfg.st_05_sEncrypType, "NONE");
                    DataConverter.setValue(stuCfg.st_06_sAuth, "OPEN");
                    break;
                default:
                    break;
            }

            // Key type is 1 for a network whose capabilities do not mention WEP, and for a 10- or
            // 26-character key when encryptType is 3; every other case gets 0.
            if (!scanResult.capabilities.contains("WEP")) {
                stuCfg.st_07_nKeyType = 1;
            } else {
                if (encryptType == 3 && (password.length() == 10 || password.length() == 26)) {
                    stuCfg.st_07_nKeyType = 1;
                } else {
                    stuCfg.st_07_nKeyType = 0;
                }
            }
            // In the WEP case that sets key type 1, password already holds the convertWepKey
            // result.
            DataConverter.setValue(stuCfg.st_08_sKeys, password);
            // The phone is on the device's access point, whose gateway is the device itself.
            WifiManager apWifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // Sends the serialized struct to the current DHCP gateway, formatted as a dotted IPv4
            // address.
            FunSDK.DevSetConfig(getUserId(), Formatter.formatIpAddress(apWifi.getDhcpInfo().gateway),
                    ECONFIG.CFG_WIFI, DataConverter.toBytes(stuCfg), -1, 5000, 0);

        }
    }
}
