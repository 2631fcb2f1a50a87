/*
 * Shows the string passed as the "code" extra as a QR image that can be zoomed through
 * PhotoViewAttacher, and closes the page when the image or the background is tapped. An empty code
 * closes the page at once.
 */
package com.mobile.myeye.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.mobile.optimus.connect.R;

import app.player.core.utils.StringUtils2;

import uk.co.senab.photoview.PhotoViewAttacher;

import app.player.base.BaseActivity;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout layoutRoot;
    public ImageView qrImage;
    public PhotoViewAttacher imageAttacher;

    @Override
    public void initLayout(Bundle savedInstanceState) {

        setContentView(R.layout.activity_qrcode);
        layoutRoot = findViewById(R.id.layoutRoot);
        qrImage = findViewById(R.id.iv_qrcode);
        imageAttacher = new PhotoViewAttacher(qrImage);
        String code = getIntent().getStringExtra("code");
        // The page finishes before any bitmap is built when the code is null or empty.
        if (StringUtils2.isEmpty(code)) {
            finish();
            return;
        }
        // The QR bitmap is generated from the code with 600 as the size argument.
        Bitmap codeBitmap = StringUtils2.createQRCode(code, 600);
        qrImage.setImageBitmap(codeBitmap);
        layoutRoot.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        // closes the page when the image is tapped
        imageAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }

    /**
     * No SDK calls are made here, so results are ignored and 0 is returned.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    /**
     * A tap on either the image or the root layout closes the page.
     */
    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_qrcode:
                finish();
                break;

            case R.id.layoutRoot:
                finish();
                break;
        }
    }
}
