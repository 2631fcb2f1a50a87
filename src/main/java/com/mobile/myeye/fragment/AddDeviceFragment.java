/*
 * Collects a device's address, port, alias and login from the form, checks them and asks FunSDK to
 * add the device, then reports success back to the device list. Registration with FunSDK happens
 * in onEvent when the fragment attaches, so funSdkHandle is set before any button is clicked.
 * Replies arrive in OnFunSDKResult, which dismisses the loading dialog before anything else. The
 * scan button leads to onActivityResult, which fills the form from a QR code and records the
 * scanned password in originPwd, so submit can tell whether the user kept it. A text watcher and
 * an input filter keep the port field in step with what the address field holds.
 */
package com.mobile.myeye.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.ui.dialog.DeviceListController;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import com.mobile.myeye.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.RetrievePasswordByScanActivity;
import com.mobile.myeye.activity.SearchDeviceResultActivity;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import java.util.Map;

@SuppressLint({"ValidFragment"})
public class AddDeviceFragment extends BaseFragment implements View.OnClickListener, IFunSDKResult, CompoundButton.OnCheckedChangeListener {

    public XCRoundRectImageView mSubmitBtn;
    public XCRoundRectImageView mReturnBtn;
    public EditText et_device_name;
    public EditText et_device_sn;
    public EditText et_device_port;
    public EditText et_device_username;
    public EditText et_device_password;
    public ImageButton mDeviceScanBtn;

    public Button mSearchBtn;

    public RelativeLayout rl_device_port;
    public LinearLayout ll_input_hide;
    public TextView tv_senior, tv_ddns;
    public CheckBox iv_senior, iv_ddns;
    public TextView tv_test;
    // Rebuilt on each submit; OnFunSDKResult reads it when an add succeeds, so it always describes
    // the last submitted form.
    public SDBDeviceInfo mInfo;
    // Null when the fragment is built through the no-arg constructor, which is why every use below
    // checks it first.
    public DeviceListController deviceListController;
    public FragmentActivity parentActivityRef;
    // Holds the password as filled in by the last QR scan (an empty string if the code carried
    // none), and is null before any scan or after clearInputs. Submit compares the typed password
    // against it to decide whether to add the MD5_ prefix.
    public String originPwd; // 原始密码

    // Needed so the framework can recreate the fragment; deviceListController and
    // parentActivityRef then stay null.
    public AddDeviceFragment() {
    }

    public AddDeviceFragment(DeviceListController deviceListController, FragmentActivity activity) {
        this.deviceListController = deviceListController;
        parentActivityRef = activity;
    }

    /**
     * 清空输入框信息
     **/
    public void clearInputs() {
        et_device_name.setText("");
        et_device_sn.setText("");
        et_device_port.setText("");
        // Restores the hint shown while the address field holds nothing recognized, the same hint
        // the else branch of the address text watcher sets.
        et_device_port.setHint(FunSDK.TS("Info_First"));
        et_device_username.setText("");
        et_device_password.setText("");
        // Forgets the scanned password, so a password typed by hand later is never sent with the
        // MD5_ prefix.
        originPwd = null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.local_add_device_by_sn, container, false);
        BaseActivity.adjustLayout(findLayoutRoot(root));
        // The layout is inflated and adjusted here directly rather than through
        // BaseFragment.onCreateView. initViews must find the views before bindListeners attaches
        // listeners to them.
        initViews(root);

        bindListeners();

        return root;
    }

    /**
     * 绑定点击事件
     **/
    public final void bindListeners() {
        // 扫码按钮
        mDeviceScanBtn.setOnClickListener(this);

        // 测试在线状态
        tv_test.setOnClickListener(this);

        // 高级选项选中或取消高级选项
        iv_senior.setOnCheckedChangeListener(this);
        // 显示或隐藏高级选项
        tv_senior.setOnClickListener(this);

        // ddns
        iv_ddns.setOnCheckedChangeListener(this);
        tv_ddns.setOnClickListener(this);

        // 添加设备
        mSubmitBtn.setOnClickListener(this);

        // 返回设备管理界面
        mReturnBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        et_device_sn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils2.isIpAddress(s.toString()) || StringUtils2.isDomainName(s.toString())) {
                    et_device_port.setHint(FunSDK.TS("Enter_Device_Port"));
                } else if (StringUtils2.isSerialNumber(s.toString())) {
                    et_device_port.setHint(FunSDK.TS("DMZPortOptional"));
                } else {
                    et_device_port.setText("");
                    et_device_port.setHint(FunSDK.TS("Info_First"));
                }
            }
        });

        // 设备端口输入过滤器
        et_device_port.setFilters(new InputFilter[]{
                new InputFilter() {

                    // Accepts typed characters only while the address field holds an IP, a domain
                    // or a serial number, and otherwise replaces every insertion with nothing, so
                    // the port can't be filled in before the address. Example: with an empty
                    // address field, typing 80 leaves the port empty. The LengthFilter after this
                    // filter caps the port at five characters.
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {
                        String snString = et_device_sn.getText().toString();
                        if (StringUtils2.isIpAddress(snString.toString())
                                || StringUtils2.isDomainName(snString.toString())
                                || StringUtils2.isSerialNumber(snString.toString())) {
                            return source;
                        } else {
                            return "";
                        }
                    }
                }, new InputFilter.LengthFilter(5)});
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        LoadingDialog.dismiss();
        // A negative arg1 is treated as an error for the request in message.what and goes to
        // ErrorHandler, so none of the success handling below runs.
        if (message.arg1 < 0) {
            ErrorHandler.getInstance().handleError(message.what, message.arg1,
                    msgContent.str, false);
            return 0;
        }
        switch (message.what) {
            // 获取设备在线状态
            case 5009:
                // Zero shows the first toast and any positive arg1 shows the second; negative
                // values never reach this point.
                if (message.arg1 == 0) {
                    Toast.makeText(activity, "\u4e0d\u5728\u7ebf",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "\u5728\u7ebf",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // 设备添加成功
            case 5004:
                // 把设备加入设备列表
                if (deviceListController != null) {
                    // mInfo is null only if no submit has happened since the fragment was created.
                    if (mInfo != null) {
                        deviceListController.addDevice(mInfo);
                    }
                }
                // The inputs are cleared and the add dialog is closed even when no controller or
                // mInfo was there to receive the device.
                clearInputs();
                if (deviceListController != null) {
                    deviceListController.setAddDialogShowing(false);
                }
                // The broadcast carries the id stored in mInfo.st_0_Devmac, so for an IP or a
                // domain it is the address:port string built on submit. Flag 0 marks an addition.
                if (DeviceManager.getInstance().getSettings().isEnabled()) {
                    Intent intent = new Intent("com.mobile.myeye.update_device");
                    intent.putExtra("device_sn", DataConverter.bytesToString(mInfo.st_0_Devmac));
                    intent.putExtra("device_update_flag", 0);// 通知设备列表添加成功
                    activity.sendBroadcast(intent);
                }
                break;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 扫码
            case R.id.ib_core_btn:
                // Camera permission is requested with code 1, which onRequestPermissionsResult
                // also uses to open the scanner once the permission is granted. The scanner's own
                // result comes back under the same code.
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)) {
                    startActivityForResult(new Intent(getActivity(),
                                    CaptureActivity.class),
                            1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            1);
                }
                break;

            case R.id.tv_test:
                // 获取设备在线状态
                String sn = et_device_sn.getText().toString();
                if (StringUtils2.isSerialNumber(sn)
                        || StringUtils2.isDomainName(sn) || StringUtils2.isIpAddress(sn)) {
                    // The address is sent with a trailing semicolon, and the reply is handled in
                    // OnFunSDKResult.
                    FunSDK.SysGetDevState(funSdkHandle, sn + ";", 0);
                }
                break;
            case R.id.search_btn:
                Intent intent = new Intent(activity, SearchDeviceResultActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.submit_btn:
                // 添加设备
                mInfo = new SDBDeviceInfo();
                String alias = et_device_name.getText().toString().trim();
                String sn1 = et_device_sn.getText().toString().trim();
                String port = et_device_port.getText().toString().trim();
                String userName = et_device_username.getText().toString()
                        .trim();
                String password = et_device_password.getText().toString()
                        .trim();
                mInfo.isOnline = true;
                // 别名校验
                if (StringUtils2.isEmpty(alias)) {
                    et_device_name.setError(FunSDK.TS("Info_Error1"));
                    return;
                }
                // SN号校验
                if (StringUtils2.isEmpty(sn1)) {
                    et_device_sn.setError(FunSDK.TS("Info_Error1"));
                    return;
                }

                //如果不输端口号就给个默认端口号
                try {
                    if (!StringUtils2.isIpAddress(sn1)&& !StringUtils2.isDomainName(sn1)){
                        // 如果端口为空或不为数字
                        if (!StringUtils2.isNotEmpty(port)||!StringUtils2.isNumeric(port)) {
                            mInfo.st_6_nDMZTcpPort = 0;
                        } else {
                            mInfo.st_6_nDMZTcpPort = Integer.parseInt(port);
                        }
                    }else {
                        if (StringUtils2.isEmpty(port) || !StringUtils2.isNumeric(port)) {
                            mInfo.st_6_nDMZTcpPort = 34567;
                        }else {
                            mInfo.st_6_nDMZTcpPort = Integer.parseInt(port);
                        }
                    }

                } catch (NumberFormatException e) {
                    // Reached only if parsing fails even though isNumeric passed; the
                    // five-character cap on typed ports keeps them within int range.
                    mInfo.st_6_nDMZTcpPort = 34567;
                }
                if (StringUtils2.isSerialNumber(sn1)) {
                    DataConverter.setValue(mInfo.st_0_Devmac, sn1);
                } else if (StringUtils2.isIpAddress(sn1) || StringUtils2.isDomainName(sn1)) {
                    DataConverter.setValue(mInfo.st_0_Devmac, sn1 + ":" + mInfo.st_6_nDMZTcpPort);
                } else {
                    et_device_sn.setError(FunSDK.TS("Info_Invalid"));
                    return;
                }
                //用户名校验
                if (StringUtils2.isEmpty(userName)) {
                    // An empty user name defaults to admin.
                    DataConverter.setValue(mInfo.st_4_loginName, "admin");
                } else {
                    // default and guest are refused in any letter case, while 666666 is compared
                    // exactly as typed.
                    if ("default".equals(userName.toLowerCase())
                            || "666666".equals(userName)
                            || "guest".equals(userName.toLowerCase())) {
                        et_device_username
                                .setError(FunSDK.TS("UserName_illegal"));
                        return;
                    }
                    DataConverter.setValue(mInfo.st_4_loginName, userName);
                }
                // 密码校验
                if (StringUtils2.isEmpty(password)) {
                    DataConverter.setValue(mInfo.st_5_loginPsw, "");
                } else {
                    // The MD5_ prefix is added only when the password still equals what the last
                    // QR scan filled in; a typed or edited password is stored unchanged. An empty
                    // password takes the branch above, so an empty scanned password never gets the
                    // prefix.
                    if (originPwd != null && password.equals(originPwd)) {
                        DataConverter.setValue(mInfo.st_5_loginPsw, "MD5_" + password);
                    } else {
                        DataConverter.setValue(mInfo.st_5_loginPsw, password);
                    }
                }
                // 设备别名设置
                DataConverter.setValue(mInfo.st_1_Devname, alias);
                mInfo.st_7_nType = 0;

                // LoadingDialog is first bound to this activity when it has no activity or its
                // activity is finishing. It is then made non-cancelable, so the user waits for the
                // SDK reply that dismisses it.
                if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
                    LoadingDialog.show(activity);
                }
                LoadingDialog.setCancelable(false);
                LoadingDialog.show(FunSDK.TS("Adding_Device"));
                //添加设备
                FunSDK.SysAddDevice(funSdkHandle, DataConverter.toBytes(mInfo), "", "", 0);
                // The same id, login name and password are also saved locally, straight after the
                // add request and without waiting for its outcome.
                FunSDK.DevSetLocalPwd(
                        DataConverter.bytesToString(mInfo.st_0_Devmac),
                        DataConverter.bytesToString(mInfo.st_4_loginName),
                        DataConverter.bytesToString(mInfo.st_5_loginPsw));
                //更换标题
                if (deviceListController != null) {
                    deviceListController.setTitle(FunSDK.TS("DeviceList"));
                }
                break;
            case R.id.tv_device_sn_senior:
                // Toggling the checkbox fires onCheckedChanged, which does the actual showing or
                // hiding.
                iv_senior.toggle();
                break;
            case R.id.tv_device_ddns:
                iv_ddns.toggle();
                break;
            case R.id.return_btn:
                // 返回
                if (deviceListController != null) {
                    deviceListController.setTitle(FunSDK.TS("DeviceList"));
                    deviceListController.setAddDialogShowing(false);
                }
                break;
            case R.id.retrieve_pwd_btn:
                // 找回密码
                startActivity(new Intent(getActivity(), RetrievePasswordByScanActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.iv_device_sn_senior:
                // Showing the advanced block also sets the port field's keyboard action to Next,
                // so focus moves on to the user name and password. While the block is hidden the
                // port is the last field and gets Done.
                if (isChecked) {
                    ll_input_hide.setVisibility(View.VISIBLE);
                    et_device_port.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else {
                    ll_input_hide.setVisibility(View.GONE);
                    et_device_port.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                break;
            case R.id.iv_device_ddns:
                // Checking DDNS shows the port row and hides the scan button. Unchecking it
                // restores the serial-number hint, hides the port row and brings the scan button
                // back.
                if (isChecked) {
                    et_device_sn.setHint(FunSDK.TS("Enter_Device_Info"));
                    rl_device_port.setVisibility(View.VISIBLE);
                    mDeviceScanBtn.setVisibility(View.GONE);
                } else {
                    et_device_sn.setHint(FunSDK.TS("Serial_Num"));
                    rl_device_port.setVisibility(View.GONE);
                    mDeviceScanBtn.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed scan is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 扫码结果
        if (requestCode == 1) {
            // 处理扫描结果（在界面上显示）
            String resultType = data.getStringExtra("core_result");
            // A result containing http is parsed as URL parameters, and its sv value is decoded by
            // FunSDK.DecQRCodeDevInfo into a second parameter string that carries sn, user and
            // pwd. Any other result must itself be a serial number.
            if (resultType.contains("http")) {
                // 解析结果，并赋值给控件
                Map<String, String> deviceInfoMap = StringUtils2
                        .parseUrlParams(resultType);
                String oemInfo = null;
                if (deviceInfoMap != null) {
                    oemInfo = deviceInfoMap.get("sv");
                }
                // SV没拿到
                if (oemInfo == null || oemInfo.length() <= 0) {
                    Toast.makeText(
                            getActivity(),
                            FunSDK.TS("Invaild_SerialNum"),
                            Toast.LENGTH_SHORT).show();

                } else {
                    String devInfoMap = FunSDK.DecQRCodeDevInfo(oemInfo);

                    Map<String, String> qrCodeMap = StringUtils2
                            .parseUrlParams(devInfoMap);

                    String snString = null;
                    String username = null;
                    String passString = null;
                    if (qrCodeMap != null) {
                        snString = qrCodeMap.get("sn");
                        username = qrCodeMap.get("user");
                        passString = qrCodeMap.get("pwd");
                    }

                    // SN没拿到或无效
                    if (snString == null
                            || snString.length() <= 0 || !StringUtils2.isSerialNumber(snString)) {
                        Toast.makeText(
                                getActivity(),
                                FunSDK.TS("Invaild_SerialNum"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // SN获取到了，用户名和密码
                        if (username == null
                                || username.length() == 0) {
                            // A QR code without a user falls back to admin, the same default
                            // submit uses.
                            username = "admin";
                        }
                        et_device_sn.setText(snString);
                        // The serial number also becomes the alias, so the form passes the
                        // non-empty alias check on submit.
                        et_device_name.setText(snString);
                        et_device_username.setText(username);
                        if (passString == null) {
                            et_device_password.setText("");
                        } else {
                            et_device_password.setText(passString);
                        }
                        // Checking the advanced box reveals the user name and password fields that
                        // were just filled.
                        iv_senior.setChecked(true);
                        // The password is read back from the field, so it is an empty string
                        // rather than null when the code had no password.
                        originPwd = et_device_password.getText().toString();
                    }
                }
            } else {
                if (StringUtils2.isSerialNumber(resultType)) {
                    setSerialNumber(resultType);
                } else {
                    Toast.makeText(
                            getActivity(),
                            FunSDK.TS("Invaild_SerialNum"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the camera request made by the scan button.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                        1);
            }
        } else if (requestCode == 2) {
            // Code 2 also opens the scanner, under request code 2.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getActivity(),
                        CaptureActivity.class), 2);
            }
        }
    }

    @Override
    public void onEvent() {
        // 注册接收FunSDK消息
        if (funSdkHandle == -1) {
            funSdkHandle = FunSDK.RegUser(this);
        }
    }

    public void initViews(View root) {
        RelativeLayout rl_input = (RelativeLayout) root.findViewById(R.id.rl_device_sn_sn);
        rl_device_port = (RelativeLayout) root
                .findViewById(R.id.rl_device_sn_port);
        et_device_name = (EditText) root.findViewById(R.id.et_device_sn_name);
        et_device_sn = (EditText) root.findViewById(R.id.et_device_sn_sn);
        mDeviceScanBtn = (ImageButton) root.findViewById(R.id.ib_core_btn);
        ll_input_hide = (LinearLayout) root
                .findViewById(R.id.ll_device_sn_input_hide);
        et_device_port = (EditText) root.findViewById(R.id.et_device_sn_port);
        et_device_username = (EditText) root
                .findViewById(R.id.et_device_sn_username);
        et_device_password = (EditText) root
                .findViewById(R.id.et_device_sn_password);
        et_device_password.setTypeface(Typeface.DEFAULT);
        iv_senior = (CheckBox) root.findViewById(R.id.iv_device_sn_senior);
        tv_senior = (TextView) root.findViewById(R.id.tv_device_sn_senior);
        iv_ddns = (CheckBox) root.findViewById(R.id.iv_device_ddns);
        tv_ddns = (TextView) root.findViewById(R.id.tv_device_ddns);
        tv_test = (TextView) root.findViewById(R.id.tv_test);
        mSubmitBtn = (XCRoundRectImageView) root.findViewById(R.id.submit_btn);
        mSubmitBtn.setText(FunSDK.TS("OK"));
        mReturnBtn = (XCRoundRectImageView) root.findViewById(R.id.return_btn);
        mReturnBtn.setText(FunSDK.TS("Cancel"));
        mSearchBtn = (Button) root.findViewById(R.id.search_btn);

        // Starting state: the advanced block, the online test and the port row are hidden,
        // matching the unchecked advanced and DDNS boxes.
        ll_input_hide.setVisibility(View.GONE);
        et_device_port.setHint(FunSDK.TS("Info_First"));
        tv_test.setVisibility(View.GONE);
        rl_device_port.setVisibility(View.GONE);

        et_device_name
                .setFilters(new InputFilter[]{StringUtils2.createInputFilter(30)});

        root.findViewById(R.id.retrieve_pwd_btn).setOnClickListener(this);
        if (DeviceManager.getInstance().getSettings().isEnabled() || DeviceManager.getInstance().getSettings().getMode() == 2) {
            root.findViewById(R.id.retrieve_pwd_btn).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.retrieve_pwd_btn).setVisibility(View.GONE);
        }
    }


    /**
     * 设置SN号
     */
    public void setSerialNumber(String sn) {
        // Does nothing if called before initViews has found the field.
        if (et_device_sn != null) {
            et_device_sn.setText(sn);
        }
    }
}
