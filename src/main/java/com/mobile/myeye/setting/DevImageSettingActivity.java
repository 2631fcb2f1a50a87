/*
 * Shows and saves the picture-flip setting from the device's "Camera.Param" config. initLayout
 * creates an ImageConfig with a ConfigHelper under that key, binds the flip control and requests
 * the config. onConfigParsed fills the control and records the starting flip, and saveConfig
 * writes the control back and toggles the mirror value when flip has changed.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lib.entity.ImageConfig;
import com.mobile.optimus.connect.R;

import app.player.config.BaseConfigActivity;
import app.player.config.ConfigHelper;

/**
 * @function 设备图像参数设置
 * */
public class DevImageSettingActivity extends BaseConfigActivity{

    private ConfigHelper configHelper;
    private ImageConfig imageConfig;
    /**
     * The same key names the config helper and filters onConfigParsed.
     */
    private static String cameraParamKey = "Camera.Param";
    /**
     * The flip value as loaded, kept so saveConfig can tell whether the user changed it.
     */
    private int initialFlip;
    private RelativeLayout reversalLayout;


    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_image_setting);

        setTitleText("Configure_Image");

//      设备配置
        imageConfig = new ImageConfig(cameraParamKey);
        configHelper = new ConfigHelper<ImageConfig>(cameraParamKey, imageConfig);
        addConfig(configHelper);
//      加载配置
        registerView(R.id.iv_dev_image_filp);
        findViewById(R.id.iv_dev_video_setting_back_btn).setOnClickListener(this);
        findViewById(R.id.iv_dev_video_setting_save_btn).setOnClickListener(this);
        findViewById(R.id.iv_dev_image_filp).setOnClickListener(this);
        reversalLayout = (RelativeLayout) findViewById(R.id.relative_reversal);
        // The flip row stays hidden until a parse returns 100; otherwise the not-supported text is
        // shown instead.
        reversalLayout.setVisibility(View.GONE);
        requestConfigs();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_dev_video_setting_back_btn:
                finish();
                break;
        }
    }

    @Override
    public int saveConfig() {
        imageConfig.setPictureFlip(getViewValue(R.id.iv_dev_image_filp));
        // Mirror is toggled only when flip differs from the loaded value, e.g. flip 0 loaded and
        // the user sets 1, so mirror 0 becomes 1; any non-zero mirror becomes 0.
        if (imageConfig.getPictureFlip() != initialFlip){
            imageConfig.setPicureMirror(imageConfig.getPicureMirror() == 0 ? 1 : 0);
        }
        return 0;
    }

    @Override
    public void onConfigParsed(String jsonData, String jsonName) {
        if (jsonName.equals(cameraParamKey)){
            // onParse runs once for this log line and again for the check below.
            System.out.println(" updateUI-->" + imageConfig.onParse(jsonData));
            if (imageConfig.onParse(jsonData) == 100 ){
                reversalLayout.setVisibility(View.VISIBLE);
                setViewValue(R.id.iv_dev_image_filp, imageConfig.getPictureFlip());
                initialFlip = imageConfig.getPictureFlip();
            } else
            findViewById(R.id.TxtNotSupport).setVisibility(View.VISIBLE);




        }

    }

}
