/*
 * Keeps saved passwords for the account, the "wechat" login and each Wi-Fi SSID encrypted in
 * PrefStore. The key is a random UUID that is created once and stored under
 * "local_pwd_secret_key". Each getter is a one-way migration: a non-empty value under the legacy
 * key is re-saved encrypted through the matching save method, the legacy key is blanked, and the
 * plain value is returned. Otherwise the encrypted key is read and decrypted. migrateUsers copies
 * User records into NewUser, encrypting their passwords with the same key.
 */
package app.core;

import android.content.Context;

import com.lib.FunSDK;
import com.lib.entity.NewUser;
import com.lib.entity.User;

import core.camera.app.util.StringUtils3;

import common.PrefStore;

import java.util.List;
import java.util.UUID;

public class PasswordManager {
    /**
     * Created by the first getInstance call, so the context passed then decides which PrefStore
     * supplies the key; later contexts are ignored.
     */
    public static PasswordManager instance;

    /**
     * Used as the key for every encrypt and decrypt, so save and read must see the same value; a
     * new value would stop earlier ciphertexts from decrypting.
     */
    public String secretKey;

    public static synchronized PasswordManager getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordManager(context);
        }
        return instance;
    }

    public PasswordManager(Context context) {
        if (context != null) {
            // Reusing the stored key keeps passwords saved in earlier runs decryptable; a new key
            // is generated and persisted only when none exists yet, and with a null context no key
            // is loaded at all.
            secretKey = PrefStore.getInstance(context).getString("local_pwd_secret_key",null);

            if (secretKey == null) {
                secretKey = UUID.randomUUID().toString();
                PrefStore.getInstance(context).putString("local_pwd_secret_key",secretKey);
            }
        }
    }

    public String encrypt(String text) {
        return FunSDK.EncAesEcb128(text, secretKey);
    }

    public String decrypt(String text) {
        return FunSDK.DecAesEcb128(text,secretKey);
    }

    public void migrateUsers(List<String> userNames) {
        for(String u:userNames) {
            // Names that already have a NewUser record are skipped, so calling this again with the
            // same list does not save duplicates.
            if (NewUser.findByUserName(u) != null) {
                continue; // moved at an earlier login
            }
            User u1 = User.findByUserName(u);
            // The legacy User's password is encrypted with secretKey before it is written to the
            // new record.
            NewUser newUser = new NewUser(u,encrypt(u1.password));
            newUser.save();
        }
    }

    public String getUserPassword(Context context) {
        if (context != null) {
            // A non-empty value here means a password is still under the legacy key; the empty
            // default sends the read to the encrypted key instead.
            String pwd = PrefStore.getInstance(context).getString("user_password", "");
            if(!StringUtils3.isEmpty(pwd)) {
                // Move a plain-text password into encrypted storage
                saveAccountPassword(context, pwd);
                // Blanking the legacy key after saving makes the next call take the decrypt
                // branch, so each stored password migrates once.
                PrefStore.getInstance(context).putString("user_password", "");
                return pwd;
            } else {
                // A value written by saveAccountPassword(context, "abc") is the ciphertext of
                // "abc"; decrypting it with the same key yields "abc" again.
                String raw = PrefStore.getInstance(context).getString("account_user_password", "");
                pwd = decrypt(raw);
                // Fall back to the stored value if it cannot be decrypted
                if (StringUtils3.isEmpty(pwd))  {
                    pwd = raw;
                }
                return pwd;
            }
        }
        return "";
    }

    public String getWechatPassword(Context context) {
        if (context != null) {
            // Same migration as getUserPassword, using the _wechat keys.
            String pwd = PrefStore.getInstance(context).getString("user_password_wechat", "");
            if(!StringUtils3.isEmpty(pwd)) {
                saveWechatPassword(context, pwd);
                PrefStore.getInstance(context).putString("user_password_wechat", "");
                return pwd;
            } else {
                String raw = PrefStore.getInstance(context).getString("account_user_password_wechat", "");
                pwd = decrypt(raw);

                if (StringUtils3.isEmpty(pwd))  {
                    pwd = raw;

                }
                return pwd;
            }
        }
        return "";
    }

    public String getWifiPassword(Context context, String ssid) {
        if (context != null) {
            // Keys are built per network by appending the ssid: for "Home" the legacy value is
            // read from "wifi_pwd_Home" and the encrypted copy lives under "new_wifi_pwd_Home".
            String pwd = PrefStore.getInstance(context).getString("wifi_pwd_" + ssid, "");
            if(!StringUtils3.isEmpty(pwd)) {
                saveWifiPassword(context, pwd, ssid);
                PrefStore.getInstance(context).putString("wifi_pwd_" + ssid, "");
                return pwd;
            } else {
                String raw = PrefStore.getInstance(context).getString("new_wifi_pwd_" + ssid, "");
                pwd = decrypt(raw);
                if (StringUtils3.isEmpty(pwd))  {
                    pwd = raw;
                }
                return pwd;
            }
        }
        return "";
    }

    public void saveAccountPassword(Context context, String pwd) {
        // Without a context nothing is written.
        if(context == null) return;
        // The encrypted text, not the plain password, is what gets stored.
        pwd = encrypt(pwd);
        PrefStore.getInstance(context).putString("account_user_password", pwd);
    }

    public void saveWechatPassword(Context context, String pwd) {
        if(context == null) return;
        pwd = encrypt(pwd);
        PrefStore.getInstance(context).putString("account_user_password_wechat", pwd);
    }

    public void saveWifiPassword(Context context, String pwd, String ssid) {
        if(context == null) return;
        pwd = encrypt(pwd);
        // Overwrites any password saved earlier for the same ssid.
        PrefStore.getInstance(context).putString("new_wifi_pwd_" + ssid, pwd);
    }
}
