package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

import app.player.util.PreferenceUtils;

/**
 * Input checks, receiver registration, storage roots and small app facts.
 */
public class ReceiverUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Digits with an optional leading +, 6 to 15 of them. */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    /** 4 to 15 letters, digits, underscores or Chinese characters (the rule the account screens use). */
    private static final Pattern USERNAME = Pattern.compile("^([\\u4e00-\\u9fa5]|[a-zA-Z0-9_]){4,15}$");
    /** 8 to 32 characters, at least one letter and one digit. */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9]).{8,32}$");

    private ReceiverUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isValidUsername(String s) {
        return s != null && USERNAME.matcher(s).matches();
    }

    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /**
     * Registers the receiver; from Android 13 on it is registered as exported, so system and app
     * broadcasts both reach it as before.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /** The app's label. */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return String.valueOf(context.getApplicationInfo().loadLabel(pm));
    }

    /** Identifies the signed-in user on this app version: "user name_version name". */
    public static String getUserKey(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always there
        }
        return PreferenceUtils.getInstance(context).getString("user_username", "") + "_" + version;
    }

    /** Splits a count of minutes into {days, hours, minutes}. */
    public static int[] toDayHourMinute(long minutes) {
        return new int[]{(int) (minutes / 1440), (int) (minutes % 1440 / 60), (int) (minutes % 60)};
    }

    /** The SSID of the connection without the quotes Android puts around it; "" if none. */
    public static String parseSsid(WifiInfo info) {
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether location is on (Wi-Fi scan results need it). */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The app's own folder on external storage (no permission needed), or its internal files
     * folder when external storage is not available.
     */
    public static String getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Root of the shared external storage, or getRootDir when none is mounted.
     */
    public static String getExternalRootDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return getRootDir(context);
    }
}
