/*
 * Shows and edits the alarm link-light, voice-tip and voice-type settings of one device channel,
 * all held in the device config Detect.MotionDetectIPC. loadArguments checks the intent extras,
 * shows only the rows the ability object supports and requests that config. The config reply fills
 * the switches and, when voice types are supported, writes BrowserLanguage to the device; the
 * success reply to that write then requests the Ability.VoiceTipType list. That list, marked with
 * the current voice type, feeds an AlarmVoiceFragment opened from the voice-type row. Saving from
 * the switches or through setVoiceType writes the whole motionDetectIPC object back to the
 * channel.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android.app.FragmentTransaction;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.AbilityVoiceTip;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.MotionDetectIPC;
import com.mobile.myeye.fragment.AlarmVoiceFragment;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.base.BaseActivity;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IPCAlarmActivity extends BaseActivity {

    /**
     * Shows the one-based channel number; loadArguments sets its text, so this view must be looked
     * up before loadArguments runs.
     */
    public TextView tvChannelName;
    /**
     * Last parsed motion-detect config for the channel, null until the first config reply arrives;
     * both save paths send this whole object back.
     */
    public MotionDetectIPC motionDetectIPC;

    /**
     * Ability flags from the intent extra "data"; they decide which rows are shown and which
     * switch values are read and saved.
     */
    public DigitalHumanAbility mAbility;

    /**
     * Zero-based channel taken from the intent; a value below 0 makes loadArguments close the
     * page.
     */
    public int devChn;
    public String devSn;

    /**
     * Voice tip types from the Ability.VoiceTipType reply, each flagged selected when its
     * VoiceEnum equals the current voice type; while it is null the voice-type row does nothing.
     */
    public List<AbilityVoiceTip.VoiceTip> voiceTips;
    /**
     * Voice-type picker, created on the first tap of its row and afterwards only shown and hidden,
     * never replaced.
     */
    public AlarmVoiceFragment fragment;

    /**
     * Wires the views and then calls loadArguments last, because loadArguments writes to
     * tvChannelName and may finish the page.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ipc_alarm);
        tvChannelName = (TextView) findViewById(R.id.tv_channel_name);
        findViewById(R.id.rl_alarm_voice_type).setOnClickListener(this);
        registerView(R.id.iv_alarm_light);
        registerView(R.id.iv_alarm_voice);
        loadArguments();
    }

    /**
     * In both branches the loading dialog is dismissed first, and a negative arg1 goes to
     * ErrorHandler; otherwise msgContent.str names the config the reply belongs to. Always returns
     * 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5128:
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    break;
                }
                // A missing or empty payload is ignored, so the switches keep their current state.
                if (msgContent.pData != null && msgContent.pData.length > 0) {
                    if (msgContent.str.equals("Detect.MotionDetectIPC")) {
                        motionDetectIPC = new MotionDetectIPC();
                        if (motionDetectIPC.onParse(DataConverter.bytesToString(msgContent.pData), "Detect.MotionDetectIPC")) {
                            // Only switches the device supports take values from the parsed
                            // config; the unsupported rows stay hidden and are not touched.
                            if (mAbility.isSupportAlarmLinkLight()) {
                                setViewValue(R.id.iv_alarm_light, motionDetectIPC.isTipEnable());
                            }
                            if (mAbility.isSupportAlarmVoiceTips()) {
                                setViewValue(R.id.iv_alarm_voice, motionDetectIPC.isVoiceEnable());
                            }

                            // The voice type list is not requested here: this branch writes
                            // BrowserLanguage, and the 5129 reply to that write sends the request.
                            if (mAbility.isSupportAlarmVoiceTipsType()) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("Name", "BrowserLanguage");
                                    JSONObject language = new JSONObject();
                                    jsonObject.put("BrowserLanguage", language);
                                    String languageType = StringUtils2.getLanguage(this);
                                    // The app language name becomes a device code, e.g. "French"
                                    // gives 7; a name not listed gives 0.
                                    language.put("BrowserLanguageType", languageToCode(languageType));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FunSDK.DevSetConfigByJson(getUserId(), devSn, "BrowserLanguage", jsonObject.toString(), -1, 5000, 0);
                            }


                        }
                    } else if (msgContent.str.equals("Ability.VoiceTipType")) {
                        AbilityVoiceTip voiceTip = new AbilityVoiceTip();
                        if (voiceTip.onParse(DataConverter.bytesToString(msgContent.pData), "Ability.VoiceTipType")) {
                            voiceTips = voiceTip.voiceTipList;
                            // Every entry's selected flag is rewritten, true only where VoiceEnum
                            // equals the saved voice type, so the picker opens on the current
                            // type.
                            for (int i = 0; i < voiceTips.size(); i++) {
                                AbilityVoiceTip.VoiceTip voiceTipItem = voiceTips.get(i);
                                if (motionDetectIPC.getVoiceType() == voiceTipItem.VoiceEnum) {
                                    voiceTipItem.selected = true;
                                } else {
                                    voiceTipItem.selected = false;
                                }
                            }
                        }
                    }
                }
                break;
            case 5129:
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    break;
                }
                // A successful BrowserLanguage write triggers the Ability.VoiceTipType request
                // whose 5128 reply builds voiceTips; a successful motion-detect write only shows a
                // toast.
                if (msgContent.str.equals("BrowserLanguage")) {
                    FunSDK.DevGetConfigByJson(getUserId(), devSn, "Ability.VoiceTipType", 0x1000, devChn, 5000, 0);
                } else if (msgContent.str.equals("Detect.MotionDetectIPC")) {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return 0;
    }

    // 将语言名称转换为对应的语言代码
    public static int languageToCode(String language) {
        // Exact, case-sensitive match on the name: "Korean" returns 16 and a name such as
        // "English" falls to the default 0.
        switch (language) {
            case "SimpChinese":
                return 1; // 简体中文
            case "TradChinese":
                return 2; // 繁体中文
            case "Italian":
                return 3; // 意大利语
            case "Spanish":
                return 4; // 西班牙语
            case "Japanese":
                return 5; // 日语
            case "Russian":
                return 6; // 俄语
            case "French":
                return 7; // 法语
            case "German":
                return 8; // 德语
            case "Portugal":
                return 9; // 葡萄牙语
            case "Turkey":
                return 10; // 土耳其语
            case "Korean":
                return 16; // 韩语
            default:
                return 0; // 未知语言
        }
    }


    /**
     * The voice-type tap is ignored until voiceTips has arrived, and save is ignored until both
     * the ability and the config are present.
     */
    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.rl_alarm_voice_type:
                if (voiceTips == null) {
                    return;
                }
                // The first tap puts a new fragment into rl_fragment with the tip list under
                // "data"; later taps push the current voice type, which a save may have changed,
                // and show the same fragment again.
                if (fragment == null) {
                    fragment = new AlarmVoiceFragment();
                    Bundle bundle=new Bundle();
                    bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) voiceTips);
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.rl_fragment, fragment);
                    transaction.commit();
                } else {
                    fragment.selectVoiceEnum(motionDetectIPC.getVoiceType());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(fragment);
                    transaction.commit();
                }
                break;
            case R.id.tv_save:
                // The save payload is built from motionDetectIPC, so both the ability flags and a
                // parsed config must exist before anything is sent.
                if (mAbility == null) {
                    return;
                }
                if (motionDetectIPC == null) {
                    return;
                }
                // Only values the device supports are copied from the switches. getViewValue
                // returns an int, and any non-zero value counts as checked.
                if (mAbility.isSupportAlarmLinkLight()) {
                    motionDetectIPC.setTipEnable(getViewValue(R.id.iv_alarm_light) != 0);
                }
                if (mAbility.isSupportAlarmVoiceTips()) {
                    motionDetectIPC.setVoiceEnable(getViewValue(R.id.iv_alarm_voice) != 0);
                }

                // The dialog stays up until the 5129 reply dismisses it.
                LoadingDialog.show(FunSDK.TS("Saving2"));
                FunSDK.DevSetConfigByJson(getUserId(), devSn, "Detect.MotionDetectIPC", motionDetectIPC.getSendMsg(), devChn, 5000, 0);
                break;
        }
    }

    /**
     * Reads the ability, serial and channel from the intent. It closes the page with a toast if
     * the ability is missing, human detection is off, neither the light nor voice tips are
     * supported, the serial is empty, or the channel is negative.
     */
    public final void loadArguments() {
        mAbility = (DigitalHumanAbility) getIntent().getSerializableExtra("data");
        devSn = getIntent().getStringExtra("devSn");
        devChn = getIntent().getIntExtra("devChn", -1);

        if (mAbility == null || !mAbility.isHumanDection() || (!mAbility.isSupportAlarmLinkLight() && !mAbility.isSupportAlarmVoiceTips()) || devSn == null || devSn.length() == 0 || devChn < 0) {
            Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The channel is shown one-based, so devChn 0 displays as 1.
        tvChannelName.setText(FunSDK.TS("Channel_number") + " : " + (devChn + 1));
        if (mAbility.isSupportAlarmVoiceTips()) {
            findViewById(R.id.rl_alarm_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alarm_voice).setVisibility(View.GONE);
        }

        if (mAbility.isSupportAlarmLinkLight()) {
            findViewById(R.id.rl_alarm_light).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alarm_light).setVisibility(View.GONE);
        }

        if (mAbility.isSupportAlarmVoiceTipsType()) {
            findViewById(R.id.rl_alarm_voice_type).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_alarm_voice_type).setVisibility(View.GONE);
        }

        // Starts the load chain; the dialog is dismissed by the 5128 reply.
        LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
        FunSDK.DevGetConfigByJson(getUserId(), devSn, "Detect.MotionDetectIPC", 0x1000, devChn, 5000, 0);
    }

    /**
     * Back first hides an open voice-type picker, and leaves the page only when no picker is
     * visible.
     */
    @Override
    public void onBackPressed() {
        if (fragment !=null && fragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets the new voice type on the cached config and writes the whole config to the channel.
     * motionDetectIPC must already be parsed, and the 5129 reply confirms the save.
     */
    public void setVoiceType(int type) {
        motionDetectIPC.setVoiceType(type);
        LoadingDialog.show(FunSDK.TS("Saving2"));
        FunSDK.DevSetConfigByJson(getUserId(), devSn, "Detect.MotionDetectIPC", motionDetectIPC.getSendMsg(), devChn, 5000, 0);
    }
}
