/*
 * Shows a single alarm picture full screen and closes itself when the user taps it. initLayout
 * reads the alarm id, the device serial and the record JSON from the intent, and exits when the id
 * is negative or the temp directory is unset. The picture file is named after the alarm id; a
 * non-empty cached file is shown directly, and otherwise MpsClient downloads it to that path.
 * OnFunSDKResult then hides the progress bar and loads the file whose path arrives in ex.str. Any
 * result with a negative arg1 is reported through ErrorHandler and closes the page.
 */
package com.mobile.myeye.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import app.player.core.util.Logger;
import app.player.core.utils.StringUtils2;
import app.player.base.BaseActivity;
import app.ui.dialog.ErrorHandler;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;

public class PushResultPictureActivity extends BaseActivity
{

    // 报警图片写在本地的名字
    public String picPath;
    /**
     * -1 when the "current" extra is missing; initLayout closes the page in that case.
     */
    public long alarmId;
    public String deviceSn;
    public ImageView imageView;
    public PhotoViewAttacher photoViewAttacher;
    public ProgressBar progressBar;
    public RelativeLayout rootLayout;

    // 点击图片、背景或进度条时关闭页面
    @Override
    public void onViewClick(int id)
    {
        switch (id)
        {
            // These click listeners are registered only in the download branch of initLayout, so
            // they let the user close the page while it is loading.
            case R.id.iv_qrcode:
            case R.id.layoutRoot:
            case R.id.pb_qrcode:
                finish();
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Errors are checked before the switch, so a failure of any request ends the page.
        if (msg.arg1 < 0)
        {
            Logger.getInstance(this).log("msg.what-->" + msg.what + "msg.arg1-->" + msg.arg1);
            ErrorHandler.getInstance().handleError(msg.what, msg.arg1, ex.str, true);
            finish();
            return 0;
        }
        switch (msg.what)
        {
            case 6004:
                {
                // 隐藏加载
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // When ex.str is empty, the image view is made visible but nothing is loaded into
                // it.
                if(StringUtils2.isNotEmpty(ex.str))
                {
                    // 显示图片 ex.str为保存在本地的图片路径
                    imageView.setImageDrawable(new BitmapDrawable(ex.str));
                    // PhotoViewAttacher adds zoom gestures to the image; a tap on the image closes
                    // the page.
                    photoViewAttacher = new PhotoViewAttacher(imageView);
                    photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            finish();
                        }
                    });
                }

                break;
                }
        }
        return 0;
    }

    @Override
    public void initLayout(Bundle bundle) {
        setContentView(R.layout.activity_qrcode);
        // 背景窗口
        rootLayout = (RelativeLayout) findViewById(R.id.layoutRoot);
        imageView = (ImageView) findViewById(R.id.iv_qrcode);
        progressBar = (ProgressBar) findViewById(R.id.pb_qrcode);

        alarmId = getIntent().getLongExtra("current",-1);

        deviceSn = getIntent().getStringExtra("current_sn");
        // 即将下载的文件信息
        String infoJson = getIntent().getStringExtra("infoJson");
        Logger.getInstance(this).log("PushResultPictureActivity-->id"+alarmId);
        // Closes the page when no valid alarm id was passed.
        if(alarmId < 0)
        {
            finish();
            return;
        }

        if(MyEyeApplication.tempDir == null)
        {
            finish();
            return;
        }

        File dir = new File(MyEyeApplication.tempDir);
        if(!dir.exists())
        {
            // Creates the temp directory if it does not exist, so the download has a folder to
            // write into.
            dir.mkdirs();
        }
        // With id 123 the path is tempDir/123.jpg; because the name depends only on the id, a
        // second visit reuses the downloaded file.
        picPath = MyEyeApplication.tempDir+"/"+alarmId+".jpg";

        File file = new File(picPath);
        // 文件有缓存,直接显示
        if(file.exists() && file.length() > 0)
        {
            // Cached case: the picture is shown at once and no request is sent.
            imageView.setImageDrawable(new BitmapDrawable(picPath));
            photoViewAttacher = new PhotoViewAttacher(imageView);
            photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

        }
        // 显示加载
        else
        {
            // The progress bar stays visible until OnFunSDKResult receives the download result.
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            XPMS_SEARCH_ALARMPIC_REQ request = new XPMS_SEARCH_ALARMPIC_REQ();
            //填充设备id
            DataConverter.setValue(request.st_0_Uuid, deviceSn);
            request.st_2_ID = alarmId;
            // 下载文件 完成后会被msg接收
            MpsClient.DownloadAlarmImage(getUserId(),deviceSn,picPath,infoJson,0,0,0);

            Logger.getInstance(this).log("msg.what-->"+alarmId);
            rootLayout.setOnClickListener(PushResultPictureActivity.this);
            imageView.setOnClickListener(PushResultPictureActivity.this);
            progressBar.setOnClickListener(PushResultPictureActivity.this);
        }
    }
}
