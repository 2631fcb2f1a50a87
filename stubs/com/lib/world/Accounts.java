// Stand-in world: the account server: accounts, codes sent, binding. Not a vendor class; FunSDK answers through it.
// A code "sent" to a phone or an e-mail address is kept here and written to the log (tag "Accounts").
package com.lib.world;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
import com.lib.SdkAnswers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Serves account requests from in-memory state. Each public method checks a login, a code or a
 * binding against World's accounts and the static maps here, changes them on success, and reports
 * the result through SdkAnswers. A code must be sent before it can be checked. resetPassword needs
 * a checkResetCode that succeeded for the same contact since the last sendResetCode. bindAccount
 * needs an earlier loginByThirdParty that found no bound account, and it uses up that remembered
 * id.
 */
public final class Accounts {
    public static final String TAG = "Accounts";
    // Error codes as the app's callers check them.
    public static final int ERR_NAME_TAKEN = -213706;
    public static final int ERR_CODE = -213703;
    public static final int ERR_WECHAT_UNBOUND = -604034;
    public static final int ERR_FACEBOOK_UNBOUND = -604042;
    public static final int ERR_CODE_NEEDED = -604302;

    // The last code sent to each phone number or e-mail address.
    public static final Map<String, String> codes = new HashMap<>();
    // Phones and addresses whose reset code was checked.
    private static final Set<String> checked = new HashSet<>();
    // WeChat and Facebook ids ("wx:id", "fb:id") bound to accounts.
    private static final Map<String, World.Account> bound = new HashMap<>();
    // The third-party id ("wx:id", "fb:id") of the last login that found no bound account.
    private static String unboundId;
    private static final Random random = new Random();

    private Accounts() {
    }

    private static void answer(int handle, int msgId, int result, int seq, String str) {
        SdkAnswers.answer(handle, msgId, result, 0, new MsgContent(handle, seq, str, null, 0));
    }

    private static String sendCode(String to) {
        // Always four digits with leading zeros; a draw of 42 gives "0042".
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(to, code);
        Log.i(TAG, "code " + code + " sent to " + to);
        return code;
    }

    private static boolean codeRight(String to, String code) {
        return code != null && code.equals(codes.get(to));
    }

    private static World.Account byContact(String phoneOrEmail) {
        for (World.Account a : World.accounts.values()) {
            if (phoneOrEmail.equals(a.phone) || phoneOrEmail.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    // The account named with its password (or the logged-in one when no name is given); null when they do not match.
    private static World.Account login(String user, String pwd) {
        if (user == null || user.isEmpty()) {
            return World.current;
        }
        World.Account a = World.accounts.get(user);
        return a != null && a.password.equals(pwd) ? a : null;
    }

    private static int loginError(String user) {
        return World.accounts.containsKey(user) ? World.ERR_ACCOUNT_PASSWORD : World.ERR_NO_ACCOUNT;
    }

    // ---- register ----

    public static void checkUser(int handle, String user, int seq) {
        answer(handle, 5046, World.accounts.containsKey(user) ? ERR_NAME_TAKEN : 0, seq, user);
    }

    public static void sendRegisterCode(int handle, int msgId, String to, int seq) {
        sendCode(to);
        answer(handle, msgId, 0, seq, to);
    }

    /** A new account; an empty code with no contact is the register screen's skip. */
    public static void register(int handle, int msgId, String user, String pwd, String phone, String email,
            String code, int seq) {
        String to = phone.isEmpty() ? email : phone;
        int result = World.accounts.containsKey(user) ? ERR_NAME_TAKEN
                : !to.isEmpty() && !codeRight(to, code) ? ERR_CODE : 0;
        if (result == 0) {
            World.Account a = new World.Account();
            a.name = user;
            a.password = pwd;
            a.phone = phone;
            a.email = email;
            World.accounts.put(user, a);
            codes.remove(to);
        }
        answer(handle, msgId, result, seq, user);
    }

    // ---- forgotten password ----

    public static void sendResetCode(int handle, int msgId, String to, int seq) {
        World.Account a = byContact(to);
        if (a != null) {
            sendCode(to);
            checked.remove(to);
        }
        answer(handle, msgId, a == null ? World.ERR_NO_ACCOUNT : 0, seq, a == null ? null : a.name);
    }

    public static void checkResetCode(int handle, int msgId, String to, String code, int seq) {
        World.Account a = byContact(to);
        int result = a == null ? World.ERR_NO_ACCOUNT : codeRight(to, code) ? 0 : ERR_CODE;
        JSONObject data = new JSONObject();
        if (result == 0) {
            checked.add(to);
            data.put("data", a.name);
        }
        JSONObject root = new JSONObject();
        root.put("data", data);
        answer(handle, msgId, result, seq, root.toJSONString());
    }

    public static void resetPassword(int handle, int msgId, String to, String pwd, int seq) {
        World.Account a = byContact(to);
        // checked.remove both tests and consumes the check, so one successful checkResetCode
        // allows a single reset.
        int result = a == null ? World.ERR_NO_ACCOUNT : checked.remove(to) ? 0 : ERR_CODE;
        if (result == 0) {
            a.password = pwd;
            codes.remove(to);
        }
        answer(handle, msgId, result, seq, a == null ? null : a.name);
    }

    // ---- the logged-in account ----

    public static void editPassword(int handle, int msgId, String user, String oldPwd, String newPwd, int seq) {
        World.Account a = login(user, oldPwd);
        if (a != null) {
            a.password = newPwd;
        }
        answer(handle, msgId, a == null ? loginError(user) : 0, seq, user);
    }

    public static void userInfo(int handle, String user, String pwd, int seq) {
        World.Account a = login(user, pwd);
        JSONObject data = new JSONObject();
        if (a != null) {
            data.put("username", a.name);
            data.put("phone", a.phone);
            data.put("mail", a.email);
            boolean wxbind = false;
            for (Map.Entry<String, World.Account> b : bound.entrySet()) {
                wxbind |= b.getValue() == a && b.getKey().startsWith("wx:");
            }
            data.put("authorizes", new JSONObject().fluentPut("wxbind", wxbind));
        }
        JSONObject root = new JSONObject();
        root.put("data", data);
        answer(handle, 5049, a == null ? loginError(user) : 0, seq, root.toJSONString());
    }

    /** Without a code, an account with a phone or an e-mail address is sent one first. */
    public static void cancel(int handle, String code, int seq) {
        World.Account a = World.current;
        String to = a == null ? "" : a.phone.isEmpty() ? a.email : a.phone;
        int result = a == null ? World.ERR_NO_ACCOUNT : 0;
        if (result == 0 && !to.isEmpty()) {
            if (code == null || code.isEmpty()) {
                sendCode(to);
                result = ERR_CODE_NEEDED;
            } else if (!codeRight(to, code)) {
                result = ERR_CODE;
            }
        }
        if (result == 0) {
            World.accounts.remove(a.name);
            World.current = null;
            codes.remove(to);
        }
        answer(handle, 5075, result, seq, null);
    }

    public static void sendBindingCode(int handle, int msgId, String to, String user, String pwd, int seq) {
        World.Account a = login(user, pwd);
        if (a != null) {
            sendCode(to);
        }
        answer(handle, msgId, a == null ? loginError(user) : 0, seq, to);
    }

    public static void bindContact(int handle, int msgId, String user, String pwd, String to, String code,
            boolean phone, int seq) {
        World.Account a = login(user, pwd);
        int result = a == null ? loginError(user) : codeRight(to, code) ? 0 : ERR_CODE;
        if (result == 0) {
            if (phone) {
                a.phone = to;
            } else {
                a.email = to;
            }
            codes.remove(to);
        }
        answer(handle, msgId, result, seq, to);
    }

    // ---- WeChat and Facebook ----

    /** The bound account's list, or "not bound" (remembering the id for SysBindingAccount). */
    public static void loginByThirdParty(int handle, String openId, String type, int seq) {
        String key = ("wx".equals(type) ? "wx:" : "fb:") + openId; // Facebook's type carries its token
        World.Account a = bound.get(key);
        if (a != null && World.accounts.get(a.name) != a) {
            a = null; // the account has gone
        }
        World.current = a;
        if (a == null) {
            unboundId = key;
            answer(handle, 5000, "wx".equals(type) ? ERR_WECHAT_UNBOUND : ERR_FACEBOOK_UNBOUND, seq, null);
            return;
        }
        String str = "name=" + openId + ";uaes=" + a.name + ";paes=" + a.password + ";sysUserName=" + a.name;
        // arg1 is one more than the account's position in World.accounts' key order, so it is at
        // least 1.
        SdkAnswers.answer(handle, 5000, new java.util.ArrayList<>(World.accounts.keySet()).indexOf(a.name) + 1, 0,
                new MsgContent(handle, seq, str, World.listBytes(), 0));
    }

    public static void bindAccount(int handle, String user, String pwd, int seq) {
        World.Account a = login(user, pwd);
        int result = a == null ? loginError(user) : unboundId == null ? World.ERR_NO_ACCOUNT : 0;
        if (result == 0) {
            bound.put(unboundId, a);
            unboundId = null;
        }
        answer(handle, 8504, result, seq, user);
    }

    // ---- a device's safety questions, asked without logging in (message 5150) ----

    /**
     * GetSafetyQuestion: the questions set in "General.PwdSafety"; CheckSafetyAnswer: right answers (MD5, as set)
     * clear the device's password; any other name: the device's config of that name.
     */
    public static void safety(int handle, String devId, String name, String json, int seq) {
        World.Device d = World.device(devId);
        int result = d == null || !d.online ? World.ERR_OFFLINE : 0;
        Object value = null;
        JSONObject safety = result < 0 ? null : (JSONObject) World.config(devId, "General.PwdSafety", -1);
        JSONArray set = safety == null ? new JSONArray() : safety.getJSONArray("PwdReset");
        if (result == 0 && "GetSafetyQuestion".equals(name)) {
            JSONArray offered = (JSONArray) World.config(devId, "QuestionDelivery", -1);
            JSONArray questions = new JSONArray();
            for (int i = 0; i < set.size(); i++) {
                JSONObject q = set.getJSONObject(i);
                String custom = q.getString("CustomQuestion");
                questions.add(custom != null && !custom.isEmpty() ? custom : offered.getString(q.getIntValue("QuestionIndex")));
            }
            value = new JSONObject().fluentPut("Question", questions);
            result = questions.isEmpty() ? World.ERR_NO_CONFIG : 0;
        } else if (result == 0 && "CheckSafetyAnswer".equals(name)) {
            JSONArray answers = JSON.parseObject(json).getJSONObject(name).getJSONArray("Answer");
            boolean right = !set.isEmpty() && answers.size() == set.size();
            for (int i = 0; right && i < set.size(); i++) {
                right = answers.getString(i).equals(set.getJSONObject(i).getString("QuestionAnswer"));
            }
            result = right ? 0 : World.ERR_PASSWORD;
            if (right) {
                d.password = "";
            }
        } else if (result == 0) {
            value = World.config(devId, name, -1);
            result = value == null ? World.ERR_NO_CONFIG : 0;
        }
        SdkAnswers.answer(handle, 5150, result, 0, new MsgContent(handle, seq, name,
                result < 0 ? null : World.bytes(World.reply(name, value)), 0));
    }
}
