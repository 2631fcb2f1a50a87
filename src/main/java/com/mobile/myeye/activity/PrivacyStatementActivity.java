/*
 * Shows the privacy statement: a titled screen whose WebView loads a fixed policy page, and the
 * back button closes it.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.player.base.BaseActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.optimus.connect.R;

public class PrivacyStatementActivity extends BaseActivity {

    private TextView titleText;
    private WebView webView;

    @Override
    public void initLayout(Bundle bundle) {
        setContentView(R.layout.activity_privacy_statement);
        initViews();

    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // No SDK replies are handled here.
        return 0;
    }

    private void initViews() {

        titleText = (TextView) findViewById(R.id.title_content);
        titleText.setText(FunSDK.TS("privacy_Key"));

        webView = findViewById(R.id.webView);
        webView.loadUrl("https://vendor.example/politika-konfidencialnosti/");
        // Loading the URL in the same view and returning true keeps every followed link inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
