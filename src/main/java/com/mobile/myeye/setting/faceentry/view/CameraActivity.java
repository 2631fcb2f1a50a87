/*
 * Captures up to three face photos of one person and sends each to the device given by devSn,
 * tagged with view type "main", "left" or "right". FaceFeatureExtractView runs the camera and
 * detection and reports a finished capture through onPhotoCaptured, which keeps the JPEG in
 * imageData and sets hasFace. The next or skip button sends imageData with a JSON FaceImport
 * description through FunSDK.DevCmdGeneral. OnFunSDKResult then either advances step and restarts
 * detection, or closes the screen with result 200. hasFace is cleared before each send and set
 * again on failure, so a photo cannot be sent twice while a reply is pending.
 */
package com.mobile.myeye.setting.faceentry.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.faceentry.entity.FaceImport;
import com.mobile.myeye.setting.faceentry.widget.FaceDetectView;
import com.mobile.myeye.setting.faceentry.widget.FaceFeatureExtractView;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;
import com.xm.linke.face.FaceFeature;

import app.player.base.BaseActivity;
import app.client.core.face.entry.util.CameraUtils;
import app.ui.dialog.ErrorHandler;
import app.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends BaseActivity implements FaceDetectView.FaceDetectCallback {

    public String devSn;
    public String personName;
    public String sex;
    public int birthYear;
    /**
     * Indexed by step: step 0 sends "main", 1 "left" and 2 "right". step never passes 2, because
     * OnFunSDKResult finishes the screen at 2 instead of incrementing.
     */
    public String[] viewTypes = {"main", "left", "right"};
    public int channel;
    /**
     * Index of the current photo, from 0 to 2; it advances only after the device confirms a save.
     */
    public int step = 0;
    public TextView hintView, skipView;

    @Override
    public void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.iv_camera_activity_back:
                finish();
                break;
            case R.id.iv_camera_activity_re_entry:
                // Retake: detection is switched back on and the extractor is reset before
                // restartPreview reopens the camera, which stopFaceDetect released when the photo
                // was captured.
                if (hasFace) {
                    // 重新拍照
                    hasFace = false;
                    faceExtractView.startFaceDetect();
                    faceExtractView.stopFeatureExtract();
                    faceExtractView.restartPreview();
                } else {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.iv_camera_activity_next:
                // hasFace is cleared before sending, so a second tap while the reply is pending
                // only shows the hint; OnFunSDKResult sets it again on failure.
                if (hasFace) {
                    hasFace = false;
                    sendFaceImport(step);
                } else {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.tv_camera_activity_skip:
                // Skip saves the current photo like next, but finishAfterSave makes the success
                // reply close the screen instead of moving on to the next side.
                if (hasFace) {
                    hasFace = false;
                    finishAfterSave = true;
                    sendFaceImport(step);
                } else {
                    Toast.makeText(this, FunSDK.TS("enter_face_first"), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
    }

    /**
     * Set only by skip and cleared on any failure, so a later next after a failed skip does not
     * close the screen.
     */
    public boolean finishAfterSave = false;

    /**
     * Only the reply to the FaceImport command sent in sendFaceImport is handled here. On error
     * the step is not advanced and the photo stays held for next, skip or retake.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // DevCmdGeneral 返回结果
        if (msg.what == 5131) {
            LoadingDialog.dismiss();
            if (msg.arg1 < 0) {
                ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                // The photo was not saved: it can be sent again or retaken.
                hasFace = true;
                finishAfterSave = false;
            } else {
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                // After the third photo the screen closes with result 200, whatever
                // finishAfterSave holds.
                if (step == 2) {
                    setResult(200);
                    finish();
                } else {
                    if (finishAfterSave) {
                        setResult(200);
                        finish();
                        return 0;
                    }
                    // Same reset as a retake; then the step advances, the hint asks for the next
                    // side, and at step 2 the next button reads Done.
                    faceExtractView.startFaceDetect();
                    faceExtractView.stopFeatureExtract();
                    faceExtractView.restartPreview();
                    step++;
                    if (step == 1) {
                        hintView.setText(FunSDK.TS("Please_enter_the_left_side_face"));
                    } else if (step == 2) {
                        hintView.setText(FunSDK.TS("Please_enter_the_right_side_face"));
                        nextButton.setText(FunSDK.TS("Done"));
                    }
                    // Skip is offered only for the first photo.
                    skipView.setVisibility(View.GONE);
                }
            }
        }
        return 0;
    }

    /**
     * Last JPEG handed over by onPhotoCaptured; buildSendPacket reads it when next or skip is
     * pressed.
     */
    public byte[] imageData;

    /**
     * 人脸照片返回
     *
     * @param data
     */
    @Override
    public void onPhotoCaptured(byte[] data) {
        // Called from FaceDetectView.stopFaceDetect with the latest sampled preview frame as JPEG.
        // The bytes are kept for sending and also written to a file under MyEyeApplication.fileDir
        // named after devSn, replacing any earlier capture. A failed write is only printed and
        // does not undo hasFace.
        hasFace = true;
        imageData = data;
        String path = MyEyeApplication.fileDir + "/" + devSn + "_jdoe" + ".jpg";
        File picfile = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(picfile);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The retake button appears after the first capture; skip is visible only while on the
        // first photo.
        if (step == 0) {
            reEntryButton.setVisibility(View.VISIBLE);
            reEntryButton.setText(FunSDK.TS("Retake_photo"));
            skipView.setVisibility(View.VISIBLE);
        } else {
            skipView.setVisibility(View.GONE);
        }
    }

    /**
     * Detection results, detection start and preview bitmaps need no handling here; only
     * onPhotoCaptured and the save reply drive the flow.
     */
    @Override
    public void onFaceResult(int returnCode, FaceFeature[] faceFeatures, String errorMessage) {

    }

    @Override
    public void onDetectStarted() {
    }

    @Override
    public void onBitmapReady(Bitmap faceBitmap) {

    }

    public FaceFeatureExtractView faceExtractView;
    /**
     * True while a captured photo is waiting to be sent or retaken.
     */
    public boolean hasFace = false;

    public XCRoundRectImageView nextButton;
    public XCRoundRectImageView reEntryButton;

    /**
     * detecting starts false, so the call from initLayout always starts detection.
     */
    public void toggleFaceDetect() {
        if (faceExtractView.isDetecting()) {
            faceExtractView.stopFaceDetect();
        } else {
            faceExtractView.startFaceDetect();
        }
    }

    /**
     * Views are looked up before listeners are bound and before detection starts, because both use
     * the fields initViews fills. Intent extras are read last, and a missing devSn or channel
     * closes the screen.
     */
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera);
        LoadingDialog.show(this);

        initViews();
        bindClickListeners();
        toggleFaceDetect();

        readIntentExtras();
    }

    /**
     * channel defaults to -1 when absent, which counts as missing. name and sex may stay null, and
     * birth_year defaults to 1900.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        devSn = intent.getStringExtra("devSn");
        channel = intent.getIntExtra("channel", -1);
        if (devSn == null || channel == -1) {
            finish();
            return;
        }

        personName = intent.getStringExtra("name");
        sex = intent.getStringExtra("sex");
        birthYear = intent.getIntExtra("birth_year", 1900);
    }

    public final void bindClickListeners() {
        // All four views share this activity as click listener, and onViewClick tells them apart
        // by id.
        findViewById(R.id.iv_camera_activity_back).setOnClickListener(this);
        reEntryButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    public final void initViews() {
        hintView = findViewById(R.id.tv_camera_activity_hint);
        skipView = findViewById(R.id.tv_camera_activity_skip);
        nextButton = findViewById(R.id.iv_camera_activity_next);
        reEntryButton = findViewById(R.id.iv_camera_activity_re_entry);
        faceExtractView = findViewById(R.id.face_detect_view_camera_activity);
        nextButton.setText(FunSDK.TS("next"));
        int cameraId = CameraUtils.getCameraId();
        // -1 means no usable camera, so the screen closes; otherwise the view gets this activity
        // as callback and a rotation computed from the current display rotation.
        if (cameraId == -1) {
            // 未获取到摄像头
            Toast.makeText(getApplicationContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
            finish();
        } else {
            int cameraRotation = CameraUtils.getDisplayRotation(this);
            faceExtractView.setFaceDetectCallbackCallback(this);
            faceExtractView.setCameraRotation(cameraRotation);
        }
    }

    /**
     * Packet layout: a 32-byte header holds the JPEG length at bytes 0-3 and the JSON length at
     * bytes 8-11, little-endian, with all other header bytes zero. The JPEG bytes follow, then the
     * JSON bytes in the platform default charset. Example: a 1000-byte JPEG and 200-byte JSON give
     * 1232 bytes, with the JPEG at offsets 32-1031 and the JSON at 1032-1231.
     */
    public final byte[] buildSendPacket(byte[] jpgData, String jsonData) {
        byte[] packetHeader = new byte[32];

        byte[] jpgLenBytes = intToBytes(jpgData.length);
        System.arraycopy(jpgLenBytes, 0, packetHeader, 0, jpgLenBytes.length);

        byte[] jsonLenBytes = intToBytes(jsonData.getBytes().length);
        System.arraycopy(jsonLenBytes, 0, packetHeader, 8, jsonLenBytes.length);

        byte[] finalData = new byte[jpgData.length + packetHeader.length + jsonData.getBytes().length];

        // 拷贝包头
        System.arraycopy(packetHeader, 0, finalData, 0, packetHeader.length);

        // 拷贝图片数据
        System.arraycopy(jpgData, 0, finalData, packetHeader.length, jpgData.length);

        // 拷贝JSON数据
        System.arraycopy(jsonData.getBytes(), 0, finalData, packetHeader.length + jpgData.length, jsonData.getBytes().length);
        return finalData;
    }

    /**
     * Little-endian, lowest byte first. Example: 1000 (0x3E8) gives {0xE8, 0x03, 0x00, 0x00}.
     */
    public final byte[] intToBytes(int res) {
        byte[] targets = new byte[4];
        targets[3] = (byte) (res >> 24 & 0xff);
        targets[2] = (byte) (res >> 16 & 0xff);
        targets[1] = (byte) (res >> 8 & 0xff);
        targets[0] = (byte) ((res) & 0xff);
        return targets;
    }

    /**
     * position selects the view type and is also passed through as the last DevCmdGeneral
     * argument; imageData must already hold a capture. If the JSON cannot be built, nothing is
     * sent and the photo stays held for another try. Otherwise the loading dialog stays up until
     * OnFunSDKResult dismisses it.
     */
    public final void sendFaceImport(int position) {
        FaceImport mFaceImport = new FaceImport();
        mFaceImport.setName(personName);
        mFaceImport.setSex(sex);
        mFaceImport.setAge(birthYear);
        mFaceImport.setPictureType("jpg");
        mFaceImport.setAction("add");
        mFaceImport.setViewType(viewTypes[position]);
        String jsonData = HandleConfigData.getSendData("FaceImport", "0x00000002", mFaceImport);
        if (jsonData == null) {
            Toast.makeText(this, FunSDK.TS("EE_ACCOUNT_PARMA_ABNORMAL"), Toast.LENGTH_SHORT).show();
            hasFace = true;
            finishAfterSave = false;
        } else {

            // 将JPG图片、JSON封装成一个包
            byte[] sendData = buildSendPacket(imageData, jsonData);
            LoadingDialog.show(FunSDK.TS("Waiting2"));
            // 发送数据
            FunSDK.DevCmdGeneral(getUserId(), devSn, 3014, "FaceImport", 4096, 5000, sendData, -1, position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
