/*
 * Builds a page with two buttons. One opens a LAN device search screen. The other starts a QR
 * scanner for a result. handleResult turns the scanned text into a request URL, fetches it in the
 * background, and reads the JSON answer into one long toast posted back on the UI thread.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.myeye.activity.CaptureActivity;
import com.mobile.myeye.activity.RetrievePasswordByScanActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

import app.player.core.utils.StringUtils2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The "reset_Dev_Pwd" page of the main screen: look for the device on the LAN, or scan its
 * password-reset QR code (the scan answers the main screen with request code 3, which hands the
 * text to handleResult).
 */
public class RetrievePwdPage extends BasePage {
    public Activity activity;

    public RetrievePwdPage(final Activity activity, View page) {
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button searchButton = new Button(activity);
        searchButton.setText(FunSDK.TS("Search_device"));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RetrievePasswordByScanActivity.class));
            }
        });
        Button scanButton = new Button(activity);
        scanButton.setText(FunSDK.TS("Scan_QR_Code"));
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 3);
            }
        });
        layout.addView(searchButton);
        layout.addView(scanButton);
        ((ViewGroup) page).addView(layout);
        registerView(layout);
    }

    /**
     * Asks where the reset code of the scanned device was sent, and shows it.
     */
    public void handleResult(String qrCode) {
        String url;
        try {
            // URLEncoder.encode can throw UnsupportedEncodingException, which is an IOException,
            // so this catch covers it; on any failure here the method returns without showing
            // anything.
            url = StringUtils2.buildUrl(activity, URLEncoder.encode(qrCode, "UTF-8"));
        } catch (IOException e) {
            return;
        }
        // enqueue runs the request on OkHttp's own threads, so neither callback is on the main
        // thread and both go through show. A new client is built for each scan.
        new OkHttpClient().newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(FunSDK.TS("Illegal_QR_code"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The illegal-code text stays the answer unless a known key is found, which covers
                // a body that is not JSON as well as a JSON object with none of the keys.
                String text = FunSDK.TS("Illegal_QR_code");
                try {
                    // The HTTP status is not checked, so an error page whose body is not JSON ends
                    // in the catch below and shows the illegal-code text.
                    JSONObject info = new JSONObject(response.body().string());
                    // Keys are tried in a fixed order and only the first present one is shown; for
                    // example, a body with both notifyEmail and securityCode shows the email line,
                    // not the code.
                    if (info.has("notifyPhone")) {
                        text = FunSDK.TS("code_send_to") + ":" + info.optString("notifyPhone") + "  " + FunSDK.TS("pls_check");
                    } else if (info.has("notifyEmail")) {
                        text = FunSDK.TS("code_send_to") + ":" + info.optString("notifyEmail") + "  " + FunSDK.TS("pls_check");
                    } else if (info.has("securityCode")) {
                        text = FunSDK.TS("code") + ":" + info.optString("securityCode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(text);
            }
        });
    }

    /**
     * Toasts must be made on the UI thread, so the text is posted through the activity.
     */
    private void show(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
