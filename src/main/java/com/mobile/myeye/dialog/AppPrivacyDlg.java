/*
 * Shows a privacy statement web page inside a titleless dialog and reports whether the user
 * confirmed it. onCreate posts a loading indicator to the main thread, and the WebView client
 * posts its dismissal once the page finishes loading. Confirming sets agreed and dismisses.
 * onDestroyView then passes that flag to the listener, so setDismissListener must be called before
 * the dialog closes for the result to be delivered.
 */
package com.mobile.myeye.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;
import app.ui.dialog.LoadingDialog;

public class AppPrivacyDlg extends DialogFragment implements View.OnClickListener {
    public View rootView;
    public WebView webView;
    public AppPrivacyDismissListener dialogListener;
    /**
     * Starts false and is only set by the confirm button. Nothing resets it, so a reused instance
     * keeps reporting true after one confirmation.
     */
    public boolean agreed;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_confirm:
                agreed = true;
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.privacy_dialog);
        // Posted instead of called directly, so the indicator is shown after onCreate returns. The
        // matching dismiss is posted from onPageFinished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.show(FunSDK.TS("Waiting2"));
            }
        });
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_privacy_statement,container,false);
        webView = rootView.findViewById(R.id.webView);
        webView.loadUrl("https://vendor.example/politika-konfidencialnosti/");
        // If the page never finishes loading, nothing here hides the loading indicator.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hide the loading indicator once the policy page has loaded
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                    }
                });
                super.onPageFinished(view, url);
            }
        });
        rootView.findViewById(R.id.txt_confirm).setOnClickListener(this);
        BaseActivity.adjustLayout((ViewGroup) rootView );
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Reports true only when closed by confirm; back or an outside touch reports false.
        if (dialogListener != null) {
            dialogListener.onDismiss(agreed);
        }
        super.onDestroyView();
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setDismissListener(AppPrivacyDismissListener listener) {
        this.dialogListener = listener;
    }

    public interface AppPrivacyDismissListener {
        void onDismiss(boolean result);
    }

}
