/*
 * Shows and edits the smart-analysis configuration ("Detect.Analyze") of the current device.
 * initLayout registers with FunSDK for a handle, binds the views and requests the config. The 5128
 * reply is parsed on a worker thread and posted to messageHandler, which stores detectAnalyzeList
 * and redraws the checkboxes through updateCheckStates. Each user change writes into the first
 * DetectAnalyze and calls saveConfig, and the seq it passes picks the success tip in the 5129
 * branch. Rule editing is handed to AlertSetActivity, whose returned list replaces this one in
 * onActivityResult and is saved at once.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DetectAnalyze;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.dialog.CustomDialogTip;
import com.mobile.myeye.view.atv.view.AlertSetActivity;
import com.mobile.optimus.connect.R;
import com.ui.controls.XTitleBar;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

//智能分析
public class SmartAnalyzeActivity extends BaseActivity implements XTitleBar.OnBackListener {
    /**
     * Parses the received JSON into DetectAnalyze objects (getDataObj) and builds outgoing packets
     * (getSendData); its parsed object becomes detectAnalyzeList.
     */
    public HandleConfigData<ArrayList<DetectAnalyze>> configData = new HandleConfigData<ArrayList<DetectAnalyze>>();
    /**
     * Null until the first successful read; every handler reads and writes index 0 only.
     */
    public ArrayList<DetectAnalyze> detectAnalyzeList;
    public CheckBox showTraceCheck;
    public LinearLayout alertTypeChildren;
    public CheckBox tripwireCheck;
    public CheckBox perimeterCheck;
    public CheckBox abandonCheck;
    public CheckBox stolenCheck;
    public LinearLayout alertBoundaryChildren;
    public LinearLayout goodsTendChildren;
    public LinearLayout videoJudgeChildren;
    public CheckBox sceneChangeCheck;
    public CheckBox signalLossCheck;
    public CheckBox sharpnessCheck;
    public CheckBox alarmCheck;
    public CheckBox alertBoundaryCheck;
    public CheckBox goodsTendCheck;
    public CheckBox videoJudgeCheck;
    /**
     * Filled in bindViews in the order alert boundary, goods tend, video judge, so a list index
     * equals the moduletype value 0, 1 or 2 read by updateCheckStates and set by onModuleChecked.
     */
    public List<CheckBox> moduleCheckList = new ArrayList<>(3);

    public CustomDialogTip tipDialog;
    public Drawable downArrow;
    public Drawable upArrow;
    /**
     * mDismisshandler closes the tip 3 seconds after showTip; messageHandler carries parse results
     * from the worker thread to the UI thread.
     */
    public DismissHandler mDismisshandler;
    public Handler messageHandler;

    /**
     * Returned by FunSDK.RegUser and passed to every config get and set, so the replies reach
     * OnFunSDKResult.
     */
    public int handle;

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.user_smart_back:
                finish();
                break;
            //越界侦测
            case R.id.smart_analyze_alert_boundary: {
                ((TextView) findViewById(R.id.smart_analyze_alert_boundary)).setCompoundDrawables
                        (null, null, alertBoundaryChildren.getVisibility() == View.VISIBLE ?
                                downArrow : upArrow, null);
                // The arrow is chosen from the visibility before the toggle: an open section gets
                // the down arrow and then collapses, a closed one gets the up arrow and opens. The
                // two headers below follow the same pattern.
                alertBoundaryChildren.setVisibility((alertBoundaryChildren.getVisibility()
                        != View.VISIBLE) ? View.VISIBLE : View.GONE);
            }
            break;
            case R.id.smart_analyze_goods_tend: {
                ((TextView) findViewById(R.id.smart_analyze_goods_tend)).setCompoundDrawables
                        (null, null, goodsTendChildren.getVisibility() == View.VISIBLE ?
                                downArrow : upArrow, null);
                goodsTendChildren.setVisibility((goodsTendChildren.getVisibility() != View
                        .VISIBLE) ? View.VISIBLE : View.GONE);
            }
            break;
            //视频质量检测
            case R.id.smart_analyze_video_judge: {
                ((TextView) findViewById(R.id.smart_analyze_video_judge)).setCompoundDrawables
                        (null, null, videoJudgeChildren.getVisibility() == View.VISIBLE ?
                                downArrow : upArrow, null);
                videoJudgeChildren.setVisibility((videoJudgeChildren.getVisibility() != View
                        .VISIBLE) ? View.VISIBLE : View.GONE);
            }
            break;
            //显示轨迹
            case R.id.smart_analyze_show_trace:
                // Writes both showtrace and showrule of the rule set for the current module:
                // pearule for type 0, oscrule for type 1. Type 2 changes nothing, yet the config
                // is still saved.
                switch (detectAnalyzeList.get(0).getModuletype()) {
                    //越界侦测
                    case 0:
                        detectAnalyzeList.get(0).getRuleconfig().getPearule()
                                .setShowtrace(showTraceCheck.isChecked() ? 1 : 0);
                        detectAnalyzeList.get(0).getRuleconfig().getPearule()
                                .setShowrule(showTraceCheck.isChecked() ? 1 : 0);
                        break;
                    case 1:
                        detectAnalyzeList.get(0).getRuleconfig().getOscrule()
                                .setShowtrace(showTraceCheck.isChecked() ? 1 : 0);
                        detectAnalyzeList.get(0).getRuleconfig().getOscrule()
                                .setShowrule(showTraceCheck.isChecked() ? 1 : 0);
                        break;
                    //视频质量检测
                    case 2:
                        break;
                }
                // Seq 0 gets no success tip in the 5129 branch; only the loading dialog closes.
                saveConfig(0);
                break;
            //警戒线
            case R.id.alert_line: {
                Intent intent = new Intent(SmartAnalyzeActivity.this, AlertSetActivity.class);
                Bundle bundle = new Bundle();
                // Resets the checkboxes from the stored config, so the clicked rule box shows the
                // saved value rather than its click toggle until the editor returns a new list.
                updateCheckStates();
                bundle.putSerializable("DetectAnalyze", detectAnalyzeList);
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
            break;
            //警戒区
            case R.id.alert_area: {
                Intent intent = new Intent(SmartAnalyzeActivity.this, AlertSetActivity.class);
                Bundle bundle = new Bundle();
                updateCheckStates();
                bundle.putSerializable("DetectAnalyze", detectAnalyzeList);
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
            break;
            //物品滞留检测
            case R.id.goods_article_retention: {
                Intent intent = new Intent(SmartAnalyzeActivity.this, AlertSetActivity.class);
                Bundle bundle = new Bundle();
                updateCheckStates();
                bundle.putSerializable("DetectAnalyze", detectAnalyzeList);
                bundle.putInt("type", 3);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
            break;
            //防盗检测
            case R.id.stolen_goods: {
                Intent intent = new Intent(SmartAnalyzeActivity.this, AlertSetActivity.class);
                Bundle bundle = new Bundle();
                updateCheckStates();
                bundle.putSerializable("DetectAnalyze", detectAnalyzeList);
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
            break;

            //智能分析
            case R.id.smart_analyze_alarm:
                // Enable and showtrack on both pearule and oscrule move together;
                // updateCheckStates shows the box checked when enable is true and either showtrack
                // is 1.
                detectAnalyzeList.get(0).setEnable(alarmCheck.isChecked());
                detectAnalyzeList.get(0).getRuleconfig().getPearule()
                        .setShowtrack(alarmCheck.isChecked() ? 1 : 0);
                detectAnalyzeList.get(0).getRuleconfig().getOscrule()
                        .setShowtrack(alarmCheck.isChecked() ? 1 : 0);
                saveConfig(0);
                break;
            //场景变化
            case R.id.smart_analyze_scene_change:
                // Each video-quality box maps to one avdrule flag and its own seq: scene change 1,
                // signal loss 2, sharpness 3.
                if (sceneChangeCheck.isChecked()) {
                    detectAnalyzeList.get(0).getRuleconfig().getAvdrule().setChangeenable(1);
                } else {
                    detectAnalyzeList.get(0).getRuleconfig().getAvdrule().setChangeenable(0);
                }
                // Redraws from the config, so with moduletype 0 or 1 the flag is stored but the
                // box shows unchecked, because these boxes require type 2.
                updateCheckStates();
                saveConfig(1);
                break;
            //清晰度检测
            case R.id.smart_analyze_sharpness_detection:
                if (sharpnessCheck.isChecked()) {
                    detectAnalyzeList.get(0).getRuleconfig().getAvdrule().setClarityenable(1);
                } else {
                    detectAnalyzeList.get(0).getRuleconfig().getAvdrule().setClarityenable(0);
                }
                updateCheckStates();
                saveConfig(3);
                break;
            //信号丢失检测
            case R.id.smart_analyze_signal_loss_detection:
                if (signalLossCheck.isChecked()) {
                    detectAnalyzeList.get(0).getRuleconfig().getAvdrule().setNosignalenable(1);
                } else {
                    detectAnalyzeList.get(0).getRuleconfig().getAvdrule().setNosignalenable(0);
                }
                updateCheckStates();
                saveConfig(2);
                break;
        }
    }

    @Override
    public void bindTitleBarListener() {
        // Only the back view is wired here; XTitleBar's onBack also finishes.
        findViewById(R.id.user_smart_back).setOnClickListener(this);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void initLayout(Bundle bundle) {
        // Order matters: the handle must exist before any request, and bindViews must create
        // tipDialog before requestDetectConfig hands it to DismissHandler.
        setContentView(R.layout.activity_smart_analyze);
        handle = FunSDK.RegUser(SmartAnalyzeActivity.this);
        bindViews();
        requestDetectConfig();
    }

    public final void requestDetectConfig() {
        mDismisshandler = new DismissHandler(tipDialog);
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog closes on both outcomes: what 0 means the list parsed, 1
                // means the data was empty or could not be parsed.
                LoadingDialog.dismiss();
                switch (msg.what) {
                    case 0:
                        detectAnalyzeList = (ArrayList<DetectAnalyze>) configData.getObj();
                        updateCheckStates();
                        break;
                    case 1:
                        showTip("数据解析出错啦！！！");
                        break;
                }
            }

        };

        LoadingDialog.show(FunSDK.TS("Waiting2"));
        LoadingDialog.setCancelable(false);
        // Asks for "Detect.Analyze" on the current device with a 5000 timeout and seq 0; the
        // answer comes back as message 5128.
        FunSDK.DevGetConfigByJson(handle, DeviceManager.getInstance().currentDevId, "Detect.Analyze", 1024, -1, 5000, 0);
    }

    public final void bindViews() {
        alarmCheck = findViewById(R.id.smart_analyze_alarm);
        showTraceCheck = findViewById(R.id.smart_analyze_show_trace);
        showTraceCheck.setOnClickListener(this);
        alarmCheck.setOnClickListener(this);

        alertTypeChildren = findViewById(R.id.smart_analyze_alert_type_children);
        findViewById(R.id.smart_analyze_alert_boundary).setOnClickListener(this);
        findViewById(R.id.smart_analyze_video_judge).setOnClickListener(this);
        findViewById(R.id.smart_analyze_goods_tend).setOnClickListener(this);

        alertBoundaryChildren = findViewById(R.id.smart_analyze_alert_boundary_children);
        goodsTendChildren = findViewById(R.id.smart_analyze_goods_tend_children);
        videoJudgeChildren = findViewById(R.id.smart_analyze_video_judge_children);
        sharpnessCheck = findViewById(R.id.smart_analyze_sharpness_detection);
        sharpnessCheck.setOnClickListener(this);
        sceneChangeCheck = findViewById(R.id.smart_analyze_scene_change);
        sceneChangeCheck.setOnClickListener(this);
        signalLossCheck = findViewById(R.id.smart_analyze_signal_loss_detection);
        signalLossCheck.setOnClickListener(this);

        findViewById(R.id.smart_analyze_alert_type).setOnClickListener(this);
        alertBoundaryCheck = findViewById(R.id.checkbox_alert_boundary);
        alertBoundaryCheck.setOnClickListener(this);
        // This insertion order fixes the index-to-moduletype mapping; reordering breaks
        // updateCheckStates and onModuleChecked.
        moduleCheckList.add(alertBoundaryCheck);
        goodsTendCheck = findViewById(R.id.checkbox_goods_tend);
        goodsTendCheck.setOnClickListener(this);
        moduleCheckList.add(goodsTendCheck);
        videoJudgeCheck = findViewById(R.id.checkbox_video_judge);
        videoJudgeCheck.setOnClickListener(this);
        moduleCheckList.add(videoJudgeCheck);
        tripwireCheck = findViewById(R.id.alert_line);
        tripwireCheck.setOnClickListener(this);
        perimeterCheck = findViewById(R.id.alert_area);
        perimeterCheck.setOnClickListener(this);
        abandonCheck = findViewById(R.id.goods_article_retention);
        abandonCheck.setOnClickListener(this);
        stolenCheck = findViewById(R.id.stolen_goods);
        stolenCheck.setOnClickListener(this);

        tipDialog = new CustomDialogTip();
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow gets
        // bounds of its minimum size once here.
        Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
        downArrow = drawable;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawable1 = getResources().getDrawable(R.drawable.up_arrow);
        upArrow = drawable1;
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
    }

    public final void updateCheckStates() {
        // Does nothing before the config arrives; afterwards the list must be non-empty and
        // moduletype 0 to 2, or moduleCheckList.get throws.
        if (detectAnalyzeList != null) {
            int moduleType = detectAnalyzeList.get(0).getModuletype();
            // Only checks the active module; clearing the other two is left to onModuleChecked.
            moduleCheckList.get(moduleType).setChecked(true);
            // The non-short-circuit & and | evaluate every side, so both pearule and oscrule are
            // read. Example: enable true, pearule showtrack 0, oscrule showtrack 1 gives a checked
            // box.
            alarmCheck.setChecked(detectAnalyzeList.get(0).getEnable() & (detectAnalyzeList.get(0).getRuleconfig()
                    .getPearule().getShowtrack() == 1 | detectAnalyzeList.get(0).getRuleconfig()
                    .getOscrule().getShowtrack() == 1));
            // Rule boxes show checked only under their own module: tripwire and perimeter need
            // type 0, stolen and abandon type 1, the video-quality flags type 2.
            tripwireCheck.setChecked(moduleType == 0 & detectAnalyzeList.get(0).getRuleconfig()
                    .getPearule().getTripwireenable() == 1);
            perimeterCheck.setChecked(moduleType == 0 & detectAnalyzeList.get(0).getRuleconfig()
                    .getPearule().getPerimeterenable() == 1);
            stolenCheck.setChecked(moduleType == 1 & detectAnalyzeList.get(0)
                    .getRuleconfig().getOscrule().getStolenenable() == 1);
            abandonCheck.setChecked(moduleType == 1 & detectAnalyzeList.get(0)
                    .getRuleconfig().getOscrule().getAbandumenable() == 1);
            sharpnessCheck.setChecked(moduleType == 2 & detectAnalyzeList.get(0)
                    .getRuleconfig().getAvdrule().getClarityenable() == 1);
            signalLossCheck.setChecked(moduleType == 2 & detectAnalyzeList.get(0)
                    .getRuleconfig().getAvdrule().getNosignalenable() == 1);
            sceneChangeCheck.setChecked(moduleType == 2 & detectAnalyzeList.get(0)
                    .getRuleconfig().getAvdrule().getChangeenable() == 1);

            // Show-trace comes from pearule for type 0 and oscrule for type 1; type 2 leaves the
            // box as it was.
            switch (moduleType) {
                case 0:
                    showTraceCheck.setChecked(detectAnalyzeList.get(0)
                            .getRuleconfig().getPearule().getShowtrace() == 1);
                    break;
                case 1:
                    showTraceCheck.setChecked(detectAnalyzeList.get(0)
                            .getRuleconfig().getOscrule().getShowtrace() == 1);
                    break;
                case 2:
                    break;
            }
        }
    }

    public final void saveConfig(int seq) {
        // The dialog cannot be cancelled, which blocks further changes until the 5129 branch or
        // the error path closes it.
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        LoadingDialog.setCancelable(false);
        // Only the first DetectAnalyze is packed, under the JSON name from getJsonName.
        String packetInfo = configData.getSendData(BaseActivity.getJsonName("Detect.Analyze"), detectAnalyzeList.get(0));
        FunSDK.DevSetConfigByJson(handle, DeviceManager.getInstance().currentDevId,
                "Detect.Analyze", packetInfo, -1, 5000, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // -11401 is not treated as a failure; every other negative closes the dialog and goes to
        // ErrorHandler without running the branches below.
        if (msg.arg1 < 0 && msg.arg1 != -11401) {
            LoadingDialog.dismiss();
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }
        switch (msg.what) {
            //获取配置
            case 5128: {
                byte[] bytes = msgContent.pData;
                if (bytes != null && bytes.length > 0) {
                    // Parsing runs off the UI thread and touches no views; results go through
                    // messageHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (configData.getDataObj(DataConverter.bytesToString(msgContent.pData), DetectAnalyze.class)) {
                                messageHandler.sendEmptyMessage(0);
                            } else {
                                messageHandler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
            }
            break;
            //保存配置
            case 5129: {
                LoadingDialog.dismiss();
                // Tips are shown only for module type 2 with seq 1 to 3; saves with seq 0 close
                // the dialog silently.
                if (detectAnalyzeList.get(0).getModuletype() == 2) {
                    switch (msgContent.seq) {
                        case 1:
                            showTip(FunSDK.TS("scene_change_set_success"));
                            break;
                        case 2:
                            showTip(FunSDK.TS("signal_loss_detection_set_success"));
                            break;
                        case 3:
                            showTip(FunSDK.TS("sharpness_detection_set_success"));
                            break;
                    }
                }
                // After a save answered with -11401 the loading dialog shows the reboot message.
                if (msg.arg1 == -11401) {
                    LoadingDialog.show(FunSDK.TS("EE_DVR_OPT_REBOOT"));
                }
            }
            break;
        }
        return 0;
    }

    /**
     * Holds the dialog through a weak reference so a queued delayed message does not keep it
     * reachable; message 1 dismisses it if it still exists.
     */
    public static class DismissHandler extends Handler {
        public WeakReference<CustomDialogTip> tipRef;

        public DismissHandler(CustomDialogTip tip) {
            this.tipRef = new WeakReference<>(tip);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CustomDialogTip tip = tipRef.get();
                    if (tip != null) {
                        tip.dismiss();
                    }
                    break;
            }
        }
    }

    public final void showTip(String tip) {
        // While a tip is shown, a new one is dropped and no extra dismiss is queued.
        if (!tipDialog.isAdded()) {
            tipDialog.show(getSupportFragmentManager(), "mDialogFragment");
            tipDialog.setText(tip);
            Message msg = Message.obtain();
            msg.what = 1;
            mDismisshandler.sendMessageDelayed(msg, 3000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, for all four editors alike; the returned bundle replaces the
        // whole list.
        switch (resultCode) {
            case RESULT_OK: {
                Bundle bundle = data.getBundleExtra("bundle");
                detectAnalyzeList = (ArrayList<DetectAnalyze>) bundle.getSerializable("DetectAnalyze");
                updateCheckStates();
                // The edited rule goes to the device at once, as every other change here does.
                saveConfig(0);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Module boxes and the alert-type header are handled here; the click then goes on to
        // super.onClick.
        switch (v.getId()) {
            case R.id.checkbox_goods_tend:
            case R.id.checkbox_alert_boundary:
            case R.id.checkbox_video_judge:
                onModuleChecked(v);
                break;
            case R.id.smart_analyze_alert_type: {
                ((TextView) findViewById(R.id.smart_analyze_alert_type)).setCompoundDrawables
                        (null, null, alertTypeChildren.getVisibility() == View.VISIBLE ?
                                downArrow : upArrow, null);
                // Compares with == and swaps the branches, giving the same toggle as the other
                // headers.
                alertTypeChildren.setVisibility((alertTypeChildren.getVisibility()
                        == View.VISIBLE) ? View.GONE : View.VISIBLE);
            }
            break;
        }
        super.onClick(v);
    }

    public final void onModuleChecked(View v) {
        // Works like a radio group: the clicked box is checked, the others cleared, and moduletype
        // becomes its index. Example: clicking goods tend, index 1, sets moduletype 1, redraws and
        // saves with seq 0, once for the match.
        for (View checkBox : moduleCheckList) {
            if (checkBox.getId() == v.getId()) {
                ((CheckBox) v).setChecked(true);
                detectAnalyzeList.get(0).setModuletype(moduleCheckList.indexOf(checkBox));
                updateCheckStates();
                saveConfig(0);
            } else {
                ((CheckBox) checkBox).setChecked(false);
            }
        }
    }
}
