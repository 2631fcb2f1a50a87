/*
 * Shows a bundled HTML help page in a WebView. The "text" extra becomes the title, and the "tag"
 * extra names the .htm file under the assets folder, which is chosen by the default locale's
 * language. The back key steps back through WebView history before finishing the activity.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;

import java.util.Locale;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

    public TextView titleView;
    public Button backButton;
    public String text;
    public String language;
    public String tag;

    public WebView webView;

    @Override
    public void onViewClick(int v) {
        switch (v) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail);

        Intent intent = getIntent();
        // Both extras may be null; a null tag turns into a page path ending in "null.htm".
        text = intent.getStringExtra("text");
        tag = intent.getStringExtra("tag");

        webView = (WebView) findViewById(R.id.wv_oauth);
        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.txt_choose);
        titleView.setText(text);
        backButton.setOnClickListener(this);

        // Chinese locales load the localized help pages
        language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            webView.loadUrl("file:///android_asset/folder-zh-rCN/" + tag + ".htm");
        } else {
            webView.loadUrl("file:///android_asset/folder/" + tag + ".htm");
        }

        // Shrinks the page text one step below the WebView default.
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView history and consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // On the first page back finishes the activity, and the key is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
