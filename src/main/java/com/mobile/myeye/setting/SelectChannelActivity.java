/*
 * Lets the user pick device channels, then sends the recorded audio file at recordPath to the
 * current device as a custom alarm voice. On startup the page checks the file and requests
 * SystemInfo. That reply builds one list item per channel, from the video-input count up to the
 * device's channel count, and then requests NetUse.DigitalHumanAbility to mark which items support
 * voice tip types. Save collects channel indexes (all supported ones, or the ticked ones) and
 * starts a file transfer. The 5152 reply sends the first 32 KB chunk and each 5153 reply sends the
 * next, until no bytes remain and the transfer is stopped.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.DigitalHumanAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.OPFile;
import com.lib.bean.SystemInfoBean;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.data.DataConverter;
import app.player.base.BaseActivity;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;
import core.app.main.adapter.ChannelAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The device id and channel come from DeviceManager when the activity is constructed, not from
     * the intent.
     */
    public String devSn = DeviceManager.getInstance().currentDevId;
    public ChannelAdapter adapter;
    public List<ChannelAdapter.ChannelItem> channelItems = new ArrayList<>();
    /**
     * True when "all" mode is chosen; save then takes every supported item instead of the ticked
     * ones.
     */
    public boolean selectAll;
    public ListView listView;
    public TextView selectAllText;
    public TextView channelText;
    /**
     * Path of the audio file to send; it is checked at startup and reopened for every chunk.
     */
    public String recordPath;
    /**
     * Channel numbers of the listed items, starting at the video-input count.
     */
    public int[] channelIndexes;
    /**
     * Id returned by DevStartFileTransfer, used only to stop the transfer after the final reply.
     */
    public int transferId;
    /**
     * Zero-based channel that is preselected in the list and shown one-based in channelText.
     */
    public int currentChannel = DeviceManager.getInstance().currentChannel;

    /**
     * Closes the page when no path is given or the file does not exist, so nothing is loaded for a
     * missing recording.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_channel);
        recordPath = getIntent().getStringExtra("recordPath");
        if (recordPath == null) {
            finish();
            return;
        }
        File file = new File(recordPath);
        if (!file.exists()) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * Starts in single-channel mode with channelText highlighted, binds the adapter to the shared
     * channelItems list and requests SystemInfo; the list fills when that reply arrives.
     */
    public final void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.rl_select_all).setOnClickListener(this);
        findViewById(R.id.rl_not_all).setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.tv_select_all);
        channelText = (TextView) findViewById(R.id.tv_channel);
        channelText.setTextColor(getResources().getColor(R.color.theme));
        findViewById(R.id.iv_select2).setVisibility(View.VISIBLE);
        channelText.setText(FunSDK.TS("Channel2") + (currentChannel + 1));

        adapter = new ChannelAdapter(this, channelItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        LoadingDialog.show(FunSDK.TS("Loading_Cfg2"));
        FunSDK.DevGetConfigByJson(getUserId(), devSn, "SystemInfo", 4096, -1, 5000, 0);
    }

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.back_btn:
                finish();
                break;

            // Switching mode only changes the highlights and selectAll; the ticked items are kept,
            // so they still apply if single mode is saved.
            case R.id.rl_not_all:
            case R.id.tv_channel:
                selectAll = false;
                selectAllText.setTextColor(getResources().getColor(R.color.black));
                findViewById(R.id.iv_select1).setVisibility(View.INVISIBLE);
                channelText.setTextColor(getResources().getColor(R.color.theme));
                findViewById(R.id.iv_select2).setVisibility(View.VISIBLE);
                break;
            case R.id.rl_select_all:
                selectAll = true;
                selectAllText.setTextColor(getResources().getColor(R.color.theme));
                findViewById(R.id.iv_select1).setVisibility(View.VISIBLE);
                channelText.setTextColor(getResources().getColor(R.color.black));
                findViewById(R.id.iv_select2).setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_save:
                int[] selectIndexes;
                // Two passes are used: the first counts matches to size the array, the second
                // fills it in list order. E.g. items for channels 4 to 7 with 5 and 6 supported
                // give {5, 6}.
                if (selectAll) {
                    int selectCount = 0;
                    for (int i = 0; i < channelItems.size(); i++) {
                        ChannelAdapter.ChannelItem channelItem = channelItems.get(i);
                        if (channelItem.isSupported()) {
                            selectCount++;
                        }
                    }
                    selectIndexes = new int[selectCount];
                    int selectIndex = 0;
                    for (int i = 0; i < channelItems.size(); i++) {
                        ChannelAdapter.ChannelItem channelItem = channelItems.get(i);
                        if (channelItem.isSupported()) {
                            selectIndexes[selectIndex] = channelItem.getChannelIndex();
                            selectIndex++;
                        }

                    }
                } else {
                    int selectCount = 0;
                    for (int i = 0; i < channelItems.size(); i++) {
                        ChannelAdapter.ChannelItem channelItem = channelItems.get(i);
                        if (channelItem.isSelected()) {
                            selectCount++;
                        }
                    }
                    selectIndexes = new int[selectCount];
                    int selectIndex = 0;
                    for (int i = 0; i < channelItems.size(); i++) {
                        ChannelAdapter.ChannelItem channelItem = channelItems.get(i);
                        if (channelItem.isSelected()) {
                            selectIndexes[selectIndex] = channelItem.getChannelIndex();
                            selectIndex++;
                        }

                    }
                }
                // An empty selection stops here, before any transfer starts.
                if (selectIndexes.length <= 0) {
                    Toast.makeText(this, FunSDK.TS("Channel_Cannot_Empty"), Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(recordPath);
                // FileSize is half the file's byte count, e.g. a 64000-byte file is sent as 32000.
                int fileSize = (int) (file.length() / 2);
                OPFile mOPFile = new OPFile();
                mOPFile.Channel = selectIndexes;
                mOPFile.FileName = "customAlarmVoice.pcm";
                mOPFile.FilePurpose = 0;
                mOPFile.FileType = 1;
                mOPFile.Action = "Send";
                mOPFile.FileSize = fileSize;
                mOPFile.Parameter.AudioFormat.BitRate = 128;
                mOPFile.Parameter.AudioFormat.EncodeType = "G711_ALAW";
                mOPFile.Parameter.AudioFormat.SampleBit = 8;
                mOPFile.Parameter.AudioFormat.SampleRate = 8000;
                // Data chunks are sent only after the 5152 reply to this start call.
                transferId = FunSDK.DevStartFileTransfer(getUserId(), DeviceManager.getInstance().currentDevId, HandleConfigData.getSendData("OPFile", "0x01", mOPFile), 60000, 0);
                break;
        }
    }

    /**
     * Drives both the transfer and the channel list from SDK replies keyed by message.what; always
     * returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what) {

            case 5153:
                // Error -400019 carries a JSON body whose Channel array is shown in a toast; every
                // other error goes to ErrorHandler.
                if (message.arg1 < 0) {
                    LoadingDialog.dismiss();
                    if (message.arg1 == -400019) {
                        String state = DataConverter.bytesToString(msgContent.pData);
                        try {
                            JSONObject object = new JSONObject(state);
                            if (object.has("OPFile")) {
                                JSONObject obj = object.getJSONObject("OPFile");
                                if (obj.has("Channel")) {
                                    //不支持的通道
                                    JSONArray array = obj.getJSONArray("Channel");
                                    Toast.makeText(getApplicationContext(), FunSDK.TS("Channel2") + array.toString() + " " + FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ErrorHandler.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                    }
                    break;
                }
                // The chunk offset is seq * 32768, and the chunk is sent as seq + 1. E.g. for an
                // 81920-byte file, reply seq 1 sends 32768 bytes from offset 32768 as seq 2 with
                // flag 0. Reply seq 2 finds 98304 not below 81920 and sends the last 16384 bytes
                // as seq 3 with flag 1. Reply seq 3 finds 98304 at or above the size and ends the
                // transfer.
                File file = new File(recordPath);
                int fileSize = (int) file.length();
                if (msgContent.seq * 32 * 1024 < fileSize) {
                    // When the end of the next full chunk would reach or pass the file size, the
                    // rest goes out sized to fit with the last-chunk flag 1; a file of exactly
                    // 65536 bytes sends its second chunk this way.
                    if ((msgContent.seq + 1) * 32 * 1024 < fileSize) {
                        byte[] buf = new byte[32 * 1024];
                        try {
                            FileInputStream fis = new FileInputStream(recordPath);
                            fis.skip(msgContent.seq * 32 * 1024);
                            fis.read(buf);
                            FunSDK.DevFileDataTransfer(getUserId(), DeviceManager.getInstance().currentDevId, buf, 0, 60000, msgContent.seq + 1);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        byte[] buf = new byte[fileSize - msgContent.seq * 32 * 1024];
                        try {
                            FileInputStream fis = new FileInputStream(recordPath);
                            fis.skip(msgContent.seq * 32 * 1024);
                            fis.read(buf);
                            FunSDK.DevFileDataTransfer(getUserId(), DeviceManager.getInstance().currentDevId, buf, 1, 60000, msgContent.seq + 1);
                            fis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Once the offset reaches the file size no bytes remain, so the dialog closes
                    // and the transfer is stopped by its id.
                    LoadingDialog.dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    FunSDK.DevStopFileTransfer(transferId);
                }
                break;

            case 5152:
                if (message.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                    break;
                }
                // If the file is gone by now, only a toast is shown and no data is sent.
                File file1 = new File(recordPath);
                if (!file1.exists()) {
                    Toast.makeText(this, FunSDK.TS("EE_DVR_SDK_NOTFOUND"), Toast.LENGTH_SHORT).show();
                    break;
                }

                // The first chunk goes out as sequence 1, which matches the offset rule used in
                // 5153.
                // A file of one chunk or less goes out whole, as the last chunk.
                byte[] buf = new byte[(int) Math.min(32 * 1024, file1.length())];
                try {
                    FileInputStream fis = new FileInputStream(recordPath);
                    fis.read(buf);
                    LoadingDialog.show(FunSDK.TS("Saving2"));
                    FunSDK.DevFileDataTransfer(getUserId(), DeviceManager.getInstance().currentDevId, buf, file1.length() <= 32 * 1024 ? 1 : 0, 60000, 1);
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 5154:
                // The dialog is dismissed on both outcomes; on success a toast with a trailing "
                // !" is shown.
                LoadingDialog.dismiss();
                if (message.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                    break;
                }
                Toast.makeText(this, FunSDK.TS("Save_Success") + " !", Toast.LENGTH_SHORT).show();
                break;

            case 5128:
                LoadingDialog.dismiss();
                if (message.arg1 < 0) {
                    ErrorHandler.getInstance().handleError(message.what, message.arg1, msgContent.str, false);
                    break;
                }

                // SystemInfo gives items for channels from the video-input count to nChnCount - 1.
                // E.g. nChnCount 12 with 4 video inputs gives 8 items for channels 4 to 11, and
                // currentChannel is preselected if it falls in that range.
                if (msgContent.str.equals("SystemInfo")) {
                    HandleConfigData<SystemInfoBean> config = new HandleConfigData<>();
                    if (config.getDataObj(DataConverter.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                        SystemInfoBean info = config.getObj();
                        int count = DeviceManager.getInstance().findDeviceByMac(devSn).getChannel().nChnCount;
                        int channelCount = info.getVideoInChannel();
                        channelIndexes = new int[count - channelCount];
                        channelItems.clear();
                        for (int i = 0; i < channelIndexes.length; i++) {
                            ChannelAdapter.ChannelItem item = new ChannelAdapter.ChannelItem();
                            channelIndexes[i] = channelCount + i;
                            item.setChannelIndex(channelIndexes[i]);
                            if (channelIndexes[i] == currentChannel) {
                                item.setSelected(true);
                            }
                            channelItems.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // The ability request is sent only after the list is built, because its
                        // reply updates the items by position.
                        FunSDK.DevGetConfigByJson(getUserId(), devSn, "NetUse.DigitalHumanAbility", 4096, -1, 5000, 0);
                    }
                } else if (msgContent.str.equals("NetUse.DigitalHumanAbility")) {
                    //判断是否支持设备播放
                    DigitalHumanAbility mAbility = new DigitalHumanAbility();
                    // Ability entry i sets the support flag of list item i.
                    if (mAbility.onParseArray(DataConverter.bytesToString(msgContent.pData), "NetUse.DigitalHumanAbility")) {
                        List<DigitalHumanAbility> digitalHumanAbilityList = mAbility.getDigitalHumanAbilityList();
                        for (int i = 0; i < digitalHumanAbilityList.size(); i++) {
                            DigitalHumanAbility ability = digitalHumanAbilityList.get(i);
                            channelItems.get(i).setSupported(ability.isSupportAlarmVoiceTipsType());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            default:
                break;
        }
        return 0;
    }

    /**
     * Taps on unsupported rows are ignored. Otherwise the tick toggles and channelText is rebuilt
     * from every ticked item in list order, one-based; e.g. ticked channels 4 and 6 show as " 5 7"
     * after the label.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelAdapter.ChannelItem item = channelItems.get(position);
        if (!item.isSupported()) {
            return;
        }
        item.setSelected(!item.isSelected());
        String curText = "";
        for (int i = 0; i < channelItems.size(); i++) {
            ChannelAdapter.ChannelItem channelItem = channelItems.get(i);
            if (channelItem.isSelected()) {
                curText += (" " + (channelItem.getChannelIndex() + 1));
            }
        }
        channelText.setText(FunSDK.TS("Channel2") + curText);
        adapter.notifyDataSetChanged();
    }
}
