/*
 * Shows the phone's current Wi-Fi network and password, checks by a scan that the network is in
 * range, and opens a result activity with the connection info, scan result, DHCP info and
 * password. Once the fragment is resumed and visible, permission grants register a receiver for
 * Wi-Fi state changes; each qualifying broadcast runs loadWifiInfo, which fills ssid, password and
 * wifiLinked. A submit click runs scanTargetWifi, which may warn about 5 GHz, then
 * checkPasswordAndNext and startResultActivity. The ssid, password, wifiInfo, dhcpInfo and
 * targetScanResult fields are written by the load, update and scan steps and read when the result
 * activity is launched.
 */
package com.mobile.myeye.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import java.util.List;

import app.ui.dialog.DialogUtils;
import app.core.common.task.TaskExecutor;
import app.player.core.utils.StringUtils2;
import app.core.PasswordManager;
import app.core.common.wifi.WifiHelper;
import app.common.ReceiverUtils;
import app.ui.dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class QuickConfigFragment extends BasePermissionFragment implements View.OnClickListener {
    public TextView ssidText;
    public EditText pwdEdit;
    public ImageView showPwdIcon;
    public XCRoundRectImageView submitButton;

    /**
     * Gates every click in onClick; only the end of a successful loadWifiInfo sets it true, and
     * showWifiError sets it false.
     */
    public boolean wifiLinked;
    public boolean pwdVisible;
    /**
     * Set in loadWifiInfo from the key-management bits of the saved configuration for the current
     * SSID; stays false if no saved configuration matches.
     */
    public boolean needsPassword;

    public WifiManager wifiManager;
    public WifiInfo wifiInfo;
    public ScanResult scanResult;
    public DhcpInfo dhcpInfo;

    public String ssid;
    public String password;

    public WifiStateReceiver wifiStateReceiver;
    public IntentFilter wifiIntentFilter;

    public Disposable subscription;

    /**
     * Starts true and becomes false once the receiver is registered; it stops setUserVisibleHint
     * from starting the permission flow again and lets onDestroy unregister only a receiver that
     * was registered.
     */
    public boolean receiverUnregistered = true;

    public WifiHelper wifiHelper;
    /**
     * Latest scan match for ssid, or null if the scan found none; sent to the result activity as
     * "wifiResult".
     */
    public ScanResult targetScanResult;

    public final void scanTargetWifi() {
        // The scan callback emits the matching ScanResult, or the Integer 0 when nothing matched,
        // so one stream carries both cases; scanning is subscribed on the io scheduler and the
        // result is handled on the main thread.
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) throws Exception {
                wifiHelper.scan(ssid, new WifiHelper.ScanCallback() {
                    @Override
                    public void onScanResult(ScanResult scanResult) {
                        targetScanResult = scanResult;
                        if (targetScanResult == null) {
                            observableEmitter.onNext(0);
                        } else {
                            observableEmitter.onNext(targetScanResult);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                LoadingDialog.show(FunSDK.TS("Waiting2"));
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                LoadingDialog.dismiss();
                // Disposing after the first item means later scan callbacks reach no dialog or
                // navigation; clearing the field keeps onDestroy from disposing it again.
                if (subscription != null) {
                    subscription.dispose();
                    subscription = null;
                }

                if (o instanceof Integer) {
                    // 0 marks "target network not found"; the retry button refreshes ssid and
                    // password through updateWifiInfo, then scans again.
                    if ((int) o == 0) {
                        DialogUtils.showConfirmDialog(attachedActivity,
                                FunSDK.TS("TR_Get_WiFi_Result_F_Try_Again"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        updateWifiInfo();
                                        scanTargetWifi();
                                    }
                                }, null);
                        return;
                    }
                }

                // Any value other than the 0 marker is the ScanResult emitted by the callback.
                ScanResult scanResult = (ScanResult) o;
                String ssid = scanResult.SSID;
                int frequency = scanResult.frequency;
                // 5GHz band
                if (frequency > 4900 && frequency < 5900) {
                    // Frequency is in MHz: a 5180 result shows this Cancel/Continue dialog and
                    // only Continue proceeds, while a 2437 result goes straight to
                    // checkPasswordAndNext.
                    DialogUtils.showTwoButtonDialog(attachedActivity,
                            FunSDK.TS("TR_5GHz_WiFi_Continue"),
                            FunSDK.TS("Cancel"),
                            FunSDK.TS("Continue"),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkPasswordAndNext();
                                }
                            });
                } else {
                    checkPasswordAndNext();
                }
            }
        });
    }

    public final void checkPasswordAndNext() {
        // The field's current text wins over any password stored earlier, so edits made by the
        // user are what get saved and sent.
        password = pwdEdit.getText().toString();
        // Only networks flagged as needing a password are blocked on an empty SSID or password; an
        // open network proceeds even with an empty field.
        if (needsPassword && (StringUtils2.isEmpty(ssid) || StringUtils2.isEmpty(password))) {
            Toast.makeText(activity, FunSDK.TS("Wifi_Pwd_Is_Empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        startResultActivity(QuickConfigResultActivity.class);
    }

    public final void showWifiError(String string) {
        // Clearing wifiLinked makes onClick refuse submit and the password toggle until a later
        // load succeeds.
        wifiLinked = false;
        ssidText.setText(string);
        pwdEdit.setText("");
        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
    }

    public void loadWifiInfo() {
        // Reset first so a protected network seen earlier cannot leave the flag set for a network
        // with no matching saved configuration.
        needsPassword = false;

        wifiManager = (WifiManager) activity.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            showWifiError(FunSDK.TS("Please_Link_Wifi"));
            return;
        }

        // wifiManager的信息
        wifiInfo = wifiManager.getConnectionInfo();
        dhcpInfo = wifiManager.getDhcpInfo();
        ssid = StringUtils2.formatSsid(wifiInfo.getSSID());

        // A missing or all-zero BSSID, or an SSID of "0x", is treated as not connected and shown
        // as the same error.
        if (wifiInfo == null
                || wifiInfo.getBSSID() == null
                || wifiInfo.getBSSID().equals("00:00:00:00:00:00")
                || "0x".equals(ssid)) {
            showWifiError(FunSDK.TS("Please_Link_Wifi"));
            return;
        }

        // The first scan entry whose SSID equals the formatted ssid is kept; with no match the
        // field keeps whatever it held before.
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        for (ScanResult result : scanResultList) {
            if (result.SSID.equals(ssid)) {
                scanResult = result;
                break;
            }
        }

        List<WifiConfiguration> configurationList =
                wifiManager.getConfiguredNetworks();
        // Saved SSIDs go through the same formatSsid call as the current one so both sides compare
        // in the same form; the first match decides needsPassword.
        for (WifiConfiguration configuration : configurationList) {
            if (StringUtils2.formatSsid(configuration.SSID).equals(ssid)) {
                needsPassword = configuration.allowedKeyManagement.toString().contains("1");
                break;
            }
        }

        ssidText.setText(ssid);
        // Pre-fills the password stored for this SSID, which startResultActivity saves on each
        // submit.
        password = PasswordManager.getInstance(activity).getWifiPassword(activity, ssid);
        pwdEdit.setText(password);
        wifiLinked = true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_quick_config, container, false);
        initViews(root);
        return root;
    }

    /**
     * Binds the views, wires both click targets to onClick and creates the WifiHelper used by
     * scanning and updateWifiInfo.
     */
    public final void initViews(View root) {
        ssidText = (TextView) root.findViewById(R.id.tv_quick_config_wifi_ssid);
        pwdEdit = (EditText) root.findViewById(R.id.et_quick_config_step_one_pwd);
        showPwdIcon = (ImageView) root.findViewById(R.id.iv_quick_config_step_one_show_pwd);
        submitButton = (XCRoundRectImageView) root.findViewById(R.id.btn_quick_config_submit);

        showPwdIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // pwdVisible must match the transformation set below, because onClick flips both together;
        // HideReturnsTransformationMethod shows the text in plain form.
        pwdVisible = true;
        pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        pwdEdit.setText("");
        showPwdIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.pwd_checked));

        wifiHelper = WifiHelper.create(attachedActivity);
    }

    /**
     * Refreshes ssid and password from WifiHelper, starts background rescans, then prompts for
     * Wi-Fi settings if Wi-Fi is off or for location settings if location is off; it does not
     * change wifiLinked.
     */
    public final void updateWifiInfo() {
        ssid = ReceiverUtils.parseSsid(wifiHelper.getWifiInfo());
        password = PasswordManager.getInstance(attachedActivity).getWifiPassword(getContext(), ssid);
        // The SSID is shown only with network info present, a non-zero DHCP address (0 means no
        // address assigned) and an SSID other than "0x"; otherwise a tip text replaces it.
        if (wifiHelper.getNetworkInfo() != null
                && wifiHelper.getDhcpInfo().ipAddress != 0
                && !ssid.equals("0x")) {
            ssidText.setText(ssid);
        } else {
            ssidText.setText(FunSDK.TS("TR_wifi_tips"));
        }
        pwdEdit.setText(password);
        //刷新wifi
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                wifiHelper.retryScan(2, 2000);
            }
        });
        //wifi未开启
        if (!wifiHelper.isWifiEnabled()) {
            DialogUtils.showTwoButtonDialog(attachedActivity,
                    FunSDK.TS("TR_Check_Phone_WiFi"),
                    FunSDK.TS("cancel"),
                    FunSDK.TS("System_wifi_setting"),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
        } else {
            //定位未开启
            if (!ReceiverUtils.isLocationEnabled(attachedActivity)) {
                DialogUtils.showTwoButtonDialog(attachedActivity,
                        FunSDK.TS("System_SDK_INT_Tip"),
                        FunSDK.TS("Continue"),
                        FunSDK.TS("confirm"),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(locationIntent);
                            }
                        });
            }
        }
    }

    /**
     * Packs the shared fields as extras, stores the password against the current ssid so the next
     * load can pre-fill it, and starts the activity with request code 200, which onActivityResult
     * matches.
     */
    public final void startResultActivity(Class<? extends Activity> targetActivity) {
        Intent intent = new Intent(activity, targetActivity);
        intent.putExtra("wifiInfo", wifiInfo);
        intent.putExtra("wifiResult", targetScanResult);
        intent.putExtra("wifiDhcp", dhcpInfo);
        intent.putExtra("password", password);
        intent.putExtra("versionStyle", 2);

        PasswordManager.getInstance(activity).saveWifiPassword(activity, password, ssid);

        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 for request 200 is passed up to the host activity with the same
        // data, after which the host finishes; any other result leaves this screen open.
        if (requestCode == 200 && resultCode == 100) {
            attachedActivity.setResult(100, data);
            attachedActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the submit button and the password toggle are refused until loadWifiInfo has found
        // a connected network.
        if (!wifiLinked) {
            Toast.makeText(activity, FunSDK.TS("Please_Link_Wifi"), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (v.getId()) {
            case R.id.btn_quick_config_submit:
                scanTargetWifi();
                break;
            case R.id.iv_quick_config_step_one_show_pwd:
                // The caret position is saved before the transformation method changes and
                // restored afterwards, so the caret stays where it was.
                int index = pwdEdit.getSelectionStart();
                if (pwdVisible) {
                    pwdVisible = false;
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.pwd_unchecked));
                } else {
                    pwdVisible = true;
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.pwd_checked));
                }
                pwdEdit.setSelection(index);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        // The receiver is unregistered only if onPermissionGranted registered it, since
        // receiverUnregistered turns false only there.
        if (activity != null && wifiStateReceiver != null && !receiverUnregistered) {
            activity.unregisterReceiver(wifiStateReceiver);
        }
    }

    @Override
    public void onEvent() {
        // Creates the receiver and its filter; setUserVisibleHint skips the permission flow while
        // wifiStateReceiver is still null, so this must run before registration can happen.
        pwdVisible = false;

        wifiStateReceiver = new WifiStateReceiver();
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The permission flow starts only when the fragment is resumed, the receiver is not
            // yet registered and the host activity is not finishing.
            if (isResumed() && receiverUnregistered) {
                if (activity != null && wifiStateReceiver != null) {
                    if (!activity.isFinishing()) {
                        checkPermission(
                                FunSDK.TS("TR_No_Permission_ACCESS_FINE_LOCATION"),
                                Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(String s) {

    }

    @Override
    public void onPermissionSettingsResult(boolean granted, String s) {

    }

    @Override
    public void onPermissionGranted(String permission) {
        // On Android 13 (TIRAMISU) and later, the fine-location grant only chains a
        // NEARBY_WIFI_DEVICES request, and registration waits for that second grant in the else
        // branch; on older releases the location grant registers at once.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkPermission(
                        FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"),
                        Manifest.permission.NEARBY_WIFI_DEVICES);
            } else {
                ReceiverUtils.registerReceiver(activity, wifiStateReceiver, wifiIntentFilter);
                receiverUnregistered = false;
            }
        } else {
            ReceiverUtils.registerReceiver(activity, wifiStateReceiver, wifiIntentFilter);
            receiverUnregistered = false;
        }
    }

    /**
     * Reloads Wi-Fi info for the disabled, enabled and enabling states; a disabled state ends in
     * the "Please_Link_Wifi" error because loadWifiInfo checks isWifiEnabled.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it matches no
                // case and is ignored like the disabling and unknown states.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        loadWifiInfo();
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        loadWifiInfo();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        loadWifiInfo();
                        break;
                }
            }
        }
    }
}
