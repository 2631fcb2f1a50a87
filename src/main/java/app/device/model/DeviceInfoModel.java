/*
 * Fetches status and configuration for a list of devices over FunSDK and writes the answers back
 * into the SDBDeviceInfo entries, shared preferences and a channel-name cache. The constructor
 * registers this object as a FunSDK user. Request methods send asynchronous commands under that
 * id, and every reply arrives in OnFunSDKResult, which branches on msg.what. Most requests pass a
 * device's position in devices as the sequence number, and the handlers use msgContent.seq to look
 * that device up again. A successful SystemInfo reply fans out into channel-name,
 * channel-function, weak-password and sometimes SystemFunction requests. unregister releases the
 * user id.
 */
package app.device.model;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.ChannelSystemFunction;
import com.lib.bean.GetSafetyAbility;
import com.lib.bean.HandleConfigData;
import com.lib.bean.SysDevAbilityInfoBean;
import com.lib.bean.SystemFunctionBean;
import com.lib.devbean.DEV_SystemInfo_JSON;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.device.utils.CacheUtils;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息获取
 */
public class DeviceInfoModel implements IFunSDKResult {
    /**
     * Id returned by FunSDK.RegUser in the constructor; every request passes it so that replies
     * are routed back to OnFunSDKResult on this object.
     */
    public int userId;
    public Context context;
    public DeviceInfoListener listener;
    public List<SDBDeviceInfo> devices;
    public HandleConfigData<Object> configData;
    /**
     * Counts replies to the seq 0 state query and is reset to 0 once it reaches devices.size().
     */
    public int pendingCount = 0;
    /**
     * Both flags are overwritten by each requestSystemInfo call, so they govern the dialog and
     * error handling of every later reply, not only the reply for that device.
     */
    public boolean showWaiting = true;
    public boolean logEnabled;
    /**
     * Only a short-lived holder: it is loaded from the cache, updated or read, and then set back
     * to null. Between calls the cache file is the only copy.
     */
    public HashMap<String, SDK_ChannelNameConfigAll> channelConfigs;
    /**
     * Name under which CacheUtils stores the map of device id to channel-name config.
     */
    public String cacheFileName = "ChannelFile";
    public ChannelCallback channelCallback;

    public DeviceInfoModel(Context context, List<SDBDeviceInfo> devices) {
        this.context = context;
        userId = FunSDK.RegUser(this);
        configData = new HandleConfigData<>();
        this.devices = devices;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            //获取设备状态
            case 5009:
                // Counted before the error check, so a failed first reply also counts. With three
                // devices the listener fires on the third first reply of any kind.
                if (msgContent.seq == 0) {
                    pendingCount += 1;
                    System.out.println("zyy------DeviceListModel   " + pendingCount);
                    if (pendingCount == devices.size()) {
                        if (listener != null) {
                            listener.onDeviceStatesQueried(true);
                        }
                        // Resetting lets the next queryDeviceStates round count from zero. Retries
                        // sent with seq 1 never add to the count.
                        pendingCount = 0;
                    }
                }
                if (msg.arg1 < 0) {
                    // A failed first reply resends the query once for that one device, with the
                    // same trailing ';' format as queryDeviceStates.
                    if (msgContent.seq == 0) {
                        FunSDK.SysGetDevState(userId, msgContent.str + ";", 1);
                    }
                    return 0;
                }
                // A device is matched by comparing its id string with msgContent.str. arg1 0 marks
                // it offline and any other non-negative value marks it online; for example, arg1 =
                // 1 gives isOnline true.
                for (SDBDeviceInfo device : devices) {
                    if (DataConverter.bytesToString(device.st_0_Devmac).equals(msgContent.str)) {
                        device.isOnline = msg.arg1 == 0 ? false : true;
                    }
                }
                break;
            //获取设备配置(SystemInfo/SystemFunction)
            case 5128:
                // The dialog is dismissed before the error check, so both failure and success
                // close a dialog shown by requestSystemInfo or requestSystemFunction.
                LoadingDialog.dismiss();
                if (msg.arg1 < 0) {
                    if (listener != null) {
                        listener.onConfigError(false, msgContent);
                    }
                    // 获取配置错误
                    if (showWaiting) {
                        // While showWaiting is set, error -11301 goes only to channelCallback with
                        // the device's seq and skips the error handler. When showWaiting is false,
                        // neither runs.
                        if (msg.arg1 == -11301) {
                            if (channelCallback != null) {
                                channelCallback.onDeviceError(msgContent.seq);
                            }
                            break;
                        }
                        if (logEnabled) {
                            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                        }
                    }
                    break;
                }

                //请求配置成功
                if (msgContent.pData == null || msgContent.pData.length <= 0) {
                    break;
                }

                if (msgContent.str.equals("SystemInfo")) {
                    // The following steps run only when the JSON payload parses into
                    // DEV_SystemInfo_JSON.
                    if (configData.getDataObj(DataConverter.bytesToString(msgContent.pData), DEV_SystemInfo_JSON.class)) {
                        DEV_SystemInfo_JSON systemInfo = (DEV_SystemInfo_JSON) configData.getObj();
                        DeviceManager.getInstance().setSystemInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                        // seq must be a valid index into devices; the null check only covers a
                        // null entry at that index.
                        SDBDeviceInfo info = devices.get(msgContent.seq);
                        // The channel-name and channel-function requests reuse this seq, so their
                        // replies (5100 and 5131) find the same device. The weak-password reply
                        // instead carries the device id in pData.
                        if (info != null) {
                            // 获取通道名称
                            FunSDK.DevGetChnName(userId, DataConverter.bytesToString(info.st_0_Devmac), "", "", msgContent.seq);
                            // 获取通道系统功能
                            FunSDK.DevCmdGeneral(userId, DataConverter.bytesToString(info.st_0_Devmac), 1362, "ChannelSystemFunction", 0, 5000, null, -1, msgContent.seq);
                            //获取弱密码提示
                            SysDevAbilityInfoBean bean = new SysDevAbilityInfoBean(DataConverter.bytesToString(info.st_0_Devmac));
                            FunSDK.SysGetDevAbilitySetFromServer(userId, bean.getSendJson(context, "dev.pass.security"), msgContent.seq);
                            // When arg2 is 2 or the id is not a serial number, MultiChannel is
                            // stored as 0 and no SystemFunction request is made. Otherwise the
                            // SystemFunction reply below stores 1 or 0.
                            if (msg.arg2 == 2 || !StringUtils2.isSerialNumber(DataConverter.bytesToString(info.st_0_Devmac))) {
                                PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac) + "MultiChannel", 0);
                            } else {
                                requestSystemFunction(info, msgContent.seq);
                            }
                        }
                    }
                    break;
                }

                if ("SystemFunction".equals(msgContent.str)) {
                    if (configData.getDataObj(DataConverter.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                        SystemFunctionBean info = (SystemFunctionBean) configData.getObj();

                        SDBDeviceInfo deviceInfo = devices.get(msgContent.seq);
                        if (deviceInfo != null) {
                            // The MultiChannel flag is stored per device under the device id
                            // followed by "MultiChannel".
                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(deviceInfo.st_0_Devmac)
                                    + "MultiChannel", info.EncodeFunction.MultiChannel ? 1 : 0);
                        }

                    }
                }
                break;
            // 获取通道名称
            case 5100:
                LoadingDialog.dismiss();
                // Here arg1 of 0 also counts as failure, whereas the other cases fail only on
                // negative values.
                if (msg.arg1 <= 0) {
                    if (listener != null) {
                        listener.onChannelNameResult(false, msgContent);
                    }
                    if (showWaiting) {
                        if (logEnabled) {
                            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                        }
                    }
                    break;
                }
                if (msgContent.pData == null) {
                    break;
                }
                SDK_ChannelNameConfigAll configAll = DeviceManager.getInstance().parseChannelNames(msgContent.pData);
                // The channel count parsed from the payload is replaced by arg3 from the reply.
                configAll.nChnCount = msgContent.arg3;
                // The map is loaded lazily from the cache. It falls back to an empty map when the
                // cache file is absent or yields null.
                if (channelConfigs == null) {
                    if (CacheUtils.contains(context, cacheFileName)) {
                        channelConfigs = (HashMap<String, SDK_ChannelNameConfigAll>) CacheUtils.get(context, cacheFileName);
                        if (channelConfigs == null) {
                            channelConfigs = new HashMap<>();
                        }
                    } else {
                        channelConfigs = new HashMap<>();
                    }
                }
                // Putting the entry replaces any earlier config for the same device id. The whole
                // map is then written back and the field cleared, so the next reply reloads from
                // the cache.
                channelConfigs.put(DataConverter.bytesToString(devices.get(msgContent.seq).st_0_Devmac), configAll);
                CacheUtils.put(context, channelConfigs, cacheFileName);
                channelConfigs = null;
                SDBDeviceInfo device = devices.get(msgContent.seq);
                device.setChannel(configAll);
                // A successful channel-name reply is also taken as proof that the device is
                // online.
                device.isOnline = true;
                if (listener != null) {
                    listener.onChannelNameResult(true, msgContent);
                }
                break;
            // 通道系统功能
            case 5131:
                if (msg.arg1 < 0) {
                    break;
                }
                // Only a ChannelSystemFunction reply with a non-empty payload is parsed.
                if ("ChannelSystemFunction".equals(msgContent.str) && msgContent.pData != null && msgContent.pData.length > 0) {
                    ChannelSystemFunction funcBean = new ChannelSystemFunction();
                    if (funcBean.onParse(DataConverter.bytesToString(msgContent.pData), "ChannelSystemFunction")) {
                        // Unlike the safety-ability case, seq is used here without a bounds check,
                        // so it must index devices.
                        SDBDeviceInfo info = devices.get(msgContent.seq);
                        info.SupportIPCTalk = funcBean.getSupportIPCTalk();
                        info.isSupportPeaInHumanPeds = funcBean.getSupportPeaInHumanPed();
                    }
                }
                break;
            // 安全能力(问题/二维码验证)
            case 5150:
                if (msg.arg1 < 0) {
                    if ("GetSafetyAbility".equals(msgContent.str)) {
                        Log.e("lmy", "GET_SAFETY_ABILITY:" + msg.arg1);
                    }
                    break;
                }

                if ("GetSafetyAbility".equals(msgContent.str)) {
                    HandleConfigData<Object> data = new HandleConfigData<>();
                    if (data.getDataObj(DataConverter.bytesToString(msgContent.pData), GetSafetyAbility.class)) {
                        GetSafetyAbility safetyAbility = (GetSafetyAbility) data.getObj();
                        if (msgContent.seq < devices.size()) {
                            SDBDeviceInfo info = devices.get(msgContent.seq);
                            if (info != null) {
                                // The stored code combines both abilities. With VerifyQRCode 0 or
                                // 2 it equals Question (0, 1 or 2); with VerifyQRCode 1 it is 3
                                // plus Question (3, 4 or 5); when neither ability is positive it
                                // is 0. For example, Question 2 with VerifyQRCode 1 stores 5. Any
                                // other combination writes nothing and leaves an earlier value in
                                // place.
                                if (safetyAbility.getQuestion() > 0 || safetyAbility.getVerifyQRCode() > 0) {
                                    if (safetyAbility.getVerifyQRCode() == 0 || safetyAbility.getVerifyQRCode() == 2) {
                                        if (safetyAbility.getQuestion() == 0) {
                                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                                    + "QuestionORVerifyQRCode", 0);
                                        } else if (safetyAbility.getQuestion() == 1) {
                                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                                    + "QuestionORVerifyQRCode", 1);
                                        } else if (safetyAbility.getQuestion() == 2) {
                                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                                    + "QuestionORVerifyQRCode", 2);
                                        }

                                    } else if (safetyAbility.getVerifyQRCode() == 1) {
                                        if (safetyAbility.getQuestion() == 0) {
                                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                                    + "QuestionORVerifyQRCode", 3);
                                        } else if (safetyAbility.getQuestion() == 1) {
                                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                                    + "QuestionORVerifyQRCode", 4);
                                        } else if (safetyAbility.getQuestion() == 2) {
                                            PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                                    + "QuestionORVerifyQRCode", 5);
                                        }
                                    }
                                } else {
                                    PreferenceUtils.getInstance(context).putInt(DataConverter.bytesToString(info.st_0_Devmac)
                                            + "QuestionORVerifyQRCode", 0);
                                }
                            }
                        }
                    }
                }
                break;
            // 弱密码提示
            case 5073:
                if (msg.arg1 < 0) {
                    break;
                }

                // In this reply str holds the JSON and pData holds the device id. The value is
                // stored under the id followed by "weakPwd_prompt", and a JSON parse error is only
                // printed.
                String jsonS = msgContent.str;
                if (jsonS != null && jsonS.length() > 0) {
                    if (msgContent.pData != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(msgContent.str);
                            if (jsonObj.has("dev.pass.security")) {
                                // has() is checked first, so optInt only falls back to 0 when the
                                // value is present but not numeric.
                                int val = jsonObj.optInt("dev.pass.security");
                                PreferenceUtils.getInstance(context).
                                        putInt(DataConverter.bytesToString(msgContent.pData) + "weakPwd_prompt", val);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Sends a GetSafetyAbility request without logging in. The GetSafetyAbility branch reads pos
     * back as seq to pick the device, so pos should be that device's index in devices.
     */
    public void requestSafetyAbility(SDBDeviceInfo info, int pos) {
        FunSDK.DevConfigJsonNotLogin(userId, DataConverter.bytesToString(info.st_0_Devmac), "GetSafetyAbility", "", 1650, -1, 0, 5000, pos);
    }

    /**
     * Shows the dialog only while showWaiting is set. The reply is handled by the SystemFunction
     * branch, which dismisses it.
     */
    public void requestSystemFunction(SDBDeviceInfo deviceInfo, int nSeq) {
        if (showWaiting) {
            LoadingDialog.setCancelable(false);
            LoadingDialog.show(FunSDK.TS("Waiting2"));
        }
        FunSDK.DevGetConfigByJson(userId,
                DataConverter.bytesToString(deviceInfo.st_0_Devmac),
                "SystemFunction",
                4 * 1024,
                -1,
                8000,
                nSeq);
    }

    /**
     * Stores both flags for all later replies, then requests SystemInfo. nSeq must be the index of
     * sdbInfo in devices, because the reply and every follow-up request use it to find the device.
     */
    public void requestSystemInfo(SDBDeviceInfo sdbInfo, int nSeq,
                                  boolean showWaiting,
                                  boolean logEnabled) {
        this.showWaiting = showWaiting;
        this.logEnabled = logEnabled;
        if (showWaiting) {
            LoadingDialog.setCancelable(false);
            LoadingDialog.show(FunSDK.TS("Waiting2"));
        }
        FunSDK.DevGetConfigByJson(
                userId,
                DataConverter.bytesToString(sdbInfo.st_0_Devmac),
                "SystemInfo",
                4 * 1024,
                -1,
                20 * 1000,
                nSeq);
    }

    /**
     * Copies the cached channel config of the device at position onto that device. It returns true
     * only when the cache holds an entry for its id, and it clears channelConfigs on every path
     * that loaded it.
     */
    public boolean restoreChannelConfig(int position) {
        if (context != null && cacheFileName != null
                && CacheUtils.contains(context, cacheFileName)) {
            channelConfigs = (HashMap<String, SDK_ChannelNameConfigAll>) CacheUtils
                    .get(context, cacheFileName);
            if (channelConfigs != null && channelConfigs.get(DataConverter.bytesToString(devices.get(position).st_0_Devmac)) != null) {
                devices.get(position).setChannel(channelConfigs.get(DataConverter.bytesToString(devices.get(position).st_0_Devmac)));
                channelConfigs = null;
                return true;
            }
            channelConfigs = null;
        }
        return false;
    }

    /**
     * Releases the id obtained in the constructor; call this when the model is no longer needed.
     */
    public void unregister() {
        FunSDK.UnRegUser(userId);
    }

    /**
     * Sends one state query for all devices as ids joined with ';', for example "A;B;" for two
     * devices, with seq 0 so that the replies count toward pendingCount. An empty list sends
     * nothing and returns false.
     */
    public boolean queryDeviceStates() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < devices.size(); i++) {
            buffer.append(DataConverter.bytesToString(devices.get(i).st_0_Devmac) + ";");
        }
        if (buffer.length() > 0) {
            FunSDK.SysGetDevState(userId, buffer.toString(), 0);
            return true;
        }
        return false;
    }

    public void setDeviceInfoListener(DeviceInfoListener listener) {
        this.listener = listener;
    }

    public void setChannelCallback(ChannelCallback channelCallback) {
        this.channelCallback = channelCallback;
    }

    /**
     * Receives the seq of a device whose config request failed with -11301 while showWaiting was
     * set.
     */
    public interface ChannelCallback {
        void onDeviceError(int pos);
    }

    /**
     * The code here calls onConfigError only with false and onDeviceStatesQueried only with true.
     * onChannelNameResult gets true on success and false on failure.
     */
    public interface DeviceInfoListener {
        void onConfigError(boolean b, MsgContent msgContent);

        void onChannelNameResult(boolean b, MsgContent msgContent);

        void onDeviceStatesQueried(boolean b);
    }

}
