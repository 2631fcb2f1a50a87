// Stand-in for the vendor SDK's FunSDK (com.lib): the cameras, recorders, account and alarm servers and the native
// decoder it fronts are not here. Calls keep what they are given; awaited calls answer through SdkAnswers.
package com.lib;

import android.app.Application;

import com.lib.bean.HandleConfigData;
import com.lib.world.Accounts;
import com.lib.world.Alarms;
import com.lib.world.Devices;
import com.lib.world.Faces;
import com.lib.world.Live;
import com.lib.world.Logs;
import com.lib.world.Records;
import com.lib.world.Settings;
import com.lib.world.World;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.data.DataConverter;

public class FunSDK {
    private static Application application;
    private static byte[] initParam;
    private static String p2pServer;
    private static int p2pPort;
    private static final Map<Integer, Integer> intAttrs = new HashMap<>();
    private static final Map<Integer, String> strAttrs = new HashMap<>();
    private static String cloudUuid;
    private static String cloudAppKey;
    private static String cloudAppSecret;
    private static int cloudMoveCard;
    private static String logServer;
    private static int logPort;
    private static String logFile;
    private static int logFlags;
    private static boolean netSdkInited;
    private static String serverHosts;
    private static int serverPort;
    private static String localDbPath;
    private static boolean apMode;
    private static final Map<String, String> localPwds = new HashMap<>();

    // ---- text, handles, init ----

    public static String TS(String key) {
        // The key comes back unchanged, where FunSDK returns the text translated for that key.
        return key;
    }

    public static int RegUser(IFunSDKResult result) {
        return SdkAnswers.register(0, result);
    }

    public static int GetId(int handle, IFunSDKResult result) {
        return SdkAnswers.register(handle, result);
    }

    public static int UnRegUser(int handle) {
        SdkAnswers.unregister(handle);
        return 0;
    }

    public static int InitExV2(int type, byte[] param, int flags, String customPwd, String server, int port) {
        initParam = param;
        p2pServer = server;
        p2pPort = port;
        return 0;
    }

    public static void SetApplication(Application app) {
        application = app;
    }

    public static int SetFunIntAttr(int attr, int value) {
        intAttrs.put(attr, value);
        return 0;
    }

    public static int SetFunStrAttr(int attr, String value) {
        strAttrs.put(attr, value);
        return 0;
    }

    public static int XMCloundPlatformInit(String uuid, String appKey, String appSecret, int moveCard) {
        cloudUuid = uuid;
        cloudAppKey = appKey;
        cloudAppSecret = appSecret;
        cloudMoveCard = moveCard;
        return 0;
    }

    public static int LogInit(int handle, String server, int port, String file, int flags) {
        logServer = server;
        logPort = port;
        logFile = file;
        logFlags = flags;
        return Logs.init(handle, server, port, file, flags);
    }

    public static int MyInitNetSDK() {
        netSdkInited = true;
        return 0;
    }

    public static int MyUnInitNetSDK() {
        netSdkInited = false;
        return 0;
    }

    // The hosts are only kept: nothing is called.
    public static int SysInitNet(String hosts, int port) {
        serverHosts = hosts;
        serverPort = port;
        localDbPath = null;
        apMode = false;
        return 0;
    }

    public static int SysInitLocal(String dbPath) {
        localDbPath = dbPath;
        apMode = false;
        World.current = null;
        return 0;
    }

    public static int SysInitAsAPModle(String dbPath) {
        localDbPath = dbPath;
        apMode = true;
        World.current = null;
        return 0;
    }

    // ---- helpers that need no device ----

    public static int ToTimeType(int[] time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public static String DevMD5Encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String EncAesEcb128(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String DecAesEcb128(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec aesKey(String key) {
        byte[] bytes = new byte[16];
        byte[] src = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, bytes, 0, Math.min(src.length, 16));
        return new SecretKeySpec(bytes, "AES");
    }

    public static String DecQRCodeDevInfo(String info) {
        return "";
    }

    public static Object JPGHead_Read_Exif(String path) {
        return Alarms.fishEyeHeader(path);
    }

    // ---- local device data ----

    public static int DevSetLocalPwd(String devId, String user, String pwd) {
        localPwds.put(devId, pwd);
        return 0;
    }

    public static String DevGetLocalPwd(String devId) {
        return localPwds.get(devId);
    }

    public static int GetDevChannelCount(String devId) {
        return Devices.channelCount(devId);
    }

    public static int GetDSSMixedChannel(String devId, int channel) {
        return Live.mixedChannel(devId);
    }

    public static int DevIsSearched(String devId, byte[] result) {
        return 0;
    }

    // ---- account server ----

    // The account's list after checking its password, or the local list when the SDK runs on its local database.
    public static int SysGetDevList(int handle, String user, String pwd, int seq) {
        int result = 0;
        if (localDbPath == null) {
            World.Account account = World.accounts.get(user);
            result = account == null ? World.ERR_NO_ACCOUNT
                    : !account.password.equals(pwd) ? World.ERR_ACCOUNT_PASSWORD
                    : new ArrayList<>(World.accounts.keySet()).indexOf(user) + 1;
            World.current = result > 0 ? account : null;
        }
        SdkAnswers.answer(handle, 5000, result, 0,
                new MsgContent(handle, seq, null, result < 0 ? null : World.listBytes(), 0));
        return 0;
    }

    public static int SysGetDevListEx(int handle, String openId, String pwdOrType, int count, int seq) {
        Accounts.loginByThirdParty(handle, openId, pwdOrType, seq);
        return 0;
    }

    public static int SysAddDevice(int handle, byte[] devInfo, String options, String extra, int seq) {
        Devices.add(handle, devInfo, seq);
        return 0;
    }

    public static int SysChangeDevInfo(int handle, byte[] devInfo, String user, String pwd, int seq) {
        Devices.change(handle, devInfo, seq);
        return 0;
    }

    public static int SysGetDevState(int handle, String devIds, int seq) {
        Devices.states(handle, devIds, seq);
        return 0;
    }

    public static int SysGetDevAbilitySetFromServer(int handle, String json, int seq) {
        // No answer is ever sent for this call, so a result never reaches the handle, unlike the
        // SDK's other awaited calls.
        return 0;
    }

    public static int SysCheckUserRegiste(int handle, String user, int seq) {
        Accounts.checkUser(handle, user, seq);
        return 0;
    }

    public static int SysRegUserToXM(int handle, String user, String pwd, String code, String phone, int seq) {
        Accounts.register(handle, 5011, user, pwd, phone, "", code, seq);
        return 0;
    }

    public static int SysRegisteByEmail(int handle, String user, String pwd, String email, String code, int seq) {
        Accounts.register(handle, 5042, user, pwd, "", email, code, seq);
        return 0;
    }

    public static int SysSendEmailCode(int handle, String email, int seq) {
        Accounts.sendRegisterCode(handle, 5041, email, seq);
        return 0;
    }

    public static int SysSendPhoneMsg(int handle, String user, String phone, int seq) {
        Accounts.sendRegisterCode(handle, 5010, phone, seq);
        return 0;
    }

    public static int SysSendCodeForEmail(int handle, String email, int seq) {
        Accounts.sendResetCode(handle, 5043, email, seq);
        return 0;
    }

    public static int SysForgetPwdXM(int handle, String phone, int seq) {
        Accounts.sendResetCode(handle, 5014, phone, seq);
        return 0;
    }

    public static int SysCheckCodeForEmail(int handle, String email, String code, int seq) {
        Accounts.checkResetCode(handle, 5044, email, code, seq);
        return 0;
    }

    public static int CheckResetCodeXM(int handle, String phone, String code, int seq) {
        Accounts.checkResetCode(handle, 5015, phone, code, seq);
        return 0;
    }

    public static int SysChangePwdByEmail(int handle, String email, String pwd, int seq) {
        Accounts.resetPassword(handle, 5045, email, pwd, seq);
        return 0;
    }

    public static int ResetPwdXM(int handle, String phone, String pwd, int seq) {
        Accounts.resetPassword(handle, 5016, phone, pwd, seq);
        return 0;
    }

    public static int SysEditPwdXM(int handle, String user, String oldPwd, String newPwd, int seq) {
        Accounts.editPassword(handle, 5013, user, oldPwd, newPwd, seq);
        return 0;
    }

    public static int SysPswChange(int handle, String user, String oldPwd, String newPwd, int seq) {
        Accounts.editPassword(handle, 5003, user, oldPwd, newPwd, seq);
        return 0;
    }

    public static int SysGetUerInfo(int handle, String user, String pwd, int seq) {
        Accounts.userInfo(handle, user, pwd, seq);
        return 0;
    }

    public static int SysCancellationAccount(int handle, String code, int seq) {
        Accounts.cancel(handle, code, seq);
        return 0;
    }

    public static int SysBindingAccount(int handle, String user, String pwd, int seq) {
        Accounts.bindAccount(handle, user, pwd, seq);
        return 0;
    }

    public static int SysSendBindingPhoneCode(int handle, String phone, String user, String pwd, int seq) {
        Accounts.sendBindingCode(handle, 5050, phone, user, pwd, seq);
        return 0;
    }

    public static int SysSendBindingEmailCode(int handle, String email, String user, String pwd, int seq) {
        Accounts.sendBindingCode(handle, 5054, email, user, pwd, seq);
        return 0;
    }

    public static int SysBindingPhone(int handle, String user, String pwd, String phone, String code, int seq) {
        Accounts.bindContact(handle, 5051, user, pwd, phone, code, true, seq);
        return 0;
    }

    public static int SysBindingEmail(int handle, String user, String pwd, String email, String code, int seq) {
        Accounts.bindContact(handle, 5055, user, pwd, email, code, false, seq);
        return 0;
    }

    public static int SysWXAlarmStateCheck(int handle, String devId, int seq) {
        return Settings.wxAlarm(handle, 5066, devId, seq);
    }

    public static int SysOpenWXAlarmListen(int handle, String devId, int seq) {
        return Settings.wxAlarm(handle, 5064, devId, seq);
    }

    public static int SysCloseWXAlarmListen(int handle, String devId, int seq) {
        return Settings.wxAlarm(handle, 5065, devId, seq);
    }

    // ---- devices ----

    public static int DevSearchDevice(int handle, int timeout, int seq) {
        Devices.search(handle, seq);
        return 0;
    }

    public static int DevGetChnName(int handle, String devId, String user, String pwd, int seq) {
        Devices.channelNames(handle, devId, seq);
        return 0;
    }

    // A device answers with the config it holds for the name (and channel), once the app's password is right.
    public static int DevGetConfigByJson(int handle, String devId, String name, int bufSize, int channel, int timeout,
            int seq) {
        int result = World.login(devId);
        Object value = result < 0 ? null : World.config(devId, name, channel);
        if (result == 0 && value == null) {
            result = World.ERR_NO_CONFIG;
        }
        SdkAnswers.answer(handle, 5128, result, channel, new MsgContent(handle, seq, name,
                result < 0 ? null : World.bytes(World.reply(HandleConfigData.getFullName(name, channel), value)), 0));
        return 0;
    }

    public static int DevSetConfigByJson(int handle, String devId, String name, String json, int channel, int timeout,
            int seq) {
        int result = World.login(devId);
        if (result == 0 && Settings.setConfig(handle, devId, name, json, channel, seq)) {
            return 0;
        }
        if (result == 0) {
            World.setConfig(devId, name, channel, HandleConfigData.getConfigValue(json, name));
        }
        SdkAnswers.answer(handle, 5129, result, channel, new MsgContent(handle, seq, name,
                result < 0 ? null : World.bytes(World.reply(name, null)), 0));
        return 0;
    }

    public static int DevSetConfig(int handle, String devId, String name, byte[] data, int channel, int timeout,
            int seq) {
        if (ECONFIG.CFG_WIFI.equals(name)) {
            Devices.setWifi(handle, devId, data, seq);
        }
        return 0;
    }

    // Each area of the world answers the commands it knows; any other command stores what it is sent under its name
    // and answers with what the device holds there.
    public static int DevCmdGeneral(int handle, String devId, int cmd, String name, int bufSize, int timeout,
            byte[] data, int channel, int seq) {
        int result = World.login(devId);
        if (result < 0) {
            SdkAnswers.answer(handle, 5131, result, cmd, new MsgContent(handle, seq, name, null, 0));
            return 0;
        }
        if (Live.command(handle, devId, cmd, name, data, channel, seq)
                || Settings.command(handle, devId, cmd, name, data, channel, seq)
                || Faces.command(handle, devId, cmd, name, data, channel, seq)) {
            return 0;
        }
        Object sent = data == null ? null : HandleConfigData.getConfigValue(DataConverter.bytesToString(data), name);
        if (sent != null) {
            World.setConfig(devId, name, -1, sent);
        }
        SdkAnswers.answer(handle, 5131, 0, cmd, new MsgContent(handle, seq, name,
                World.bytes(World.reply(name, World.config(devId, name, channel))), 0));
        return 0;
    }

    public static int DevConfigJsonNotLogin(int handle, String devId, String name, String json, int cmd, int channel,
            int flags, int timeout, int seq) {
        Accounts.safety(handle, devId, name, json, seq);
        return 0;
    }

    public static int DevGetAttr(int handle, String devId, int attr, int channel, int arg1, int arg2, int seq) {
        return Settings.getAttr(handle, devId, attr, channel, seq);
    }

    public static int DevSetAttrAlarm(int handle, String devId, int attr, byte[] data, int arg1, int arg2, int timeout,
            int seq) {
        Alarms.setAttrAlarm(handle, devId, attr, data, seq);
        return 0;
    }

    public static int DevGetConnectType(int handle, String devId, int seq) {
        return Settings.connectType(handle, devId, seq);
    }

    public static int DevCheckUpgrade(int handle, String devId, int seq) {
        return Settings.checkUpgrade(handle, devId, seq);
    }

    public static int DevStartUpgrade(int handle, String devId, int type, int seq) {
        return Settings.startUpgrade(handle, devId, type, seq);
    }

    public static int DevPTZControl(int handle, String devId, int channel, int cmd, int stop, int speed, int seq) {
        return Live.ptz(devId, channel, cmd, stop);
    }

    public static int DevStartAPConfig(int handle, int version, String ssid, String config, String netInfo,
            String gateway, int encryptType, int arg, String mac, int timeout) {
        Devices.startAPConfig(handle, ssid, config);
        return 0;
    }

    public static int DevStopAPConfig() {
        return 0;
    }

    public static int DevStartFileTransfer(int handle, String devId, String json, int timeout, int seq) {
        return Settings.startFileTransfer(handle, devId, json, seq);
    }

    public static int DevFileDataTransfer(int handle, String devId, byte[] data, int end, int timeout, int seq) {
        return Settings.fileDataTransfer(handle, devId, data, end, seq);
    }

    public static int DevStopFileTransfer(int transferId) {
        return Settings.stopFileTransfer(transferId);
    }

    // ---- record files and downloads ----

    public static int DevFindFile(int handle, String devId, byte[] findInfo, int maxCount, int timeout, int seq) {
        return Records.findFile(handle, devId, findInfo, maxCount, seq);
    }

    public static int DevFindFileByTime(int handle, String devId, byte[] searchInfo, int timeout, int seq) {
        return Records.findByTime(handle, devId, searchInfo, seq);
    }

    public static int StopDevSearchPic(int handle, String devId, int seq) {
        return 0;
    }

    public static int DevDowonLoadByFile(int handle, String devId, byte[] fileData, String fileName, int seq) {
        return Records.download(handle, devId, Records.fileSize(fileData), fileName, seq);
    }

    public static int DevDowonLoadByTime(int handle, String devId, byte[] findInfo, String fileName, int seq) {
        return Records.download(handle, devId, Records.spanSize(findInfo), fileName, seq);
    }

    public static int DevStopDownLoad(int downloadHandle) {
        return Records.stopDownload(downloadHandle);
    }

    public static int DownloadRecordBImage(int handle, String devId, int channel, int time, String path, int type,
            int seq) {
        return Records.thumbnail(handle, devId, channel, time, path, seq);
    }

    public static int CancelDownloadRecordImage(String devId, int taskId) {
        return 0;
    }

    public static int SetDownRBImageQueueSize(String devId, int size) {
        return 0;
    }

    // ---- media: a handle is opened and reported started; nothing is drawn ----

    public static int MediaRealPlay(int handle, String devId, int channel, int streamType, Object wnd, int seq) {
        return Live.realPlay(handle, devId, channel, streamType, seq);
    }

    public static int MediaNetRecordPlayByTime(int handle, String devId, byte[] findInfo, Object wnd, int seq) {
        return Records.play(handle, devId, findInfo, seq);
    }

    public static int MediaStop(int playHandle) {
        Records.stop(playHandle);
        return Live.stop(playHandle);
    }

    public static int MediaPause(int playHandle, int pause, int seq) {
        return Live.pause(playHandle, pause);
    }

    public static int MediaSetSound(int playHandle, int volume, int seq) {
        return Live.setSound(playHandle, volume);
    }

    public static int MediaSeekToTime(int playHandle, int addTime, int absTime, int seq) {
        return Records.seek(playHandle, addTime, absTime);
    }

    public static int MediaSetPlaySpeed(int playHandle, int speed, int seq) {
        return Records.setSpeed(playHandle, speed);
    }

    public static int MediaGetThumbnail(int playHandle, String path, int seq) {
        return Live.snap(playHandle, path);
    }

    public static int MediaSnapImage(int playHandle, String path, int seq) {
        return Live.snap(playHandle, path);
    }

    public static int MediaStartRecord(int playHandle, String path, int seq) {
        return Live.startRecord(playHandle, path);
    }

    public static int MediaStopRecord(int playHandle, int seq) {
        return Live.stopRecord(playHandle);
    }


    public static int DevStartTalk(int handle, String devId, int channel, int seq) {
        return Live.startTalk(handle, devId, channel, seq);
    }

    public static int DevStopTalk(int talkHandle) {
        return Live.stopTalk(talkHandle);
    }

    public static int SetIntAttr(int handle, int attr, int value) {
        return 0;
    }
}
