/*
 * Runs the login screen, which signs in four ways: cloud account, social account through
 * LoginHelper, local database, or direct connection to a device's own Wi-Fi access point. Each
 * path first calls setLoginType to record a numeric mode in DeviceManager and preferences, then
 * starts an asynchronous FunSDK request. Results come back through OnFunSDKResult, which branches
 * on msg.what and reads the mode and the userName, password and deviceInfo fields saved before the
 * request. A successful cloud or social sign-in stores credentials and opens the main screen. The
 * direct path goes on to fetch device info and channel names before opening the live view.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.NewUser;
import com.lib.entity.PlayInfo;
import com.lib.entity.User;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.PicUpdate;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.dialog.AppPrivacyDlg;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import app.data.DataConverter;
import app.player.base.BaseActivity;
import app.core.PasswordManager;
import common.app.core.login.LoginHelper;
import app.player.settings.DeviceSettings;
import app.player.util.AppConfig;
import app.player.util.ConfigFlagHelper;
import app.player.util.NetworkUtils;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import common.app.core.utils.ToastUtils;
import common.app.core.utils.UserHelper;
import app.player.DeviceManager;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * LoginHelper reports social sign-in results back through onWechatLogin and onFacebookLogin, which
 * this class implements as its LoginCallback.
 */
public class LoginPageActivity extends BaseActivity implements LoginHelper.LoginCallback {
    public AutoCompleteTextView usernameView;
    public EditText passwordView;
    public ImageView eyeView;
    public XCRoundRectImageView cloudButton;
    public ImageView weixinButton;
    public ImageView facebookButton;
    /**
     * Tracks whether the password is shown as plain text; only the eye icon handler reads or flips
     * it.
     */
    public boolean passwordVisible = false;
    /**
     * Taken from the launching intent in restoreLoginState, not from the settings; it decides
     * whether a saved account keeps its encrypted password after a successful sign-in.
     */
    public boolean autoLogin;
    public ArrayAdapter<String> usernameAdapter;
    /**
     * Set from the text fields on the cloud button or from stored preferences, and read again when
     * the login reply arrives, so it must hold the submitted name until then.
     */
    public String userName;
    public String password;
    /**
     * One settings object is reused for every login; setLoginType mutates it and hands it to
     * DeviceManager each time.
     */
    public DeviceSettings loginStatus = new DeviceSettings();
    public UserHelper wifiHelper;
    /**
     * The SSID of the device being added; it only fills the wrong-password prompt text.
     */
    public String directDeviceName;
    /**
     * The single device built by addDirectDevice; the password dialogs and the 5004/5005 branch
     * read and change this same object.
     */
    public SDBDeviceInfo deviceInfo;
    /**
     * Saved before scanning so the earlier network can be re-added if connecting to the device
     * fails.
     */
    public WifiInfo connectedWifi;
    public LoginHelper loginHelper;
    public long lastBackPressTime; // 记录上一次按下返回键的时间

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.login_page);

        // Views must exist before restoreLoginState, because that method writes saved credentials
        // into the username and password fields.
        initViews();
        restoreLoginState();
        loginHelper = new LoginHelper(this);
        loginHelper.setCallback(this);
        // Tracked, so that exitApp finishes this page too.
        MyEyeApplication.getInstance().addActivity(this);
    }

    /**
     * Besides finding views, this may open the privacy dialog first. It shows the social buttons
     * only when their config flags allow it, and wires the watchers that link the username field
     * to stored passwords.
     */
    public final void initViews() {
        checkPrivacyAgreement();

        cloudButton = (XCRoundRectImageView) findViewById(R.id.btnLogin);
        cloudButton.setText(FunSDK.TS("Cloud"));
        cloudButton.setOnClickListener(this);

        usernameView = (AutoCompleteTextView) findViewById(R.id.login_username);
        passwordView = (EditText) findViewById(R.id.login_password);

        eyeView = (ImageView) findViewById(R.id.img_eye);
        weixinButton = (ImageView) findViewById(R.id.weixin_login);
        ImageView directButton = (ImageView) findViewById(R.id.direct_login);
        facebookButton = (ImageView) findViewById(R.id.facebook_login);

        // The layout must hide weixinButton by default, since this only ever makes it visible.
        if (ConfigFlagHelper.isWeixinEnabled(this)) {
            weixinButton.setVisibility(View.VISIBLE);
        }

        // Facebook login also needs the named app package to be installed; otherwise the button is
        // removed from the layout, not just hidden.
        if (ConfigFlagHelper
                .isFacebookEnabled(this)
                && StringUtils2.isAppInstalled(this, "com.facebook.katana")) {
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        usernameView
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                        // Rebuilds the suggestion list only when the edit touches one of the first
                        // two characters. s is the text before the edit, so typing the second
                        // letter filters on the first.
                        if (start < 2) {
                            // The typed text is trimmed and stripped of single quotes before it is
                            // used to look up the saved usernames.
                            String realstrSearch = s.toString().trim().replace("'", "");
                            usernameAdapter = new ArrayAdapter<>(LoginPageActivity.this, android.R.layout.simple_list_item_1, User.allUsernames(realstrSearch));
                            usernameView.setAdapter(usernameAdapter);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Exact-match lookup on each change: typing a saved name fills in its
                        // decrypted password masked and hides the eye icon, and any other text
                        // clears the password field.
                        NewUser vu = NewUser.findByUserName(s.toString());
                        if (null == vu) {
                            passwordView.setText("");
                        } else {
                            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordView.setText(PasswordManager.getInstance(LoginPageActivity.this).decrypt(vu.password));
                            eyeView.setVisibility(View.GONE);
                        }
                    }
                });
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon comes back only when the password is emptied, so a password filled
                // from storage can't be revealed until the user clears it.
                if (s.length() == 0) {
                    eyeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Restores credentials for the stored login type and, if the launching intent asked for
     * auto-login and both values are present, signs in to the cloud account right away.
     */
    public final void restoreLoginState() {
        wifiHelper = UserHelper.getInstance(this);
        int loginType = PreferenceUtils.getInstance(this).getInt("login_type", 0);
        // Called before the isEnabled checks so that DeviceManager holds the settings for the
        // saved login type by the time they are queried.
        setLoginType(loginType);
        if (DeviceManager.getInstance().getSettings().isEnabled() && loginType != 1) {
            // Social logins keep their credentials under separate keys, so they go into the fields
            // only, not the text boxes; a cloud login (type 1) always reads from the text boxes.
            userName = PreferenceUtils.getInstance(this).getString("user_name_wechat", "");
            password = PasswordManager.getInstance(this).getWechatPassword(this);
        } else {
            // Setting the username fires its watcher, which may fill the password from the user
            // table; the next line then overwrites it with the stored account password.
            usernameView.setText(PreferenceUtils.getInstance(this).getString("user_username", ""));
            passwordView.setText(PasswordManager.getInstance(this).getUserPassword(Cache.getContext()));
            userName = usernameView.getText().toString().trim();
            password = passwordView.getText().toString().trim();
        }

        autoLogin = getIntent().getBooleanExtra("is_aoto_login", false);
        if (!StringUtils2.isEmpty(userName) && !StringUtils2.isEmpty(password)) {
            if (autoLogin && DeviceManager.getInstance().getSettings().isEnabled()) {
                loginCloudAccount(userName, password);
            }
        }
    }

    /**
     * Dispatches every FunSDK reply by msg.what; msg.arg1 carries a result where negative values
     * are errors, and each branch returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5000: {
                LoadingDialog.dismiss();
                // These three error codes are not failures here: each opens the account-binding
                // screen with a different Login_type (4, 5 or 6), and the result returns as
                // request 101.
                if (msg.arg1 == -604034) {
                    Intent intent = new Intent(LoginPageActivity.this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", 4);
                    startActivityForResult(intent, 101);

                } else if (msg.arg1 == -604044) {
                    Intent intent = new Intent(LoginPageActivity.this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", 5);
                    startActivityForResult(intent, 101);

                } else if (msg.arg1 == -604042) {
                    Intent intent = new Intent(LoginPageActivity.this, BindXMAccountActivity.class);
                    intent.putExtra("Login_type", 6);
                    startActivityForResult(intent, 101);

                } else {

                    if (msg.arg1 < 0) {
                        ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                        return 0;
                    }

                    // Success path. The reply's binary payload is parsed into DeviceManager's
                    // device list before anything else is stored.
                    DeviceManager.getInstance().parseDeviceList(ex.pData);
                    String lockUid = ex.str;

                    // When ex.str is present it is a key=value list separated by semicolons, split
                    // with extractParam; for example "uaes=b2;paes=c3" gives user name b2 and
                    // password c3 for the social account.
                    if (lockUid != null) {
                        String user_Name_QQ = extractParam(ex.str, "name");
                        String user_Name = extractParam(ex.str, "uaes");
                        String user_Password = extractParam(ex.str, "paes");
                        String sysusername = extractParam(ex.str, "sysUserName");
                        PreferenceUtils.getInstance(this).putString("user_name_wechat", user_Name);
                        PasswordManager.getInstance(LoginPageActivity.this).saveWechatPassword(LoginPageActivity.this, user_Password);
                        PreferenceUtils.getInstance(LoginPageActivity.this).putString("user_sys_username_wechat", sysusername);
                        PreferenceUtils.getInstance(LoginPageActivity.this).putString("wx_QQ_wibo_name", user_Name_QQ);
                    }
                    // Mode 1 means the cloud button or a cloud auto-login, so only those sign-ins
                    // save the typed name for next time.
                    if (DeviceManager.getInstance().getSettings().getMode() == 1) {
                        PreferenceUtils.getInstance(this).putString("user_username", userName);
                        PasswordManager.getInstance(this).encrypt(password);
                    }
                    if (DeviceManager.instance.getSettings().getMode() == 1) {
                        if (userName != null) {
                            PasswordManager.getInstance(this).migrateUsers(User.findAllUser());
                            NewUser nuser = NewUser.findByUserName(userName);
                            // With auto-login the encrypted password is kept. An existing user
                            // signing in manually has an encrypted empty string stored in its
                            // place, and a new user is always saved with the password.
                            if (nuser != null && autoLogin) {
                                nuser.password = PasswordManager.getInstance(this).encrypt(password);
                            } else if (nuser != null && !autoLogin) {
                                nuser.password = PasswordManager.getInstance(this).encrypt("");
                            } else {
                                nuser = new NewUser(userName, PasswordManager.getInstance(this).encrypt(password));
                            }
                            nuser.save();
                        }
                    }
                    // The non-negative arg1 of a successful reply is stored as the user id.
                    PreferenceUtils.getInstance(this).putInt("user_id", msg.arg1);
                    Intent intent2 = new Intent(LoginPageActivity.this, MyEyeMainActivity.class);
                    startActivity(intent2);
                    // The login flag is set after the main screen is started and before this page
                    // finishes, so the login page is not left on the back stack.
                    PreferenceUtils.getInstance(this).putBoolean("USER_lOGIN_STATE", true);
                    LoadingDialog.dismiss();
                    this.finish();
                }
            }
            break;
            case 5007: {
                if (msg.arg1 < 0) {
                    return 0;
                }
                APPUpdate appUpdate = new APPUpdate();
                DataConverter.bytesToObj(appUpdate, ex.pData);
                // arg2 is the number of PicUpdate records. They follow the APPUpdate struct in
                // pData, so parsing starts at offset sizeOf(appUpdate). A count of 0 or
                // less skips the array.
                int num = msg.arg2;
                if (num > 0) {
                    // A new array holds only nulls, so each slot gets an object before the bytes
                    // after the APPUpdate struct are copied into them.
                    PicUpdate[] picUpdates = new PicUpdate[num];
                    for (int i = 0; i < msg.arg2; ++i) {
                        picUpdates[i] = new PicUpdate();
                    }
                    DataConverter.bytesToObj(picUpdates, ex.pData, DataConverter.sizeOf(appUpdate));
                }
            }
            break;
            case 8504: {
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                    return 0;
                }
                // On success this branch starts the WeChat login through LoginHelper.
                loginHelper.loginWeixin(this); //微信登录
            }
            break;
            case 5100: {
                LoadingDialog.dismiss();
                // arg1 is the channel count here, so zero is treated as an error too.
                if (msg.arg1 <= 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                } else {
                    if (msg.arg1 > 0) {
                        SDK_ChannelNameConfigAll channelNameConfigAll = DeviceManager.getInstance()
                                .parseChannelNames(ex.pData);
                        // The count comes from arg1, not from the parsed payload.
                        channelNameConfigAll.nChnCount = msg.arg1;
                        // ex.seq is used as the index into the device list, both for the info
                        // object and for selectDevice.
                        SDBDeviceInfo info = (SDBDeviceInfo) DeviceManager.getInstance().getDeviceList().get(ex.seq);
                        info.setChannel(channelNameConfigAll);
                        DeviceManager.getInstance().currentChannel = 0;
                        DeviceManager.getInstance().currentDevId = DataConverter.bytesToString
                                (DeviceManager.getInstance().selectDevice(ex.seq).st_0_Devmac);
                        // The live view is opened for channel 0 of that one device only, matching
                        // currentChannel set above.
                        ArrayList<PlayInfo> playInfos = new ArrayList<>();
                        PlayInfo playInfo = new PlayInfo(0, DataConverter.bytesToString(info
                                .st_0_Devmac));
                        playInfos.add(playInfo);
                        MonitorActivity.start(LoginPageActivity.this, playInfos);
                    }
                }
            }
            break;
            case 5109: {
                if (msg.arg1 <= 0) {
                    LoadingDialog.dismiss();
                    // Either of these two codes prompts for the device password; any other
                    // negative result goes to the shared error handler.
                    if (msg.arg1 == -11314 || msg.arg1 == -11301) {
                        // 密码错误
                        new SweetAlertDialog(this, 6)
                                .setContentText(String.format(FunSDK.TS("Input_Direct_Device_Pwd"), directDeviceName))
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setTitleText(FunSDK.TS("Invalid_Password"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The entered password is written into the shared
                                        // deviceInfo, set as the local password, and pushed back
                                        // with SysChangeDevInfo; no new login call is made here.
                                        String oldPassword = sweetAlertDialog.getInputText();
                                        DataConverter.setValue(deviceInfo.st_5_loginPsw, oldPassword);
                                        FunSDK.DevSetLocalPwd(DataConverter.bytesToString(deviceInfo
                                                        .st_0_Devmac),
                                                DataConverter.bytesToString(deviceInfo.st_4_loginName),
                                                DataConverter.bytesToString(deviceInfo.st_5_loginPsw));
                                        FunSDK.SysChangeDevInfo(getUserId(), DataConverter.toBytes
                                                        (deviceInfo),
                                                "", "", 0);
                                        // The shared loading dialog is rebound to this activity if
                                        // its activity is gone or finishing, then shown again with
                                        // the logging-in text.
                                        if (LoadingDialog.getActivity() == null || LoadingDialog
                                                .getActivity().isFinishing()) {
                                            LoadingDialog
                                                    .show(LoginPageActivity.this);
                                        }
                                        LoadingDialog.show(FunSDK.TS("Logining2"));
                                        sweetAlertDialog.dismiss();
                                    }
                                }).show();
                    } else {
                        ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                    }
                } else {
                    // Only a reply with arg3 of 4 is handled; its binary payload is parsed into
                    // device info keyed by ex.str, and the channel-name request reuses the same
                    // seq.
                    if (ex.arg3 == 4) {
                        H264_DVR_DEVICEINFO devInfo = new H264_DVR_DEVICEINFO();
                        DataConverter.bytesToObj(devInfo, ex.pData);
                        DeviceManager.getInstance().setDeviceInfo(ex.str, devInfo, msg.arg2);
                        FunSDK.DevGetChnName(getUserId(), ex.str, "", "", ex.seq);
                    }
                }
            }
            break;
            case 5128: {
                // Same prompt as the branch above, but only -11301 asks for the password, and the
                // update is sent before the local password is set.
                if (msg.arg1 < 0) {
                    LoadingDialog.dismiss();
                    if (msg.arg1 == -11301) {
                        // 密码错误
                        new SweetAlertDialog(this, 6)
                                .setContentText(String.format(FunSDK.TS("Input_Direct_Device_Pwd"), directDeviceName))
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setTitleText(FunSDK.TS("Invalid_Password"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        String oldPassword = sweetAlertDialog.getInputText();
                                        DataConverter.setValue(deviceInfo.st_5_loginPsw, oldPassword);
                                        FunSDK.SysChangeDevInfo(getUserId(), DataConverter.toBytes
                                                        (deviceInfo),
                                                "", "", 0);
                                        FunSDK.DevSetLocalPwd(DataConverter.bytesToString(deviceInfo
                                                        .st_0_Devmac),
                                                DataConverter.bytesToString(deviceInfo.st_4_loginName),
                                                DataConverter.bytesToString(deviceInfo.st_5_loginPsw));
                                        if (LoadingDialog.getActivity() == null || LoadingDialog
                                                .getActivity().isFinishing()) {
                                            LoadingDialog
                                                    .show(LoginPageActivity.this);
                                        }
                                        LoadingDialog.show(FunSDK.TS("Logining2"));
                                        sweetAlertDialog.dismiss();
                                    }
                                }).show();
                    } else {
                        ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, false);
                    }
                } else {
                    // On success the payload is parsed as JSON rather than binary, and the device
                    // is keyed by the serial stored in deviceInfo instead of ex.str.
                    String sn = DataConverter.bytesToString(deviceInfo.st_0_Devmac);
                    H264_DVR_DEVICEINFO devInfo = new H264_DVR_DEVICEINFO();
                    devInfo.ParserFromJson(ex.pData);
                    DeviceManager.getInstance().setDeviceInfo(sn, devInfo, msg.arg2);
                    FunSDK.DevGetChnName(getUserId(), sn, "", "", ex.seq);
                }
            }
            break;
            case 5004:
            case 5005: {
                // Both codes request the SystemInfo config for the device in deviceInfo, the field
                // that only addDirectDevice assigns.
                FunSDK.DevGetConfigByJson(getUserId(),
                        DataConverter.bytesToString(deviceInfo.st_0_Devmac),
                        "SystemInfo", 4096, -1, 20000, 0);
            }
            break;
        }
        return 0;
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.btnLogin:
                // Fields are trimmed before the empty checks, so a password of only spaces is
                // rejected as empty.
                userName = usernameView.getText().toString().trim();
                password = passwordView.getText().toString().trim();
                if (StringUtils2.isEmpty(userName)) {
                    Toast.makeText(LoginPageActivity.this, FunSDK.TS("UserNameEmpty"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils2.isEmpty(password)) {
                    Toast.makeText(LoginPageActivity.this, FunSDK.TS("Password_empty"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Mode 1 is set before the request so that the success branch for what 5000 saves
                // the typed credentials.
                setLoginType(1);
                loginCloudAccount(userName, password);
                break;
            case R.id.forget_password:
                startActivity(new Intent(LoginPageActivity.this, ForgetPasswordActivity.class));
                break;
            // The older change-password screen reports back here (ModifypwdActivity).
            case R.id.modify_pwd:
                startActivityForResult(new Intent(LoginPageActivity.this, ModifypwdActivity.class), 102);
                break;
            case R.id.register_user:
                startActivityForResult(new Intent(LoginPageActivity.this, RegitsterActivity.class), 100);
                break;
            case R.id.weixin_login:
                loginHelper.loginWeixin(this);
                LoadingDialog.show(FunSDK.TS("Logining2"));
                break;
            case R.id.facebook_login:
                loginHelper.initFacebookSdk();
                loginHelper.loginFacebook(this);
                break;
            case R.id.img_eye:
                // Changing the transformation method can move the cursor, so its position is saved
                // and restored around the toggle.
                int index = passwordView.getSelectionStart();
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeView.setImageResource(R.drawable.pwd_unchecked);
                } else {
                    passwordVisible = true;
                    passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeView.setImageResource(R.drawable.pwd_checked);
                }
                passwordView.setSelection(index);
                break;
            case R.id.Local_login:
                // Local login uses mode 2 and user id 0, opens the database file in the app
                // directory, and requests the device list with empty credentials.
                FunSDK.MyInitNetSDK();
                setLoginType(2);
                PreferenceUtils.getInstance(this).putInt("user_id", 0);
                String localPath = MyEyeApplication.appDir + "/DBFile.db";
                Log.d("apple", "local-login:" + localPath);
                FunSDK.SysInitLocal(localPath);
                // Made non-cancelable so the dialog stays until the reply dismisses it.
                LoadingDialog.setCancelable(false);
                LoadingDialog.show(FunSDK.TS("Logining2"));
                FunSDK.SysGetDevList(getUserId(), "", "", 0);
                break;
            case R.id.direct_login:
                // Direct login uses mode 3 and a database in the files directory, then looks for a
                // device access point.
                FunSDK.MyInitNetSDK();
                setLoginType(3);
                String sdDbFile = StringUtils2.getFilesPath(this) + "/DBFile.db";
                FunSDK.SysInitAsAPModle(sdDbFile);
                LoadingDialog.show(FunSDK.TS("Direct_Device_Searching"));
                searchDirectDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the cloud button and auto-login. It re-initialises the network SDK with the server
     * list and port, saves the password, and asks for the device list with the given credentials;
     * the reply arrives in OnFunSDKResult.
     */
    public final void loginCloudAccount(String name, String pwd) {
        FunSDK.MyInitNetSDK();
        FunSDK.SysInitNet("arsp.login.example;arsp1.login.example;arsp2.login.example", 15010);
        PasswordManager.getInstance(this).saveAccountPassword(this, pwd);
        // LoadingDialog is shared; it is rebound only when its activity is missing or finishing,
        // so a live binding is kept.
        if (LoadingDialog.getActivity() == null || LoadingDialog.getActivity().isFinishing()) {
            LoadingDialog.show(this);
        }
        LoadingDialog.setCancelable(false);
        LoadingDialog.show(FunSDK.TS("Logining2"));
        FunSDK.SysGetDevList(getUserId(), name, pwd, 0);
    }

    /**
     * Looks for a device access point by SSID prefix. It first checks the network already
     * connected and only scans if that does not match.
     */
    public final void searchDirectDevice() {
        if (!wifiHelper.isWifiEnabled()) {
            wifiHelper.enableWifi();
        }
        connectedWifi = wifiHelper.getConnectionInfo();
        String ssid = connectedWifi.getSSID();

        for (String x : AppConfig.wifiPrefixes) {
            // getConnectionInfo can give no SSID; the loop then ends and a scan is made instead.
            if (ssid == null) {
                break;
            }
            // The match is case-insensitive, and containment means the quotes Android puts around
            // an SSID do not matter.
            if (ssid.toLowerCase().contains(x.toLowerCase())) {
                addDirectDevice(ssid, "");
                return;
            }
        }
        wifiHelper.startScan(0);
        List<ScanResult> list = wifiHelper.getScanResults();
        ScanResult target = null;
        int flg = -1;
        for (ScanResult s : list) {
            for (String x : AppConfig.wifiPrefixes) {
                String ss = s.SSID.toLowerCase();
                if (ss.contains(x.toLowerCase())) {
                    // flg holds the absolute signal level of the best match so far, so the
                    // smallest absolute value (the strongest signal) wins: levels -70 then -40
                    // give flg 70, then 40, picking the second network.
                    if (flg == -1 || (flg > -1 && Math.abs(flg) > Math.abs(s.level))) {
                        flg = Math.abs(s.level);
                        target = s;
                        // This break leaves only the prefix loop, so the next scan result is still
                        // checked.
                        break;
                    }
                }
            }
        }
        // flg stays -1 only when no scan result matched any prefix.
        if (flg < 0 || target == null) {
            LoadingDialog.dismiss();
            Toast.makeText(this, FunSDK.TS("NO_DEVICE"), Toast.LENGTH_SHORT).show();
            return;
        }
        connectDirectWifi(target);
    }

    /**
     * Joins the chosen access point off the main thread, then registers the device or reports the
     * failure.
     */
    public final void connectDirectWifi(final ScanResult scanResult) {
        LoadingDialog.show(String.format(FunSDK.TS("Direct_Device_Linking"), scanResult.SSID));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                // The config is built with a fixed key and a type of 3 taken from the code as
                // written.
                WifiConfiguration config = wifiHelper.createConfig(scanResult.SSID, "1234567890", 3);
                boolean b = wifiHelper.addNetwork(config);
                // Waits five seconds after adding the network, giving the connection time to come
                // up before the result is used.
                SystemClock.sleep(5000);
                return b;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                LoadingDialog.dismiss();
                if (aBoolean) {
                    // If Wi-Fi went off while joining, the previously connected network's saved
                    // config is added back and a timeout message is shown instead.
                    if (wifiHelper.isWifiEnabled()) {
                        addDirectDevice(scanResult.SSID, "");
                    } else {
                        WifiConfiguration conf = wifiHelper.findConfig(connectedWifi.getSSID());
                        if (conf != null) {
                            wifiHelper.addNetwork(conf);
                        }
                        Toast.makeText(LoginPageActivity.this, FunSDK.TS("EE_DVR_SDK_TIMEOUT"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginPageActivity.this, FunSDK.TS("EE_DVR_SOCKET_CONNECT"), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Replaces DeviceManager's device list with a single entry for this access point, using the
     * fixed endpoint, port and admin user. Both callers pass an empty password, so a
     * wrong-password reply leads to the prompt dialogs above.
     */
    public final void addDirectDevice(String ssid, String password) {
        directDeviceName = ssid;
        LoadingDialog.show(FunSDK.TS("Logining2"));
        deviceInfo = new SDBDeviceInfo();
        DataConverter.setValue(deviceInfo.st_0_Devmac, "192.168.10.1:34567");
        DataConverter.setValue(deviceInfo.st_1_Devname, ssid);
        DataConverter.setValue(deviceInfo.st_4_loginName, "admin");
        DataConverter.setValue(deviceInfo.st_5_loginPsw, password);
        deviceInfo.st_6_nDMZTcpPort = 34567;
        deviceInfo.isOnline = true;
        // The list is set before SysAddDevice, so replies that index the list by seq find this
        // device at position 0.
        DeviceManager.getInstance().setDeviceList(new SDBDeviceInfo[]{deviceInfo}, 1);
        FunSDK.SysAddDevice(getUserId(), DataConverter.toBytes(deviceInfo), "", "", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Request 100 is registration; result 1002 puts the new username in the field and
                // leaves the password blank.
                if (resultCode == 1002) {
                    usernameView.setText(data.getStringExtra("username"));
                    passwordView.setText("");
                }
                break;
            case 101: {
                // Skip (action "Skip") leaves the user here; a bind signs in again.
                if (resultCode == RESULT_OK && !"Skip".equals(data.getAction())) {
                    // Binding types 6 and 4 retry Facebook or WeChat login; type 5 and unknown
                    // values do nothing.
                    int type = data.getIntExtra("Login_type", -1);
                    switch (type) {
                        case 6:
                            loginHelper.loginFacebook(LoginPageActivity.this);
                            break;
                        case 4:
                            loginHelper.loginWeixin(LoginPageActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            }
            break;
        }
        // Every result, including those handled above, is also passed to LoginHelper.
        loginHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Two presses within three seconds exit: a press at 0 ms shows the hint and records the
        // time, a second at 2000 ms exits, and one at 4000 ms shows the hint again and resets the
        // clock.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            ToastUtils.show(this, FunSDK.TS("Press_again_exit"), true);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            MyEyeApplication.getInstance().exitApp();
        }
    }

    @Override
    public void onDestroy() {
        loginHelper.release();
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the shared LoadingDialog to this activity on every resume; onStop dismisses it.
        LoadingDialog.show(this);
    }

    @Override
    public void onStop() {
        LoadingDialog.dismiss();
        super.onStop();
    }

    @Override
    public void onWechatLogin(String openId) {
        // Mode 4 enables auto-login in setLoginType; the network is re-initialised here because
        // this path does not go through loginCloudAccount.
        setLoginType(4);
        FunSDK.SysInitNet("arsp.login.example;arsp1.login.example;arsp2.login.example", 15010);
        if (openId != null) {
            // Clearing the username also fires its watcher, which clears the password; the second
            // call makes sure of it.
            usernameView.setText("");
            passwordView.setText("");
            FunSDK.SysGetDevListEx(getUserId(), openId, "wx", 20, 0);
        }
    }

    @Override
    public void onFacebookLogin(String openId, String accessToken) {
        // Mode 6 is used for Facebook and is the Login_type that onActivityResult maps back to
        // loginFacebook.
        setLoginType(6);
        FunSDK.SysInitNet("arsp.login.example;arsp1.login.example;arsp2.login.example", 15010);
        if (openId != null) {
            usernameView.setText("");
            passwordView.setText("");
            LoadingDialog.show(FunSDK.TS("Logining2"));
            // The access token is sent with an fb_ prefix in the same slot that WeChat login fills
            // with wx.
            FunSDK.SysGetDevListEx(getUserId(), openId, "fb_" + accessToken, 20, 0);
            Log.i(BaseActivity.TAG, "facebookLoginResult: Login Cloud Account !! openId:" + openId);
        }
    }

    public final void setLoginType(int loginType) {
        // Auto-login is on for types 1, 4, 5 and 6; local (2), direct (3) and any other value turn
        // it off.
        boolean bAutoLogin = (loginType == 1 || loginType == 4 || loginType == 5 || loginType == 6) ? true : false;
        loginStatus.setMode(loginType);
        loginStatus.setAutoLogin(bAutoLogin);
        DeviceManager.getInstance().setSettings(loginStatus);
        // The type is saved so that restoreLoginState can use it on the next launch; an unsaved
        // type reads as 0.
        PreferenceUtils.getInstance(this).putInt("login_type", loginType);
    }

    /**
     * The first argument is the text searched and the second the parameter name. It returns the
     * value after the first name= up to the next semicolon, or "" if the name is missing or either
     * argument is null; for example, ("name=a1;uaes=b2", "name") gives "a1".
     */
    public final String extractParam(String key, String real) {
        if (key == null || real == null || real.length() == 0)
            return "";
        String ch = real + "=";
        String param = "";
        if (key.contains(ch)) {
            param = key.substring(key.indexOf(ch) + ch.length());
            if (param.contains(";")) {
                param = param.substring(0, param.indexOf(";"));
            }
        }
        return param.trim();
    }

    public final void checkPrivacyAgreement() {
        // Skipped while getNetworkType reports 0, so the dialog waits for a later launch.
        if (NetworkUtils.getNetworkType(this) == 0) {
            return;
        }
        if (!PreferenceUtils.getInstance(this).getBoolean("is_agree_app_privacy", false)) {
            AppPrivacyDlg appPrivacyDlg = new AppPrivacyDlg();
            appPrivacyDlg.setDismissListener(new AppPrivacyDlg.AppPrivacyDismissListener() {
                @Override
                public void onDismiss(boolean isAgree) {
                    // Only agreement is stored; closing without agreeing leaves the flag false, so
                    // the dialog opens again the next time initViews runs.
                    if (isAgree) {
                        PreferenceUtils.getInstance(LoginPageActivity.this).putBoolean("is_agree_app_privacy", true);
                    }
                }
            });
            appPrivacyDlg.show(getSupportFragmentManager(), "AppPrivacy");
        }
    }
}
