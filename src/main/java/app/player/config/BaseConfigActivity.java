package app.player.config;

import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;

import java.util.ArrayList;
import java.util.List;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.ui.dialog.ErrorHandler;

/**
 * Base of the device config screens: it reads the registered configs from the current device,
 * hands each answer to onConfigParsed (and, for parsed configs, to onConfigResult), and on the
 * save button asks saveConfig to fill the objects in, then writes them back.
 */
public abstract class BaseConfigActivity extends BaseActivity {
    private final List<ConfigHelper> configs = new ArrayList<>();
    private int pendingSaves;
    private boolean saveFailed;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        for (int id : new int[]{R.id.iv_dev_video_setting_back_btn, R.id.iv_dev_video_setting_save_btn}) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void setTitleText(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_config_title);
        if (titleView != null) {
            titleView.setText(FunSDK.TS(title));
        }
    }

    /**
     * A config that is read and written back on save.
     */
    public void addConfig(ConfigHelper helper) {
        helper.get = true;
        helper.set = true;
        configs.add(helper);
    }

    /**
     * A config that is only read.
     */
    public void addGetConfig(ConfigHelper helper) {
        helper.get = true;
        configs.add(helper);
    }

    /**
     * A config that is only written, on save.
     */
    public void setCmdConfig(ConfigHelper helper) {
        helper.set = true;
        configs.add(helper);
    }

    public void removeConfig(ConfigHelper helper) {
        configs.remove(helper);
    }

    public void requestConfigs() {
        for (ConfigHelper helper : configs) {
            if (helper.get) {
                FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId, helper.name, 4096,
                        helper.channel, 5000, 0);
            }
        }
    }

    /**
     * Fills the config objects in from the screen before they are written; anything but 0 cancels
     * the save.
     */
    public int saveConfig() {
        return 0;
    }

    /**
     * The JSON the device answered for a config ("" when the read failed).
     */
    public void onConfigParsed(String json, String name) {
    }

    /**
     * For configs made with a list argument: whether the answer parsed, and the object or list.
     */
    public void onConfigResult(boolean success, String name, Object data) {
    }

    /**
     * A config the device has taken, with the JSON that was sent.
     */
    public void onSaveResult(String key, String json) {
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.iv_dev_video_setting_back_btn) {
            finish();
        } else if (id == R.id.iv_dev_video_setting_save_btn) {
            save();
        }
    }

    private void save() {
        if (saveConfig() != 0) {
            return;
        }
        pendingSaves = 0;
        saveFailed = false;
        for (ConfigHelper helper : configs) {
            if (helper.set) {
                FunSDK.DevSetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId, helper.name,
                        helper.getSendData(), helper.channel, 5000, 0);
                pendingSaves++;
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        ConfigHelper helper = null;
        for (ConfigHelper h : configs) {
            if (h.name.equals(msgContent.str)) {
                helper = h;
            }
        }
        if (helper == null) {
            return 0;
        }
        if (msg.what == 5128 && helper.get) {
            String json = msg.arg1 >= 0 && msgContent.pData != null ? DataConverter.bytesToString(msgContent.pData) : "";
            onConfigParsed(json, helper.name);
            if (helper.parsed) {
                boolean success = msg.arg1 >= 0 && helper.parse(json);
                onConfigResult(success, helper.name, helper.list != null ? helper.list : helper.obj);
            }
        } else if (msg.what == 5129 && helper.set && pendingSaves > 0) {
            pendingSaves--;
            if (msg.arg1 < 0) {
                saveFailed = true;
                ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
            } else {
                onSaveResult(helper.name, helper.getSendData());
            }
            if (msg.arg1 >= 0 && pendingSaves == 0 && !saveFailed) {
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        return 0;
    }
}
