/*
 * The config is read once on open, and the switch stays disabled until a reply is parsed. Each tap
 * on the switch writes the changed config back at once. Replies are first filtered by config name
 * and then split by what value: 5128 carries the read and 5129 the save result.
 */
package com.mobile.myeye.setting.humandetect.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.HumanDetectionBean;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

/**
 * Human detection of one device channel (extras "devSn" and "channel"): reads the
 * Detect.HumanDetection config and switches it on or off.
 */
public class HumanDetectActivity extends BaseActivity {
    public static final String CONFIG_NAME = "Detect.HumanDetection";

    public String devSn;
    public int channel;
    public HumanDetectionBean config;
    public CompoundButton enableSwitch;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_human_detect);
        devSn = getIntent().getStringExtra("devSn");
        // Without the extra, the device currently chosen in DeviceManager is used; its current
        // channel is the channel default too.
        if (devSn == null) {
            devSn = DeviceManager.getInstance().currentDevId;
        }
        channel = getIntent().getIntExtra("channel", DeviceManager.getInstance().currentChannel);
        enableSwitch = (CompoundButton) findViewById(R.id.cb_human_detect);
        // The switch is disabled until the config arrives, and onViewClick also ignores taps while
        // config is null.
        enableSwitch.setEnabled(false);
        LoadingDialog.show(this);
        LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
        FunSDK.DevGetConfigByJson(getUserId(), devSn, CONFIG_NAME, 4096, channel, 5000, 0);
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.iv_human_detect_back) {
            finish();
        } else if (id == R.id.cb_human_detect && config != null) {
            // The local config is changed before it is sent; a failed save flips it back in the
            // 5129 branch.
            config.setEnable(enableSwitch.isChecked());
            LoadingDialog.show(FunSDK.TS("Saving"));
            FunSDK.DevSetConfigByJson(getUserId(), devSn, CONFIG_NAME,
                    HandleConfigData.getSendData(HandleConfigData.getFullName(CONFIG_NAME, channel), "0x08", config),
                    channel, 5000, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies for other config names are ignored and leave the loading dialog up.
        if (!CONFIG_NAME.equals(msgContent.str)) {
            return 0;
        }
        LoadingDialog.dismiss();
        switch (msg.what) {
            case 5128:
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    // Without a readable config this screen cannot save, so a failed read closes
                    // it.
                    finish();
                    break;
                }
                HandleConfigData<HumanDetectionBean> data = new HandleConfigData<>();
                // If parsing fails, the switch stays disabled and config stays null.
                if (data.getDataObj(DataConverter.bytesToString(msgContent.pData), HumanDetectionBean.class)) {
                    config = data.getObj();
                    enableSwitch.setChecked(config.isEnable());
                    enableSwitch.setEnabled(true);
                }
                break;
            case 5129:
                if (msg.arg1 < 0) {
                    // The switch goes back to what the device still has.
                    config.setEnable(!config.isEnable());
                    enableSwitch.setChecked(config.isEnable());
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return 0;
    }
}
