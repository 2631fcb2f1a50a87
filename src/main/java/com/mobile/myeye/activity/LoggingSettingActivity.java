/*
 * Edits the logging settings kept in PreferenceUtils: a server address, a port and three on/off
 * switches stored under logging_ui, logging_file and logging_net. initLayout looks up the views,
 * then loads stored values or defaults into them, then binds clicks. setDefaultConfig uses the
 * fields set by initViews, so that order must stay. Saving writes the values back, starts
 * LoggingService, shows a toast and closes the screen.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.player.base.BaseActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.service.LoggingService;
import com.mobile.optimus.connect.R;

import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;

public class LoggingSettingActivity extends BaseActivity {
    
    public ImageView mIvBack;
    public TextView mTvSave;
    public ImageView mIvUIShow;
    public ImageView mIvFileShow;
    public ImageView mIvNetShow;
    public EditText mEtServer;
    public EditText mEtPort;
    
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logging_setting);
        initViews();
        setDefaultConfig();
        bindListener();
    }

    public final void bindListener() {
        mIvUIShow.setOnClickListener(this);
        mIvFileShow.setOnClickListener(this);
        mIvNetShow.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
    }

    public final void setDefaultConfig() {
        // Each switch pairs its unchecked icon with 0 and its checked icon with its own value: 1
        // for ui, 2 for file, 4 for net. These pairs are registered before setViewValue below
        // applies the stored values.
        setIconStates(R.id.iv_ui_show, R.drawable.checked_no, 0, R.drawable.checked_yes, 1);  // mIvUIShow
        setIconStates(R.id.iv_file_show, R.drawable.checked_no, 0, R.drawable.checked_yes, 2);  // mIvFileShow
        setIconStates(R.id.iv_net_show, R.drawable.checked_no, 0, R.drawable.checked_yes, 4);  // mIvNetShow
        mEtServer.setText(PreferenceUtils.getInstance(this).getString("logging_server","127.0.0.1"));
        mEtPort.setText(String.valueOf(PreferenceUtils.getInstance(this).getInt("logging_port",9911)));
        
        // Stored switch values select icons from the pairs registered above. The defaults leave ui
        // (1) and file (2) on and net (0) off.
        setViewValue(R.id.iv_ui_show,PreferenceUtils.getInstance(this).getInt("logging_ui",1));
        setViewValue(R.id.iv_file_show,PreferenceUtils.getInstance(this).getInt("logging_file",2));
        setViewValue(R.id.iv_net_show,PreferenceUtils.getInstance(this).getInt("logging_net",0));
    }

    public final void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_logging_setting_back);
        mTvSave = (TextView) findViewById(R.id.tv_logging_setting_save);
        mEtServer = (EditText) findViewById(R.id.et_logging_setting_server);
        mEtPort = (EditText) findViewById(R.id.et_logging_setting_port);
        
        mIvUIShow = (ImageView) findViewById(R.id.iv_ui_show);
        mIvFileShow = (ImageView)findViewById(R.id.iv_file_show);
        mIvNetShow = (ImageView) findViewById(R.id.iv_net_show);
    }
    
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
    
    @Override
    public void onViewClick(int id) {
        switch (id) {
        case R.id.iv_logging_setting_back:
            finish();
            break;
        case R.id.tv_logging_setting_save:
            String server = getTextById(R.id.et_logging_setting_server);
            String port = getTextById(R.id.et_logging_setting_port);
            // Server and port are saved together and only when both are non-empty. Otherwise the
            // stored pair stays as it was, while the switches below are still saved. The port text
            // must be a decimal int for Integer.parseInt.
            if (StringUtils2.isNotEmpty(server) && StringUtils2.isNotEmpty(port)) {
                PreferenceUtils.getInstance(this).putString("logging_server", server);
                PreferenceUtils.getInstance(this).putInt("logging_port", Integer.parseInt(port));
            }
            // getViewValue gives the value registered for the icon now shown, so each key stores 0
            // or its own 1, 2 or 4.
            PreferenceUtils.getInstance(this).putInt("logging_ui",getViewValue(R.id.iv_ui_show));
            PreferenceUtils.getInstance(this).putInt("logging_file",getViewValue(R.id.iv_file_show));
            PreferenceUtils.getInstance(this).putInt("logging_net",getViewValue(R.id.iv_net_show));
            // The preferences are written before LoggingService is started.
            startService(new Intent(this, LoggingService.class));
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            finish();
            break;
        default:
            break;
        }
    }
}
