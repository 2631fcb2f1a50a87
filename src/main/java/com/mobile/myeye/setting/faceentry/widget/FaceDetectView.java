/*
 * Shows a camera preview, for the camera chosen by CameraUtils, with an overlay view, and samples
 * preview frames for face detection. While detecting is true, onPreviewFrame crops a sampled frame
 * to a square and turns it into a rotated, mirrored, half-size Bitmap. That Bitmap goes to the
 * FaceDetectPresenter, and its JPEG is kept in mData. The presenter answers through onFeatures,
 * which reports to the FaceDetectCallback and saves a copy of an accepted face in the background.
 * The processing flag keeps one frame in flight at a time; stopFaceDetect hands mData to the
 * callback as the captured photo and releases the camera, so a new capture needs
 * startPreviewCamera again.
 */
package com.mobile.myeye.setting.faceentry.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.xm.linke.face.FaceFeature;

import app.cloud.BucketManager;
import app.face.entry.detect.DetectView;
import app.face.entry.detect.FaceDetectPresenter;
import app.face.entry.detect.FrameSink;
import app.client.core.face.entry.util.CameraUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FaceDetectView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback, DetectView {

    public WindowManager mWindowManager;
    //屏幕宽度（像素）
    public int screenWidth;
    /**
     * Replaced in init by the id CameraUtils reports.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public int cameraRotation;
    public Camera camera;
    public SurfaceDrawView drawView;
    public SurfaceView surfaceView;
    /**
     * Preview size in sensor orientation; getPreviewWidth and getPreviewHeight report it swapped
     * because each frame is turned a quarter turn.
     */
    public Camera.Size mPreviewSize;
    public FrameLayout.LayoutParams layoutParams;
    public Context context;
    public FaceDetectCallback callback;
    public FrameSink detector;
    /**
     * Square crop region in preview pixels, computed on the first sampled frame and reused
     * afterwards.
     */
    public Rect cropRect;

    /**
     * Set by startFaceDetect and cleared by stopFaceDetect; preview frames are ignored while
     * false.
     */
    public boolean detecting = false;
    /**
     * True while a sampled frame is with the detector; further frames are skipped until it is
     * cleared.
     */
    public boolean processing = false;
    public long detectStartTime;

    public FaceDetectView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FaceDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void onFeatures(int tag, FaceFeature[] result) {
        Log.e("jdoe", "onDetectComplete consume " + (System.currentTimeMillis() - detectStartTime)
                + "ms and result is " + Arrays.toString(result));
        // With detection enabled, as in this class, processing is cleared so the next frame can be
        // sampled. A subclass returning false keeps it set until it calls resetProcessing.
        processing = !isFaceDetectEnabled();
        String errorMessage = "";
        int returnCode = 0;
        // An empty result, or a first result whose a field is -2 or anything other than 0, gives
        // -4. Only a equal to 0 gives 0 and saves the image. A message is set for the empty and -2
        // cases only.
        if (result.length == 0) {
            returnCode = -4;
            errorMessage = FunSDK.TS("not_a_face");
        } else {
            if (result[0].a == -2) {
                returnCode = -4;
                errorMessage = FunSDK.TS("wrong_coner");
            } else if (result[0].a == 0) {
                // A copy is taken on this thread because faceBitmap is replaced by later frames
                // and recycled on detach; the background task recycles the copy after writing it.
                final Bitmap saveBitmap = faceBitmap != null && !faceBitmap.isRecycled()
                        ? faceBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                // Writes to faceImage/tempFaceImage.jpg under the app files directory on an io
                // thread, overwriting the previous image, then registers the path with
                // BucketManager on the main thread. If the bitmap was already gone, an empty file
                // is written.
                disposable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        String filesDirectory = getContext().getFilesDir().getAbsolutePath();
                        String folderName = "faceImage";
                        File mFolder = new File(filesDirectory + File.separator + folderName);
                        if (!mFolder.exists()) {
                            mFolder.mkdir();
                        }
                        String imageName = "tempFaceImage.jpg";
                        String imagePath = mFolder + File.separator + imageName;
                        FileOutputStream bos = new FileOutputStream(imagePath);
                        try {
                            if (saveBitmap != null) {
                                saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            }
                        } finally {
                            bos.close();
                            if (saveBitmap != null) {
                                saveBitmap.recycle();
                            }
                        }
                        e.onNext(imagePath);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String imagePath) throws Exception {
                        // Releases the subscription once the path has been delivered.
                        if (disposable != null) {
                            if (!disposable.isDisposed()) {
                                disposable.dispose();
                                disposable = null;
                            }
                        }
                        BucketManager.getInstance(getContext()).addImage(imagePath);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("jdoe", "save face image failed: " + throwable.getMessage());
                    }
                });
            } else {
                returnCode = -4;
            }
        }
        // Reported for every result, accepted or not, after processing has been updated.
        callback.onFaceResult(returnCode, result, errorMessage);
    }

    public Disposable disposable;

    @Override
    public void onMessage(int i, CharSequence charSequence) {
        Log.e("jdoe", "onDetectProcessing:" + charSequence.toString());
    }

    @Override
    public RectF getFaceDetectBoundRectF() {
        return drawView.getFaceBoundRect();
    }

    @Override
    public int getPreviewHeight() {
        // Sensor width reported as height, since decodeAndRotate turns each frame a quarter turn.
        return mPreviewSize.width;
    }

    @Override
    public int getPreviewWidth() {
        return mPreviewSize.height;
    }

    /**
     * 获取屏幕信息
     */
    public void getWindowsInformation() {

        // screenWidth stays 0 if no window manager is returned.
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getSize(point);

            //获取屏幕的宽（像素）
            screenWidth = point.x;
        }
    }

    public final Bitmap decodeBitmap(byte[] jpgData, int width, int height) {
        // width and height are not used; the JPEG is decoded at full size with default options.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        return BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, opts);
    }

    // 计算以预览高度为边长、水平居中的正方形裁剪区域
    public final void computeCropRect() {
        // top is always 0 and the square side equals the preview height. Example: a 640x480
        // preview gives halfSize 240 and left 320-240=80, so the rect is (80, 0, 560, 480).
        if (cropRect != null) {
            return;
        }

        int height = mPreviewSize.height;
        int width = mPreviewSize.width;
        int halfSize = height / 2;
        int top = height / 2 - halfSize;
        int left = width / 2 - halfSize;
        cropRect = new Rect(left, top, left + height, top + height);
        Log.e("cacheYuvCropRect", cropRect.toString());
    }

    public Bitmap faceBitmap;

    /**
     * 将yuv数据转成jpeg.
     *
     * @param yuv    YUV封装字节数组
     * @param format 数据格式
     * @param width  数据宽
     * @param height 数据高
     * @param rect   裁剪的区域
     * @return byte[] Buffer
     */
    public final byte[] yuvToJpeg(byte[] yuv, int format, int width, int height, Rect rect) {
        // Only pixels inside rect are encoded, at JPEG quality 80.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        YuvImage yuvImage = new YuvImage(yuv, format, width, height, null);
        yuvImage.compressToJpeg(rect, 80, baos);
        return baos.toByteArray();
    }

    public void init() {
        // Runs from every constructor. Without camera access only the white background remains: no
        // surface, no overlay and so no preview callbacks.
        setBackgroundColor(Color.WHITE);
        getWindowsInformation();
        detector = new FaceDetectPresenter(getContext(), this);
        cameraId = CameraUtils.getCameraId();
        if (!CameraUtils.isCameraAvailable(getContext(), cameraId)) {
            // 未开启摄像头权限
            Toast.makeText(getContext(), FunSDK.TS("can_not_get_camera"), Toast.LENGTH_LONG).show();
        } else {
            initCameraSurface();
            addDrawView();
        }
    }

    // 初始化播放界面
    public final void initCameraSurface() {
        surfaceView = new SurfaceView(getContext());
        // The camera is opened here only to read its preview size and is released again; the
        // preview camera is reopened in surfaceCreated.
        camera = Camera.open(cameraId);
        mPreviewSize = CameraUtils.getBestPreviewSize(camera);
        // 不使用计算出的预览尺寸，改用相机当前的预览尺寸
        mPreviewSize = null;
        if (null == mPreviewSize) {
            mPreviewSize = camera.getParameters().getPreviewSize();
        } else {
            Camera.Parameters mPreParams = camera.getParameters();
            mPreParams.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }
        int height = mPreviewSize.height;
        int weight = mPreviewSize.width;
        // The surface is half the screen wide and keeps the turned preview aspect. Example: screen
        // width 1080 and preview 640x480 give 540 wide and 540*640/480 = 720 tall.
        weight = screenWidth / 2;
        height = weight * mPreviewSize.width / mPreviewSize.height;
        layoutParams = new FrameLayout.LayoutParams(weight, height);
        Log.e("initCameraSurface", mPreviewSize.height + " * " + mPreviewSize.width);
        layoutParams.gravity = Gravity.CENTER;
        // addDrawView reuses the same layoutParams, so the overlay covers exactly the preview
        // area.
        addView(surfaceView, layoutParams);
        camera.release();
        // The preview starts only once the surface exists, through surfaceCreated.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops a pending image save, frees the last frame bitmap and releases the
        // camera.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            faceBitmap.recycle();
            faceBitmap = null;
        }
        stopPreviewCamera();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public byte[] mData;
    public long lastStartTime;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // lastStartTime is set only when a preview starts, so the 500 ms test delays sampling
        // after each preview start. After that, the processing flag, not time, limits frames to
        // one at a time.
        long fps = System.currentTimeMillis() - lastStartTime;
        if (!detecting) return;
        if (fps > 500) {
            if (processing) {
                return;
            }
            // Set before the slow work so frames arriving meanwhile are dropped.
            processing = true;
            detectStartTime = System.currentTimeMillis();
            computeCropRect();
            long startTime = System.currentTimeMillis();
            byte[] jpegYuvBytes = yuvToJpeg(data, ImageFormat.NV21,
                    mPreviewSize.width, mPreviewSize.height, cropRect);
            Log.e("decodeYuv2ByteArray", "consume " + (System.currentTimeMillis() - startTime) + "ms");

            startTime = System.currentTimeMillis();
            // 创建头像图片
            faceBitmap = decodeAndRotate(jpegYuvBytes);
            Log.e("decodeBitmap", "consume " + (System.currentTimeMillis() - startTime) + "ms and final size is " + faceBitmap.getWidth() + " * " + faceBitmap.getHeight());
            // The callback sees the bitmap before it is handed to the detector.
            callback.onBitmapReady(faceBitmap);
            detector.onFrame(0, faceBitmap);

            Log.e("jdoe", "onPreviewFrame " + (System.currentTimeMillis() - startTime) + "ms");

            // The same bitmap is compressed again at quality 50 into mData, so mData holds the
            // latest sampled frame when stopFaceDetect hands it over as the photo.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            faceBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            mData = baos.toByteArray();
            Log.e("jdoe", "onPreviewFrame  mData.length:" + mData.length);

        }
    }

    // 将裁剪后的YUV格式数据解码并将其旋转
    public final Bitmap decodeAndRotate(byte[] jpegYuvBytes) {
        // The transforms apply in order: rotate by -90 degrees, mirror horizontally, then halve
        // both sides. The decoded bitmap is recycled once the transformed copy exists, and a
        // failed decode returns null.
        Bitmap bitmap = decodeBitmap(jpegYuvBytes, cropRect.width(), cropRect.height());
        if (null == bitmap) return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        matrix.postScale(-1, 1); // 镜像水平翻转

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        matrix.postScale(0.5f, 0.5f);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (null != newBitmap) {
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }

    /**
     * 添加绘制层
     */
    public final void addDrawView() {
        // Shares layoutParams with the preview surface so both line up.
        drawView = new SurfaceDrawView(getContext());
        addView(drawView, layoutParams);
    }

    public boolean isDetecting() {
        return detecting;
    }

    /**
     * Lets the next preview frame be sampled; used by subclasses that keep processing set after
     * onFeatures.
     */
    public void resetProcessing() {
        processing = false;
    }

    /**
     * Does not open the camera; after stopFaceDetect a preview must also be restarted.
     */
    public void startFaceDetect() {
        detecting = true;
        if (callback != null) {
            callback.onDetectStarted();
        }
        Log.e("jdoe", "startFaceDetect");
    }

    public void setCameraRotation(int degrees) {
        // Must run before surfaceCreated, which passes cameraRotation to setDisplayOrientation.
        // Front camera: sensor orientation plus display rotation, then inverted for the mirrored
        // image; for example 270 and 0 give 270, then 90. Back camera: orientation minus rotation,
        // for example 90 and 0 give 90.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // 获取当前选择的是前置还是后置摄像头
        Camera.getCameraInfo(cameraId, cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (cameraInfo.orientation + degrees) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            degrees = (cameraInfo.orientation - degrees + 360) % 360;
        }
        cameraRotation = degrees;
    }

    public void setFaceDetectCallbackCallback(FaceDetectCallback callback) {
        this.callback = callback;
    }

    public void setFaceFeatureCompareCallback(FaceFeatureCompareCallback callback) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("camera", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreviewCamera(cameraId, cameraRotation, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nothing to stop when there is no surface.
        if (holder.getSurface() == null) {
            return;
        }
        stopPreviewCamera();
    }

    public void startPreviewCamera(int cameraId, int degrees, SurfaceHolder surfaceHolder) {
        Log.e("jdoe", "startPreviewCamera  cameraId:" + cameraId);
        try {
            // Resetting lastStartTime restarts the 500 ms wait in onPreviewFrame. The first
            // supported focus mode and 15 fps are used. Only IOException is caught, so a failure
            // to open or configure the camera propagates.
            lastStartTime = System.currentTimeMillis();
            this.cameraId = cameraId;
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();

            List<String> focusModes = parameters.getSupportedFocusModes();
            parameters.setFocusMode(focusModes.get(0));

            parameters.setPreviewFrameRate(15);
            camera.setParameters(parameters);
            // 设置预览旋转角度
            camera.setDisplayOrientation(degrees);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            // 显示camera预览
            camera.startPreview();
        } catch (IOException e) {
            Log.e("camera", "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void onError(String message) {
    }

    /**
     * Read in onFeatures to decide whether processing is cleared after each result.
     */
    public boolean isFaceDetectEnabled() {
        return true;
    }

    public void stopFaceDetect() {
        // Order matters: the callback receives mData before the camera is released.
        Log.e("jdoe", "stopFaceDetect");
        detecting = false;
        processing = false;
        if (drawView != null) {
            drawView.setFaceBoundRect(null);
        }
        if (callback != null) {
            callback.onPhotoCaptured(mData);
        }
        stopPreviewCamera();
    }

    /**
     * 停止相机预览
     */
    public final void stopPreviewCamera() {
        Log.e("jdoe", "stopPreviewCamera");
        // Exceptions are ignored, so a second call on an already released camera, such as
        // stopFaceDetect followed by surfaceDestroyed or detach, has no further effect.
        try {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
        }
    }

    public interface FaceFeatureCompareCallback {
    }

    // 人脸检测回调
    public interface FaceDetectCallback {
        /**
         * onPhotoCaptured receives mData from stopFaceDetect; onFaceResult receives 0 or -4 from
         * onFeatures.
         */
        void onDetectStarted();

        void onFaceResult(int returnCode, FaceFeature[] faceFeatures, String errorMessage);

        void onPhotoCaptured(byte[] data);

        void onBitmapReady(Bitmap faceBitmap);
    }

}
