package app.player.util;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

/**
 * Features switched on or off for this app. Sign-in and registration follow the phone's
 * language: Chinese users get WeChat and phone numbers, everyone else Facebook.
 */
public class ConfigFlagHelper {

    /** Named flags that are on. */
    private static final Set<String> FLAGS = Collections.singleton("HINT_NOT_SUPPORT_MAIN");

    private ConfigFlagHelper() {
    }

    private static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** WeChat sign-in and WeChat alarm push. */
    public static boolean isWeixinEnabled(Context context) {
        return isChinese(context);
    }

    public static boolean isFacebookEnabled(Context context) {
        return !isChinese(context);
    }

    /** Accounts may use a phone number (register, reset password) besides an e-mail address. */
    public static boolean isPhoneSupported(Context context) {
        return isChinese(context);
    }

    /** The picture flip button of live view. */
    public static boolean isFlagEnabled(Context context) {
        return true;
    }

    public static boolean getFlag(Context context, String name) {
        return FLAGS.contains(name);
    }
}
