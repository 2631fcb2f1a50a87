/*
 * Loads the "fVideo.Volume" config for the current device and channel, lets the user change it
 * with a 0 to 100 seek bar, and writes it back on save. initLayout requests the config, and
 * OnFunSDKResult parses the reply into a DevVolumeBean. The seek bar then edits that bean in
 * place, and tv_save sends the same bean back. A successful save shows a toast and closes the
 * screen.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DevVolumeBean;
import com.lib.bean.HandleConfigData;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;

public class DevAudioVolumeSettingActivity extends BaseActivity {
    SeekBar volumeSeekBar;
    TextView volumeText;
    /**
     * Stays null until a reply for "fVideo.Volume" parses, and save sends nothing while it is
     * null.
     */
    DevVolumeBean volumeBean;

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_save:
                if (volumeBean != null) {
                    FunSDK.DevSetConfigByJson(getUserId(),
                            DeviceManager.getInstance().currentDevId,
                            "fVideo.Volume",
                            HandleConfigData.getSendData(getJsonName("fVideo.Volume"),
                                    "0x01",
                                    volumeBean),
                            DeviceManager.getInstance().currentChannel,
                            5000, 0);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_audio_volume_setting);

        initViews();

        FunSDK.DevGetConfigByJson(getUserId(),
                DeviceManager.getInstance().currentDevId,
                "fVideo.Volume",
                1024,
                DeviceManager.getInstance().currentChannel,
                5000, 0);

    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.seek_bar_audio);
        volumeText = (TextView) findViewById(R.id.tv_progress_audio);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {
            case 5128:
                if (message.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(message.what, message.arg1, msgContent.str, true);
                } else if ("fVideo.Volume".equals(msgContent.str)) {
                    HandleConfigData<DevVolumeBean> handleConfigData = new HandleConfigData<>();
                    if (handleConfigData.getDataObj(DataConverter.bytesToString(msgContent.pData), DevVolumeBean.class)) {
                        volumeBean = handleConfigData.getObj();
                        updateSeekBar();
                    }
                }
                break;

            case 5129:
                if (message.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    private void updateSeekBar() {
        if (volumeBean != null) {
            volumeSeekBar.setMax(100);
            volumeText.setText(volumeBean.getLeftVolume() + "");
            // The listener is attached before setProgress, so loading a value fires it and copies
            // the left volume into the right, e.g. left 40 and right 60 become 40 and 40. If the
            // left volume equals the bar's current progress, no callback fires and the right
            // volume stays as read.
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Both channels always get the same value, so after any move the saved config
                    // has equal left and right volume.
                    volumeBean.setLeftVolume(progress);
                    volumeBean.setRightVolume(progress);
                    volumeText.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            volumeSeekBar.setProgress(volumeBean.getLeftVolume());
        }
    }
}
