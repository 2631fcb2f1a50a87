/*
 * Runs as a started Android service that registers with FunSDK for callbacks, keeps a list of
 * devices eligible for alarm push, links each one through the push client, and turns incoming
 * alarm messages into system notifications. onCreate fills the shared static vectors deviceList,
 * linkedDevices and unlinkedDevices, initialises the push client with stored credentials and a
 * device token, then starts a repeating task that links every device not yet in either tracking
 * vector. Results come back through OnFunSDKResult, which uses the returned seq as an index into
 * deviceList to move devices between the two tracking vectors, rebuilds the list when a new device
 * list arrives, and builds notification text for alarms. The static members let
 * DeviceUpdateReceiver and other callers reach the same state and login handle, so they are only
 * usable after onCreate has created the tracking vectors and registered the handle.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.entity.PushDeviceInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ALARM_INFO;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import app.core.PasswordManager;
import app.core.RingtonePlayer;
import app.core.common.task.TaskExecutor;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import app.data.DataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service implements IFunSDKResult {
    /**
     * Holds -1 until onCreate stores the value returned by FunSDK.RegUser; every SDK and push call
     * in this class passes it, and onDestroy unregisters it.
     */
    public static int iLoginHandle = -1;
    public SMCInitInfo smcInitInfo;
    public NotificationManager notificationManager;
    public Notification currentNotification;
    /**
     * Indices into this vector are passed as the seq argument of link, unlink and alarm-attribute
     * calls and read back as ex.seq in OnFunSDKResult, so rebuilding it between a call and its
     * result can make the result land on a different device. onCreate replaces this initial empty
     * vector with DeviceManager's push devices.
     */
    public static Vector<PushDeviceInfo> deviceList = new Vector<PushDeviceInfo>();
    /**
     * Null until onCreate. A device present in either this vector or unlinkedDevices is skipped by
     * the repeating link task, so the pair marks devices that already have an outcome.
     */
    public static Vector<PushDeviceInfo> linkedDevices;
    public static Vector<PushDeviceInfo> unlinkedDevices;
    public PreferenceUtils preferences;
    public Notification.Builder mbuilder;
    /**
     * Written by the alarm branches of OnFunSDKResult and read by showAlarmNotification as the
     * content text; it keeps its last value when an alarm's serial matches no listed device.
     */
    public String notificationText;
    /**
     * Source list that refreshDeviceList filters into deviceList; replaced whenever a new device
     * list is parsed.
     */
    public List<SDBDeviceInfo> deviceInfos = new ArrayList<>();

    @SuppressWarnings("rawtypes")
    public static Vector getDeviceList() {
        return deviceList;
    }

    /**
     * Returns the same handle as getSdkHandle.
     */
    public static int getLoginHandle() {
        return iLoginHandle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and only runs through startService.
        return null;
    }

    /**
     * Reacts to device changes by flag: 0 adds or relinks a device, 1 unlinks or disables it, and
     * any other value does nothing.
     */
    public static class DeviceUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The -1 default means an intent without this extra matches neither branch.
            int flag = intent.getIntExtra("device_update_flag", -1);
            String sn = intent.getStringExtra("device_sn");
            if (flag == 0) {
                SDBDeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByMac(sn);
                if (deviceInfo == null) {
                    return;
                }
                PushDeviceInfo pushDeviceInfo = new PushDeviceInfo(sn, deviceInfo);
                // Matching uses PushDeviceInfo.equals. A new device is only added here, not
                // linked; because it sits in neither tracking vector, the next run of the
                // repeating link task links it.
                if (!getDeviceList().contains(pushDeviceInfo)) {
                    getDeviceList().add(pushDeviceInfo);
                    return;
                }
                // For a device already listed, every entry with the same serial whose getPush
                // reports true is linked again, with its list index as seq so the linked result
                // can find it.
                for (int i = 0; i < getDeviceList().size(); i++) {
                    PushDeviceInfo deviceInfo1 = (PushDeviceInfo) getDeviceList().get(i);
                    if (deviceInfo1.getSn().equals(sn)) {
                        if (deviceInfo1.getPush(context, false)) {
                            byte[] yunmac = deviceInfo1.getInfo().st_0_Devmac;
                            String devMac = DataConverter.bytesToString(yunmac);
                            String loginName = DataConverter.bytesToString(deviceInfo1.getInfo().st_4_loginName);
                            String loginPws = DataConverter.bytesToString(deviceInfo1.getInfo().st_5_loginPsw);
                            MpsClient.LinkDev(getLoginHandle(), devMac, loginName, loginPws, i);
                        }
                    }
                }
            } else if (flag == 1) {
                // A serial-number form goes through the push client's unlink; anything else gets
                // its alarm attribute set to the disable byte. Both pass seq -1, which fails the
                // ex.seq >= 0 checks in OnFunSDKResult, so the tracking vectors are not updated
                // from these results.
                if (StringUtils2.isSerialNumber(sn)) {
                    MpsClient.UnlinkDev(getLoginHandle(), sn, -1);
                } else {
                    byte[] bDisable = {0};
                    FunSDK.DevSetAttrAlarm(getLoginHandle(), sn, 2, bDisable, 1, 1, 10000, -1);
                }
            }
        }
    }

    /**
     * Requires onCreate to have run, since both tracking vectors are null before it. Removing a
     * serial from both vectors makes the device eligible for the repeating link task again, while
     * deviceList itself is left as is.
     */
    public static void removeDevice(String sn) {
        if (StringUtils2.isEmpty(sn)) {
            return;
        }
        // Breaking right after removeElement stops the loop from continuing over the vector it
        // just changed.
        for (PushDeviceInfo info : unlinkedDevices) {
            if (info.getSn().equals(sn)) {
                unlinkedDevices.removeElement(info);
                break;
            }
        }
        for (PushDeviceInfo info : linkedDevices) {
            if (info.getSn().equals(sn)) {
                linkedDevices.removeElement(info);
                break;
            }
        }
    }

    //将设备从一个集合移到另一个集合
    public static <T> void moveDevice(Vector<T> addDevices, Vector<T> removeDevices, T device) {
        // Appends to addDevices first, then removes the first element equal to device from
        // removeDevices; a null vector on either side is skipped. Nothing checks addDevices for an
        // existing copy, so moving the same device into a vector twice leaves two entries there.
        int index = -1;
        if (addDevices != null) {
            addDevices.addElement(device);
        }
        if (removeDevices != null && removeDevices.size() > 0) {
            for (int i = 0; i < removeDevices.size(); i++) {
                T removeDevice = removeDevices.get(i);
                if (removeDevice.equals(device)) {
                    index = i;
                    break;
                }
            }
        }
        // index stays -1 when no equal element was found, so removal only happens on a match, and
        // it removes by position.
        if (index >= 0)
            removeDevices.remove(index);
    }

    /**
     * Returns the same handle as getLoginHandle.
     */
    public static int getSdkHandle() {
        return iLoginHandle;
    }

    /**
     * Acts on every entry whose serial matches, not only the first. In entries built by
     * refreshDeviceList the serial is the MAC string, so the MAC read from the info equals sn
     * there.
     */
    public static void disableDevicePush(String sn) {
        if (StringUtils2.isEmpty(sn)) {
            return;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            PushDeviceInfo info = deviceList.get(i);
            if (!info.getSn().equals(sn)) {
                continue;
            }
            // The list index is passed as seq so the unlink result branch can move this entry to
            // unlinkedDevices and close its alarm listening.
            if (StringUtils2.isSerialNumber(sn)) {
                byte[] yunmac = info.getInfo().st_0_Devmac;
                String devMac = DataConverter.bytesToString(yunmac);
                MpsClient.UnlinkDev(iLoginHandle, devMac, i);
            } else {
                byte[] bDisable = {0};
                FunSDK.DevSetAttrAlarm(iLoginHandle, DataConverter.bytesToString(info.getInfo().st_0_Devmac), 2, bDisable, 1, 1, 10000, i);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        PushDeviceInfo info;
        System.out.println("PushService,msg.what--->" + msg.what + ";msg.arg1:" + msg.arg1 + ";ex.str:" + ex.str);
        switch (msg.what) {
            // device list received: rebuild the push list and start linking
            case 5000: {
                // The order matters: deviceList is rebuilt before devices are marked unlinked and
                // before the link task restarts, so the task's seq indices refer to the new list.
                deviceInfos = DeviceManager.getInstance().parseDeviceList(ex.pData);
                refreshDeviceList();
                updateUnlinkedDevices();
                scheduleLinkDevices();
                break;
            }
            case 5110: {
                int isSensor = msg.arg1;
                int isSensor0 = msg.arg2;
                // The entry is taken only when arg1 is non-negative and seq is a valid index; arg2
                // then picks the direction, with a positive value moving the device to
                // linkedDevices and zero or less moving it to unlinkedDevices.
                if (isSensor >= 0 && deviceList != null && ex.seq >= 0
                        && deviceList.size() > ex.seq) {
                    info = deviceList.get(ex.seq);
                } else {
                    info = null;
                }
                if (isSensor0 > 0) {
                    if (info != null) {
                        moveDevice(linkedDevices, unlinkedDevices, info);
                    }
                } else {
                    if (info != null) {
                        moveDevice(unlinkedDevices, linkedDevices, info);
                    }
                }
                break;
            }
            case 5132: {
                // The payload is first read as a binary alarm struct; if its event code is not one
                // of the listed ones, the same bytes are parsed again as JSON further down.
                SDK_ALARM_INFO msgContent = new SDK_ALARM_INFO();
                DataConverter.bytesToObj(msgContent, ex.pData);
                StringBuilder from_wireless = new StringBuilder();
                String eventName = null;
                int index = 0;
                String sn = ex.str;

                // Alarms with an empty serial, or for a device whose "device_push_<sn>" preference
                // is false or was never set, produce no notification.
                if (StringUtils2.isEmpty(sn))
                    return 0;

                if (!preferences.getBoolean("device_push_" + sn, false)) {
                    return 0;
                }

                // The first listed device with this serial supplies the name and its index, which
                // becomes the notification id; with no match the id stays 0 and notificationText
                // keeps its previous value.
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getSn().equals(sn)) {
                        notificationText = (DataConverter.bytesToString(deviceList.get(i).getInfo().st_1_Devname))
                                + "(" + FunSDK.TS("Serial_Number2") + sn
                                + " " + FunSDK.TS("Channel2")
                                + msgContent.st_0_nChannel + ")";
                        index = i;
                        break;
                    }
                }

                // Event codes outside these eight leave eventName null and fall through to the
                // JSON parse below.
                switch (msgContent.st_1_iEvent) {
                    case 4:
                        eventName = translate("Push_Motion");
                        break;
                    case 5:
                        eventName = translate("Video_Loss");
                        break;
                    case 6:
                        eventName = translate("Push_Blind");
                        break;
                    case 10:
                        eventName = translate("Storage_NotExist");
                        break;
                    case 11:
                        eventName = translate("Storage_Failure");
                        break;
                    case 12:
                        eventName = translate("Storage_LowSpace");
                        break;
                    case 25:
                        eventName = translate("Video_Analyze");
                        break;
                    case 26:
                        eventName = translate("IPC_Alarm");
                        break;
                }
                // A JSON parse failure is only printed; jsonBody stays null, eventName stays null,
                // and showAlarmNotification then falls back to the ON_AlarmCb title.
                if (eventName == null) {
                    JSONObject jsonBody = null;
                    try {
                        String jsonStr = DataConverter.bytesToString(ex.pData);
                        JSONObject json = new JSONObject(jsonStr);
                        jsonBody = json.optJSONObject("AlarmInfo");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (jsonBody != null && jsonBody.has("Event")){
                        if(jsonBody.optString("Event").equals("ConsSensorAlarm") && jsonBody.has("ExtInfo")) {
                            // ExtInfo must split into at least three comma fields, and only the
                            // second is used: for "a,b,c" the text becomes From_Wirelese + "b" +
                            // Alarm_Wireless. eventName stays null here, but the non-empty text
                            // becomes the notification title.
                            String full[] = jsonBody.optString("ExtInfo").split(",");
                            if(full.length >= 3) {
                                StringBuilder inRoomNum = new StringBuilder();
                                inRoomNum.append(FunSDK.TS("From_Wirelese"));
                                inRoomNum.append(full[1]);
                                inRoomNum.append(FunSDK.TS("Alarm_Wireless"));
                                from_wireless.append(inRoomNum);
                            }
                        }else if(jsonBody.optString("Event").equals("MotionDetect")){
                            eventName = translate("Push_Motion");
                        }else if(jsonBody.optString("Event").equals("VideoMotion")) {
                            eventName = translate("Push_Motion");
                        } else if(jsonBody.optString("Event").equals("BlindDetect")) {
                            eventName = translate("Push_Blind");
                        } else if(jsonBody.optString("Event").equals("VideoBlind")) {
                            eventName = translate("Push_Blind");
                        } else if(jsonBody.optString("Event").equals("StorageNotExist")) {
                            eventName = translate("Storage_NotExist");
                        } else if(jsonBody.optString("Event").equals("StorageFailure")) {
                            eventName = translate("Storage_Failure");
                        } else if(jsonBody.optString("Event").equals("LocalIO")) {
                            eventName = translate("Local_Alarm");
                        } else if(jsonBody.optString("Event").equals("LocalAlarm")) {
                            eventName = translate("Local_Alarm");
                        } else if(jsonBody.optString("Event").equals("StorageLowSpace")) {
                            eventName = translate("Storage_LowSpace");
                        } else if(jsonBody.optString("Event").equals("StorrageLowSpace")) {
                            eventName = translate("Storage_LowSpace");
                        } else if(jsonBody.optString("Event").equals("VideoAnalyze")) {
                            eventName = translate("Video_Analyze");
                        } else if(jsonBody.optString("Event").equals("IPCAlarm")) {
                            eventName = translate("IPC_Alarm");
                        } else if(jsonBody.optString("Event").equals("appEventHumanDetectAlarm")) {
                            eventName = translate("appEventHumanDetectAlarm");
                        } else {
                            // Any other Event string, including an empty one, is labelled as
                            // Video_Loss.
                            eventName = translate("Video_Loss");
                        }
                    }
                }
                System.out.println("strId_EUIMSG.DEV_GET_LAN_ALARM-->" + eventName);

                // Passing true attaches a tap intent to PushResultActivity.
                showAlarmNotification(eventName, from_wireless.toString(), sn, true, index);
                break;
            }
            case 6007:
            case 6008:
            {
                StringBuilder from_wireless = new StringBuilder();
                // Unlike the binary branch, the default notification id here is 1, used when no
                // listed device matches the serial.
                int index = 1;
                String sn = ex.str;
                String eventName = null;
                JSONObject jsonBody = null;
                try {
                    String jsonStr = DataConverter.bytesToString(ex.pData);
                    JSONObject json = new JSONObject(jsonStr);
                    jsonBody = json.optJSONObject("AlarmInfo");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (jsonBody != null && jsonBody.has("Event")){
                    if(jsonBody.optString("Event").equals("ConsSensorAlarm") && jsonBody.has("ExtInfo")) {
                        String full[] = jsonBody.optString("ExtInfo").split(",");
                        if(full.length >= 3) {
                            from_wireless.append(FunSDK.TS("From_Wirelese"));
                            from_wireless.append(full[1]);
                            from_wireless.append(FunSDK.TS("Alarm_Wireless"));
                        }
                    }else{
                        // Event strings are mapped through StringUtils2.mapEventName instead of
                        // the fixed chain used in the binary branch.
                        eventName = StringUtils2.mapEventName(jsonBody.optString("Event"));
                    }
                }

                // These checks run after the JSON parse, so a malformed payload is still logged
                // before the alarm is dropped.
                if (StringUtils2.isEmpty(sn))
                    return 0;

                if (!preferences.getBoolean("device_push_" + sn, false)) {
                    return 0;
                }

                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getSn().equals(sn)) {
                        if(jsonBody != null && jsonBody.has("Channel")){
                            // The JSON channel is shown one higher, so a Channel of 0 is displayed
                            // as channel 1.
                            int nChl = jsonBody.optInt("Channel")+1;
                            notificationText = (deviceList.get(i).getInfo().getDeviceName())
                                    + "(" + FunSDK.TS("Serial_Number2") + sn
                                    + " " + FunSDK.TS("Channel2")
                                    + nChl + ")";
                        }else{
                            notificationText = (deviceList.get(i).getInfo().getDeviceName())
                                    + "(" + FunSDK.TS("Serial_Number2") + sn + ")";
                        }
                        index = i;
                        break;
                    }
                }
                // Only a field never set by any alarm is null here; text left by an earlier alarm
                // passes this check.
                if (notificationText == null)
                    return 0;
                showAlarmNotification(eventName, from_wireless.toString(), sn, true, index);
                break;
            }
            // on success, the device counts as linked
            case 6000: {
                // When a link fails (negative arg1) the device stays out of both tracking vectors,
                // so the repeating link task tries it again on its next run.
                if (msg.arg1 >= 0 && deviceList != null && ex.seq >= 0
                        && deviceList.size() > ex.seq) {
                    info = deviceList.get(ex.seq);
                    moveDevice(linkedDevices, unlinkedDevices, info);
                }
                break;
            }
            // on success, the device counts as unlinked and its alarm listening is closed
            case 6001: {
                if (msg.arg1 >= 0 && deviceList != null && ex.seq >= 0
                        && deviceList.size() > ex.seq) {
                    info = deviceList.get(ex.seq);
                    moveDevice(unlinkedDevices, linkedDevices, info);
                    // Alarm listening is closed by the entry's serial, using the same login
                    // handle.
                    FunSDK.SysCloseWXAlarmListen(iLoginHandle, info.getSn(), 0);
                }
                break;
            }
            case 6005: {
                // Taking the serial out of both tracking vectors lets the repeating link task link
                // the device again.
                removeDevice(ex.str);
                break;
            }
        }
        return 0;
    }

    public final String translate(String res) {
        // Returns the FunSDK translation for a resource key.
        return FunSDK.TS(res);
    }

    /**
     * Kept so a later call or onDestroy can cancel the repeating task.
     */
    public ScheduledFuture<?> linkTask;

    public final void scheduleLinkDevices() {
        // Runs repeatedly on the scheduler; an empty or unset device list makes each run a no-op.
        // A new device list replaces the running task, and onDestroy cancels it.
        if (linkTask != null) {
            // cancel(false) lets a run already in progress finish instead of interrupting it.
            linkTask.cancel(false);
        }
        linkTask = TaskExecutor.getInstance().schedule(new Runnable() {
            public void run() {
                if (PushService.getDeviceList() == null || PushService.getDeviceList().size() <= 0) {
                    return;
                }

                for (int i = 0; i < PushService.getDeviceList().size(); i++) {
                    PushDeviceInfo deviceInfo1 = (PushDeviceInfo) PushService.getDeviceList().get(i);
                    // Only devices with no recorded outcome are handled each run, so a device that
                    // failed to link, or was removed from both vectors, is retried on the next
                    // run.
                    if (linkedDevices.contains(deviceInfo1)) {
                        continue;
                    }
                    if (unlinkedDevices.contains(deviceInfo1)) {
                        continue;
                    }
                    // A MAC string in serial-number form is linked through the push client with
                    // its stored login name and password; other devices get their alarm attribute
                    // set to the enable byte. Both pass the list index as seq.
                    if (StringUtils2.isSerialNumber(DataConverter.bytesToString(deviceInfo1.getInfo().st_0_Devmac))) {
                        byte[] yunmac = deviceInfo1.getInfo().st_0_Devmac;
                        String devMac = DataConverter.bytesToString(yunmac);
                        String loginName = DataConverter.bytesToString(deviceInfo1.getInfo().st_4_loginName);
                        String loginPws = DataConverter.bytesToString(deviceInfo1.getInfo().st_5_loginPsw);
                        MpsClient.LinkDev(PushService.getLoginHandle(), devMac, loginName, loginPws, i);
                    } else {
                        byte[] bEnable = {1};
                        FunSDK.DevSetAttrAlarm(getLoginHandle(), DataConverter.bytesToString(deviceInfo1.getInfo().st_0_Devmac), 2, bEnable, 1, 1, 10000, i);
                    }
                }
            }
        }, 0, 60);
    }

    /**
     * Needs smcInitInfo created and iLoginHandle registered first, which onCreate does before
     * calling it; the device token is written into the struct before it is converted to bytes.
     */
    public final void initMps() {
        String tk = StringUtils2.getDeviceToken(this);
        DataConverter.setValue(smcInitInfo.st_2_token, tk);
        MpsClient.Init(iLoginHandle, DataConverter.toBytes(smcInitInfo), 0);
    }

    /**
     * Clears deviceList and refills it from deviceInfos, keeping only entries whose MAC passes
     * isValidMac and skipping duplicates by equals; each entry's serial is set to its MAC string.
     */
    public final void refreshDeviceList() {
        deviceList.removeAllElements();
        for (SDBDeviceInfo deviceInfo : deviceInfos) {
            String deviceMac = DataConverter.bytesToString(deviceInfo.st_0_Devmac);
            if (StringUtils2.isValidMac(deviceMac)) {
                PushDeviceInfo pushDeviceInfo = new PushDeviceInfo(deviceMac, deviceInfo);
                if (!deviceList.contains(pushDeviceInfo))
                    deviceList.addElement(pushDeviceInfo);
            }
        }
    }

    /**
     * Devices whose getPush reports false are put in unlinkedDevices so the repeating task never
     * links them. Entries are only added here, never removed.
     */
    public final void updateUnlinkedDevices() {
        for (PushDeviceInfo pushDeviceInfo : deviceList) {
            if (!pushDeviceInfo.getPush(this, false) && !unlinkedDevices.contains(pushDeviceInfo)) {
                unlinkedDevices.addElement(pushDeviceInfo);
            }
        }
    }

    /**
     * Only starts ringtone playback through RingtonePlayer; it is synchronized on the service
     * instance.
     */
    public synchronized void clearPushState(Context mContext) {
        RingtonePlayer.getInstance(mContext).startPlayback();
    }

    /**
     * The title is subTxt when it is non-empty, otherwise text, otherwise the ON_AlarmCb
     * translation, while the body comes from the notificationText field. index is the notification
     * id, so a later alarm for the same list position replaces the earlier notification.
     */
    public final void showAlarmNotification(String text, String subTxt, String sn, boolean ring, int index) {
        PendingIntent pendingIntent = null;
        int channel = -1;
        String contentTitle = "";
        String notifyTxt = subTxt;

        // subTxt is dereferenced before the null test, so callers must pass a non-null string;
        // both callers pass a StringBuilder's toString().
        if(notifyTxt.equals("") || notifyTxt == null )
        {
            if (text == null)
                notifyTxt = FunSDK.TS("ON_AlarmCb");
            else
                notifyTxt = text;
        }
        contentTitle = notifyTxt;

        mbuilder = new Notification.Builder(this);
        mbuilder.setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentTitle(contentTitle)
                .setWhen(System.currentTimeMillis());

        // The channel is created on every alarm; creating a channel that already exists under the
        // same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建notification的时候增加ChannelId属性
            String mChannelID = "1011";
            mbuilder.setChannelId(mChannelID);

            //如果是android 8.0版本，还需要创建channel
            NotificationChannel notificationChannel =
                    new NotificationChannel(mChannelID,
                            FunSDK.TS("Push"),
                            NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        if (ring) {
            ComponentName cn = new ComponentName(this.getPackageName(),
                    PushResultActivity.class.getName());
            Intent intent = new Intent();
            intent.setClass(this, PushResultActivity.class);
            intent.setComponent(cn);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sn_val", sn);
            intent.putExtra("channel_val", channel);
            intent.putExtra("Notif", true);
            intent.putExtra("Test","test");

            // A random request code gives each notification its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier, still visible
            // notification.
            pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            mbuilder.setContentIntent(pendingIntent);
        } else {
            mbuilder.setContentIntent(null);
        }

        mbuilder.setContentText(notificationText);
        currentNotification = mbuilder.build();
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel, so the
        // notification disappears once tapped.
        currentNotification.flags = Notification.FLAG_AUTO_CANCEL;

        currentNotification.defaults = Notification.DEFAULT_SOUND;

        // Each alarm shows a toast, posts the notification and then starts ringtone playback, in
        // that order.
        Toast.makeText(this, FunSDK.TS("have_alarm_info")+":"+ notificationText, Toast.LENGTH_LONG).show();
        notificationManager.notify(index, currentNotification);
        clearPushState(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracking vectors and preferences must exist before any callback can arrive, so they
        // are set up before RegUser registers this service for results.
        deviceList = DeviceManager.getInstance().getPushDevices();
        linkedDevices = new Vector<PushDeviceInfo>();
        unlinkedDevices = new Vector<PushDeviceInfo>();
        preferences = PreferenceUtils.getInstance(this);
        iLoginHandle = FunSDK.RegUser(this);
        Log.e("PushService", "PushService onCreate-->" + iLoginHandle);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        deviceInfos = DeviceManager.getInstance().getDeviceList();
        smcInitInfo = new SMCInitInfo();
        // Mode 2 leaves user and password unset in the init struct. Otherwise the alternate stored
        // account is used when the settings are enabled and mode is not 1, and the regular stored
        // user name and password are used in every other case.
        if(DeviceManager.getInstance().getSettings().getMode() != 2) {
            String userName = "";
            String passWord = "";
            if(DeviceManager.getInstance().getSettings().isEnabled() && DeviceManager.getInstance().getSettings().getMode() != 1){
                userName = PreferenceUtils.getInstance(this).getString("user_name_wechat", "");
                passWord = PasswordManager.getInstance(this).getWechatPassword(this);
            }else {
                userName = PreferenceUtils.getInstance(this).getString("user_username", "");
                passWord = PasswordManager.getInstance(this).getUserPassword(this);
            }
            DataConverter.setValue(smcInitInfo.st_0_user, userName);
            DataConverter.setValue(smcInitInfo.st_1_password, passWord);
            Log.e("dev", "PushService userName:" + userName);
        }
        // initMps needs the handle and credentials set above; the device list is then built from
        // deviceInfos fetched earlier in this method, unlinked devices are marked, and linking
        // starts.
        initMps();
        refreshDeviceList();
        updateUnlinkedDevices();
        scheduleLinkDevices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The link task is cancelled first so no new links start while linked devices are being
        // released.
        if (linkTask != null) {
            linkTask.cancel(false);
        }
        if (linkedDevices != null && linkedDevices.size() > 0) {
            // Each linked device is unlinked or has its alarm disabled with seq -1, so no result
            // is mapped back to deviceList; UnRegUser comes last because these calls still need
            // the handle.
            for (PushDeviceInfo info : linkedDevices) {
                if (StringUtils2.isSerialNumber(info.getSn())) {
                    MpsClient.UnlinkDev(iLoginHandle, info.getSn(), -1);
                } else {
                    byte[] bDisable = {0};
                    FunSDK.DevSetAttrAlarm(iLoginHandle, info.getSn(), 2, bDisable, 1, 1, 10000, -1);
                }
            }
        }
        FunSDK.UnRegUser(iLoginHandle);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped. pushFlag true removes the serial from both tracking vectors so
        // the next task run links it again; false unlinks or disables every listed entry with that
        // serial.
        if(intent != null) {
            boolean isSwitchOpen = intent.getBooleanExtra("pushFlag", false);
            String code = intent.getStringExtra("sn");
            if (isSwitchOpen) {
                removeDevice(code);
            } else {
                disableDevicePush(code);
            }
        }
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // its process is killed.
        return Service.START_REDELIVER_INTENT;
    }
}
