/*
 * Lists the setting screens for the current device and channel, and opens the chosen one with the
 * device id and channel as extras. initLayout builds a fixed base list and then starts a chain of
 * device queries, each triggered from OnFunSDKResult. The SystemFunction reply asks for
 * Camera.Param, that reply sends the face recognition command, and that reply calls DevGetAttr.
 * Each reply can insert or remove rows in moreItems, which are located by their translated labels,
 * mostly relative to the alarm row, and the adapter is then refreshed.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SystemFunctionBean;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.myeye.activity.NetWorkConfigActivity;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.setting.faceremoteplay.PlayBackActivity;
import com.mobile.myeye.activity.SmartAnalyzeActivity;
import com.mobile.myeye.setting.faceentry.FaceEntryListActivity;
import com.mobile.myeye.setting.humandetect.view.HumanDetectActivity;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.data.DataConverter;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *设备信息配置
 */

public class DevSettingActivity extends BaseActivity {

    public ListView listView;
    public SimpleAdapter adapter;
    public ImageView backBtn;
    /**
     * The adapter's backing list. Each row is a map with MoreId, the translated label shown and
     * used to find rows, and Class, the activity opened on tap.
     */
    public ArrayList<Map<String, Object>> moreItems = null;
    public TextView channelText;

    @Override
    public void onViewClick(int id) {
        // The back button is the only view handled here, and it closes the screen.
        if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5109:
                // Only replies whose arg3 is 4, the attribute number passed to DevGetAttr in the
                // 5131 branch, are handled. On success, the device info is stored in
                // DeviceManager. When st_16_deviceTye is 2, an audio volume row is inserted at the
                // alarm row's index, pushing alarm down by one; break stops after that first
                // match.
                if (msgContent.arg3 == 4) {
                    if (msg.arg1 >= 0) {
                        H264_DVR_DEVICEINFO sdkDvrINFO = new H264_DVR_DEVICEINFO();

                        DataConverter.bytesToObj(sdkDvrINFO, msgContent.pData);
                        DeviceManager.getInstance().setDeviceInfo(msgContent.str, sdkDvrINFO, msg.arg2);
                        if (sdkDvrINFO.st_16_deviceTye == 2) {
                            for (int i = 0; i < moreItems.size(); i++) {
                                if (moreItems.get(i).get("MoreId").equals(FunSDK.TS("Configure_Alarm"))) {
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("MoreId", FunSDK.TS("Set_Dev_Audio_Volume"));
                                    data.put("Class", DevAudioVolumeSettingActivity.class);
                                    moreItems.add(i, data);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }

                    } else {
                        return 0;
                    }
                }
                break;
            case 5128: {
                // On -11301, the loading dialog is closed and ErrorHandler takes over. Returning
                // here ends the request chain.
                if (msg.arg1 < 0 && msg.arg1 == -11301) {
                    LoadingDialog.dismiss();
                    ErrorHandler.getInstance().handleError(msg.what, msg.arg1,
                            msgContent.str, true);
                    return 0;
                }
                LoadingDialog.dismiss();
                // The next request in the chain is sent before pData is checked, so an empty
                // SystemFunction or Camera.Param reply still moves the chain on.
                if (msgContent.str.equals("SystemFunction")) {

                    FunSDK.DevGetConfigByJson(
                            getUserId(),
                            DeviceManager.getInstance().currentDevId,
                            "Camera.Param", 0x1000, -1,
                            5000, 100);

                } else if (msgContent.str.equals("Camera.Param")) {

                    FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId, 1362,
                            "ChannelSystemFunction@SupportFaceRecognition", 0x1000, 5000, null, -1, 0);
                }

                // Nothing to parse, so no rows change for this reply.
                if (msgContent.pData == null || msgContent.pData.length <= 0)
                    break;
                if (msgContent.str.equals("SystemFunction")) {
                    // The reply is parsed twice. The bean supplies the flag values, and the raw
                    // JSON shows whether SupportDigitalEncode is present at all, so a device that
                    // omits the key keeps the encoding row.
                    HandleConfigData<SystemFunctionBean> configData = new HandleConfigData<>();
                    if (configData.getDataObj(DataConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                        SystemFunctionBean bean = configData.getObj();
                        // Rows inserted after alarm are visited later in this loop, but they match
                        // neither the encoding nor the alarm label, so they are not processed
                        // again.
                        for (int j = 0; j < moreItems.size(); j++) {
                            if (moreItems.get(j).get("MoreId").equals(FunSDK.TS("Configure_Encoding"))) {
                                try {
                                    JSONObject SystemFunctionObj = new JSONObject(DataConverter.bytesToString(msgContent.pData));
                                    JSONObject OtherFunctionObj = SystemFunctionObj.getJSONObject("SystemFunction").getJSONObject("OtherFunction");
                                    if (OtherFunctionObj != null) {
                                        if (OtherFunctionObj.has("SupportDigitalEncode")) {//是否支持数字编码
                                            if (!bean.OtherFunction.SupportDigitalEncode) {
                                                moreItems.remove(j);//不支持数字编码就将数字编码菜单选项remove
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (moreItems.get(j).get("MoreId").equals(FunSDK.TS("Configure_Alarm"))) {
                                // New rows go right after the alarm row in a fixed order, and pos
                                // advances after each insert to keep that order. With Encoding,
                                // Video and Alarm at 0 to 2, Image lands at 3, Human detection at
                                // 4, video analysis at 5 and network at 6, pushing Memory to 7.
                                int pos = j + 1;
                                if (!DeviceManager.getInstance().isFishEyeEnabled(DevSettingActivity.this)) {
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("MoreId", FunSDK.TS("Configure_Image"));
                                    data.put("Class", DevImageSettingActivity.class);
                                    moreItems.add(pos, data);
                                    pos++;
                                }
                                // The human detection row needs either the device's PEAInHumanPed
                                // flag or DeviceManager's own support check.
                                if (bean.AlarmFunction.PEAInHumanPed || DeviceManager.getInstance().supportsHumanPea()) {
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("MoreId", FunSDK.TS("Human_detection"));
                                    data.put("Class", HumanDetectActivity.class);
                                    moreItems.add(pos, data);
                                    pos++;
                                }
                                if (bean.AlarmFunction.NewVideoAnalyze) {
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("MoreId", FunSDK.TS("Video_Analyze"));
                                    data.put("Class", SmartAnalyzeActivity.class);
                                    moreItems.add(pos, data);
                                    pos++;
                                }
                                // The network row needs SupportSetDigIP and a settings mode other
                                // than 3. pos is not advanced because nothing is inserted after
                                // it.
                                if (bean.OtherFunction.SupportSetDigIP
                                        && DeviceManager.getInstance().getSettings().getMode() != 3) {// 是否支持网络设置
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("MoreId", FunSDK.TS("network_set"));
                                    data.put("Class", NetWorkConfigActivity.class);
                                    moreItems.add(pos, data);
                                }
                            }
                        }
                        // One refresh after the loop covers any removal and all inserts.
                        adapter.notifyDataSetChanged();
                    }
                }
                if (msgContent.str.equals("Camera.Param")) {
                    // When the Camera.Param reply does not pass getDataRet, the image row added in
                    // the SystemFunction step is removed again.
                    if (!HandleConfigData.getDataRet(DataConverter.bytesToString(msgContent.pData))) {
                        for (int j = 0; j < moreItems.size(); j++) {
                            if (moreItems.get(j).get("MoreId").equals(FunSDK.TS("Configure_Image"))) {
                                moreItems.remove(j);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 5131:
                // Every reply under this case triggers DevGetAttr with attribute 4, whatever its
                // str or arg1; that reply is handled in the 5109 branch.
                FunSDK.DevGetAttr(getUserId(), DeviceManager.getInstance().currentDevId, 4, -1, -1,0,0);
                if (msg.arg1 >= 0) {
                    if (msgContent.pData != null && msgContent.pData.length > 0
                            && msgContent.str.equals("ChannelSystemFunction@SupportFaceRecognition")) {
                        try {
                            JSONObject obj = new JSONObject(DataConverter.bytesToString(msgContent.pData));
                            // The reply's array holds one value per channel, read at
                            // currentChannel; a 1 inserts the face entry row at the alarm row's
                            // index. An index past the array's end makes JSONArray.get throw a
                            // JSONException, which is caught, and no row is added.
                            if (obj.has("ChannelSystemFunction@SupportFaceRecognition")
                                    && ((Integer) obj.optJSONArray("ChannelSystemFunction@SupportFaceRecognition").get(
                                    DeviceManager.getInstance().currentChannel)).intValue() == 1) {
                                for (int i = 0; i < moreItems.size(); i++) {
                                    if (moreItems.get(i).get("MoreId").equals(FunSDK.TS("Configure_Alarm"))) {
                                        HashMap<String, Object> data = new HashMap<String, Object>();
                                        data.put("MoreId", FunSDK.TS("import_Face_Image"));
                                        data.put("Class", FaceEntryListActivity.class);
                                        moreItems.add(i, data);
                                        // A face channel plays its records back on its own screen.
                                        for (Map<String, Object> item : moreItems) {
                                            if (item.get("Class") == RemotePlayActivity.class) {
                                                item.put("Class", PlayBackActivity.class);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Appends at the end without notifying the adapter. It is only called in initLayout, before
     * the list is attached to the adapter's ListView.
     */
    public void addMoreItem(String id, Class<?> cls) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("MoreId", id);
        data.put("Class", cls);
        moreItems.add(data);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.dev_setting);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        channelText = (TextView) findViewById(R.id.tv_current_channel);
        // currentChannel is shown one-based, so channel 0 reads as 1.
        channelText.setText(FunSDK.TS("current_channel_num") + ":" + (DeviceManager.getInstance().currentChannel+1));
        moreItems = new ArrayList<Map<String, Object>>();
        adapter = new SimpleAdapter(this, moreItems, R.layout.more_list_items,
                new String[]{"MoreId"}, new int[]{R.id.text});

        listView = (ListView) findViewById(R.id.DevSet_List);

        // Base order is Encoding 0, Video 1, Alarm 2, Memory 3, and so on; later inserts are
        // placed relative to the Alarm row.
        addMoreItem(FunSDK.TS("Configure_Encoding"),
                DevEncodeSettingActivity.class);
        addMoreItem(FunSDK.TS("Configure_Video"), DevVideoSettingActivity.class);
        addMoreItem(FunSDK.TS("Configure_Alarm"), DevAlarmSettingActivity.class);
        addMoreItem(FunSDK.TS("Configure_Memory"), DevMemorySettingActivity.class);
        addMoreItem(FunSDK.TS("Peripherals_Management"), WirelessModulesActivity.class);
        addMoreItem(FunSDK.TS("Modify_pwd"), DevModifyPwd.class);
        // The remote playback row is added only when the starting intent's flags differ from 1.
        if(getIntent().getFlags()!=1){
            addMoreItem(FunSDK.TS("VideoRemote"), RemotePlayActivity.class);
        }
        addMoreItem(FunSDK.TS("Download"), DevDownloadActivity.class);
        addMoreItem(FunSDK.TS("About_XMEye"), DevAboutActivity.class);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int index, long arg3) {
                Intent it = new Intent();

                // The tapped position indexes the live list, so rows inserted later map to the
                // right entry. The cast holds because every row is created as a HashMap.
                HashMap<String, Object> maps = (HashMap<String, Object>) getMoreItems(DevSettingActivity.this)
                        .get(index);
                if (maps == null) {
                    return;
                }
                Class<?> cls = (Class<?>) maps.get("Class");
                if (cls == null) {
                    return;
                }
                it.putExtra("devSn",
                        DeviceManager.getInstance().currentDevId);
                it.putExtra("channel",
                        DeviceManager.getInstance().currentChannel);

                it.setClass(DevSettingActivity.this, cls);
                DevSettingActivity.this.startActivity(it);
            }
        });

        // The dialog stays up until a 5128 reply dismisses it. This SystemFunction request starts
        // the query chain handled in OnFunSDKResult.
        LoadingDialog.show(this);
        LoadingDialog.show(FunSDK.TS("LOADING"));
        FunSDK.DevGetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId, "SystemFunction", 0x1000, -1, 5000, 100);
    }

    /**
     * Returns the live list itself, so changes made through it also change what the adapter shows.
     */
    public static ArrayList getMoreItems(DevSettingActivity activity) {
        return activity.moreItems;
    }

}
