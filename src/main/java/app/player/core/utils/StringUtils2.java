package app.player.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.InputFilter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.mobile.myeye.MyEyeApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import app.data.DataConverter;
import app.player.util.PreferenceUtils;

/**
 * String checks, language, paths of downloaded files and Wi-Fi text helpers.
 */
public class StringUtils2 {

    /** App language by the index stored in "is_language_auto"; index 0 (automatic) follows the system. */
    private static final Locale[] LANGUAGES = {
            null, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ENGLISH, Locale.KOREAN,
            new Locale("pt"), Locale.FRENCH, new Locale("tr"), new Locale("es"),
            new Locale("ru"), Locale.ITALIAN, Locale.GERMAN, Locale.JAPANESE
    };

    /** A device serial number: 16 to 20 letters and digits. */
    private static final Pattern SERIAL = Pattern.compile("^[0-9A-Za-z]{16,20}$");
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern DOMAIN = Pattern.compile(
            "^([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");
    /** Characters that shared storage does not accept in file names. */
    private static final String BAD_FILE_CHARS = "[\\\\/:*?\"<>|]";

    /** Wi-Fi security of a network, from its scan capabilities. */
    public enum CipherType {
        NONE, WEP, WPA_TKIP, WPA_CCMP, WPA2_TKIP, WPA2_CCMP
    }

    private StringUtils2() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True if s is one or more digits. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** True if the whole of s matches the regular expression. */
    public static boolean matches(String s, String regex) {
        return s != null && s.matches(regex);
    }

    public static boolean isSerialNumber(String s) {
        return s != null && SERIAL.matcher(s).matches();
    }

    public static boolean isIpAddress(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    public static boolean isDomainName(String s) {
        return s != null && !isIpAddress(s) && DOMAIN.matcher(s).matches();
    }

    /** A usable device id: a serial number, or an IP address or domain name with an optional ":port". */
    public static boolean isValidMac(String s) {
        if (isEmpty(s)) {
            return false;
        }
        String host = s;
        int colon = s.lastIndexOf(':');
        if (colon > 0 && isNumeric(s.substring(colon + 1))) {
            host = s.substring(0, colon);
        }
        return isSerialNumber(host) || isIpAddress(host) || isDomainName(host);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public static InputFilter createInputFilter(int maxLength) {
        return new InputFilter.LengthFilter(maxLength);
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A storage size given in MB, as "512M" or "1.50G". */
    public static String formatSize(int megabytes) {
        if (megabytes >= 1024) {
            return String.format(Locale.ENGLISH, "%.2fG", megabytes / 1024f);
        }
        return megabytes + "M";
    }

    /**
     * Applies the language with the given index to the app's resources. With setDefault the
     * process default locale follows too, so code reading Locale.getDefault() sees it.
     */
    public static void setLanguage(Context context, int index, boolean setDefault) {
        Locale locale = index > 0 && index < LANGUAGES.length ? LANGUAGES[index]
                : Resources.getSystem().getConfiguration().locale;
        if (setDefault) {
            Locale.setDefault(locale);
        }
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * The app's current language under the name devices use: SimpChinese, TradChinese,
     * English, Korean, Portugal, French, Turkey, Spanish, Russian, Italian, German or Japanese.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        switch (locale.getLanguage()) {
            case "zh":
                String country = locale.getCountry();
                return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                        ? "TradChinese" : "SimpChinese";
            case "ko":
                return "Korean";
            case "pt":
                return "Portugal";
            case "fr":
                return "French";
            case "tr":
                return "Turkey";
            case "es":
                return "Spanish";
            case "ru":
                return "Russian";
            case "it":
                return "Italian";
            case "de":
                return "German";
            case "ja":
                return "Japanese";
            default:
                return "English";
        }
    }

    /**
     * Root of the shared external storage, or the app's files folder when none is mounted.
     */
    public static String getSdCardPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Size in bytes of the file, 0 if it does not exist. */
    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Where a recorded file from a device is saved: the record folder, then prefix and the
     * file's own name on the device, e.g. "n-devId_12.00.00-12.30.00.h264".
     */
    public static String getFileDataPath(String prefix, H264_DVR_FILE_DATA fileData) {
        String name = DataConverter.bytesToString(fileData.st_2_fileName);
        name = name.substring(name.lastIndexOf('/') + 1);
        return MyEyeApplication.recordDir + (prefix + "_" + name).replaceAll(BAD_FILE_CHARS, "_");
    }

    /**
     * Where a recording downloaded by time range is saved: the record folder, then prefix,
     * channel and the range, e.g. "n-devId_0_20240101120000-123000.h264".
     */
    public static String getFindInfoPath(String prefix, H264_DVR_FINDINFO findInfo) {
        H264_DVR_TIME s = findInfo.st_2_startTime;
        H264_DVR_TIME e = findInfo.st_3_endTime;
        String name = String.format(Locale.ENGLISH, "%s_%d_%04d%02d%02d%02d%02d%02d-%02d%02d%02d.h264",
                prefix, findInfo.st_0_nChannelN0, s.st_0_dwYear, s.st_1_dwMonth, s.st_2_dwDay,
                s.st_3_dwHour, s.st_4_dwMinute, s.st_5_dwSecond, e.st_3_dwHour, e.st_4_dwMinute, e.st_5_dwSecond);
        return MyEyeApplication.recordDir + name.replaceAll(BAD_FILE_CHARS, "_");
    }

    /** The time range of a search, e.g. "2024-01-01 12:00:00 - 12:30:00". */
    public static String getFileTimeText(H264_DVR_FINDINFO findInfo) {
        H264_DVR_TIME s = findInfo.st_2_startTime;
        H264_DVR_TIME e = findInfo.st_3_endTime;
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d",
                s.st_0_dwYear, s.st_1_dwMonth, s.st_2_dwDay, s.st_3_dwHour, s.st_4_dwMinute, s.st_5_dwSecond,
                e.st_3_dwHour, e.st_4_dwMinute, e.st_5_dwSecond);
    }

    /** The SSID without the quotes Android puts around it; "" for null. */
    public static String formatSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Encryption of a network for AP configuration: 0 open, 1 WPA, 2 WPA2, 3 WEP. */
    public static int getEncryptionType(String capabilities) {
        switch (getCipherType(capabilities)) {
            case WEP:
                return 3;
            case WPA2_TKIP:
            case WPA2_CCMP:
                return 2;
            case WPA_TKIP:
            case WPA_CCMP:
                return 1;
            default:
                return 0;
        }
    }

    public static CipherType getCipherType(String capabilities) {
        if (capabilities == null) {
            return CipherType.NONE;
        }
        if (capabilities.contains("WEP")) {
            return CipherType.WEP;
        }
        boolean ccmp = capabilities.contains("CCMP");
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return ccmp ? CipherType.WPA2_CCMP : CipherType.WPA2_TKIP;
        }
        if (capabilities.contains("WPA")) {
            return ccmp ? CipherType.WPA_CCMP : CipherType.WPA_TKIP;
        }
        return CipherType.NONE;
    }

    /** A WEP key typed in hex (10 or 26 digits) as the characters it encodes; other text unchanged. */
    public static String convertWepKey(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            return hex;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /** The parameters of a URL's query (or of a bare "a=1&b=2" text); null for null. */
    public static Map<String, String> parseUrlParams(String url) {
        if (url == null) {
            return null;
        }
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    /**
     * The address that looks up the notify info of a scanned (URL-encoded) device QR code; the
     * system property "notify.info.url" points it elsewhere (a server on this machine).
     */
    public static String buildUrl(Context context, String qrCode) {
        return System.getProperty("notify.info.url", "https://vendor.example/device/notify-info")
                + "?qr=" + qrCode + "&lang=" + getLanguage(context);
    }

    /** The text shown for an alarm event name. */
    public static String mapEventName(String event) {
        return FunSDK.TS(event);
    }

    /** The token the alarm server knows this install by; made once and kept in the settings. */
    public static String getDeviceToken(Context context) {
        PreferenceUtils prefs = PreferenceUtils.getInstance(context);
        String token = prefs.getString("device_token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.putString("device_token", token);
        }
        return token;
    }

    /** True if the app's service with this class name is running. */
    public static boolean checkServiceState(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A black-on-white QR code of the text, size by size pixels; null if it cannot be made. */
    public static Bitmap createQRCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
