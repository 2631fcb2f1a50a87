/*
 * Drives the face-library screens under Robolectric against a simulated device held in World. The
 * settings row opens the face list, which loads faces and cached thumbnails, deletes on long press
 * and reloads after an add. The add screen checks details and asks for the camera, and the capture
 * screen turns synthetic NV21 frames into main, left and right photos and uploads one to a local
 * HTTP server. setUp registers one device, clears its cached files, runs Rx io work in step and
 * points both server settings at that server. HostYuvImage supplies a working JPEG encoder.
 */
package com.mobile.myeye.setting.faceentry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.world.Faces;
import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.DevSettingActivity;
import com.lib.bean.HandleConfigData;
import com.mobile.myeye.setting.faceentry.entity.FaceAIUser;
import com.mobile.myeye.setting.faceentry.entity.FaceImport;
import com.mobile.myeye.setting.faceentry.view.CameraActivity;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.xm.linke.face.FaceFeature;
import com.mobile.optimus.connect.R;

import app.cloud.BucketManager;
import app.face.entry.FaceImageAdapter;
import app.face.entry.detect.FaceDetectPresenter;
import app.player.util.PreferenceUtils;
import app.player.DeviceManager;
import app.status.StatusChecker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceEntryJobsTest.HostYuvImage.class)
public class FaceEntryJobsTest {
    /**
     * Serial of the single device setUp registers; cached thumbnails are named after it.
     */
    static final String SN = "f0e1d2c3b4a59687";

    /** The phone's NV21-to-JPEG encoder, which Robolectric lacks (its YuvImage encodes nothing). */
    @Implements(YuvImage.class)
    public static class HostYuvImage {
        @RealObject
        YuvImage real;

        /**
         * Converts each pixel inside rect from NV21 to ARGB, then lets a real Bitmap encode the
         * JPEG at the given quality, so callers get decodable bytes.
         */
        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            byte[] yuv = real.getYuvData();
            int w = real.getWidth();
            int[] argb = new int[rect.width() * rect.height()];
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    // The chroma plane starts after the w×h luma bytes, and each chroma pair
                    // serves a 2×2 block, so row y/2 and the even column x & ~1 locate it; for
                    // w=4, h=4, x=3, y=3 this gives 16 + 4 + 2 = 22.
                    int uv = w * real.getHeight() + y / 2 * w + (x & ~1);
                    float l = yuv[y * w + x] & 0xff;
                    // NV21 stores V before U, and both are centred on 128.
                    float v = (yuv[uv] & 0xff) - 128;
                    float u = (yuv[uv + 1] & 0xff) - 128;
                    // Full-range BT.601 conversion; pixels are written relative to the rect's
                    // corner, so a cropped rect fills argb from index 0.
                    argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | clamp(l + 1.402f * v) << 16
                            | clamp(l - 0.344f * u - 0.714f * v) << 8 | clamp(l + 1.772f * u);
                }
            }
            // The class runs in native graphics mode, so Bitmap.compress here writes real JPEG
            // bytes to the stream.
            return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        /**
         * Rounds and pins a channel to 0..255: -3.2 gives 0, 260.4 gives 255 and 127.5 gives 128.
         */
        static int clamp(float c) {
            return Math.max(0, Math.min(255, Math.round(c)));
        }
    }

    @Before
    public void setUp() throws IOException {
        // Starts from a reset World, then registers the one local device under SN, which
        // DeviceManager marks as current on channel 0.
        World.reset();
        World.DeviceEntry entry = new World.DeviceEntry();
        entry.sn = SN;
        entry.name = "Front door";
        entry.user = "admin";
        entry.password = "cam123";
        World.localDevices.put(SN, entry);
        StatusChecker.getInstance().setStatus(0);
        DeviceManager.getInstance().currentDevId = SN;
        DeviceManager.getInstance().currentChannel = 0;
        File dir = new File(MyEyeApplication.fileDir);
        dir.mkdirs(); // as the launcher makes it
        // Only files named after this device's serial are removed, which covers the SN_id.jpg
        // thumbnails the list tests check.
        for (File cached : dir.listFiles((d, n) -> n.startsWith(SN))) {
            cached.delete(); // the folder can outlive a test
        }
        // Trampoline runs io-scheduled work at once on the subscribing thread, so a loaded list or
        // a saved face is ready after idle() instead of on a pool thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // background work in step
        // The bucket service and the object storage: one small server on this machine, named by the settings.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            // Only the bucket lookup gets a body, naming the bucket; any other request, such as an
            // upload PUT, gets an empty 200.
            byte[] answer = request.equals("GET /api/getFaceIDBucket")
                    ? "{\"aliyun\": {\"BucketName\": \"faces\"}}".getBytes() : new byte[0];
            // A length of -1 tells HttpServer there is no response body, whereas 0 would mean a
            // chunked reply.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            // Requests are recorded by method and path in arrival order, and a PUT's body is kept
            // under that same key.
            served.add(request);
            if (request.startsWith("PUT")) {
                uploaded.put(request, body);
            }
        });
        server.start();
        // The URL carries the port the system chose. Both settings get the same server, so the
        // bucket lookup and the object upload reach one handler.
        String here = "http://127.0.0.1:" + server.getAddress().getPort();
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putString("bucket_server", here);
        PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).putString("oss_server", here);
        BucketManager.instance = null; // made anew with these settings
    }

    HttpServer server;
    /**
     * The server's own thread writes these and the test thread reads them, hence the concurrent
     * collections.
     */
    final List<String> served = new CopyOnWriteArrayList<>();
    final Map<String, byte[]> uploaded = new ConcurrentHashMap<>();

    @After
    public void tearDown() {
        // Restores the default io scheduler so the trampoline does not carry over into other test
        // classes.
        RxJavaPlugins.reset();
        server.stop(0);
    }

    static void idle() {
        // Runs the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray faces() {
        // The device's stored face list, read so tests check what reached the device rather than
        // what a screen shows.
        return (JSONArray) World.config(SN, Faces.LIST, -1);
    }

    /** The intent the settings menu's face row starts the face list with. */
    static Intent faceRow() {
        // Opening the list through the real settings row checks the row as well as the intent it
        // sends.
        DevSettingActivity settings = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        idle();
        ListView rows = settings.findViewById(R.id.DevSet_List);
        int row = -1;
        // Scans every row for the face entry's MoreId: if several match, the last one wins, and if
        // none matches, row stays -1 and the assertion fails.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("import_Face_Image".equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("MoreId"))) {
                row = i;
            }
        }
        assertTrue("face row shown", row >= 0);
        rows.performItemClick(null, row, row);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FaceEntryListActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    static FaceEntryListActivity openList() {
        // setup takes the list through create, start, postCreate, resume and visible, so it has
        // begun loading before a test acts.
        return Robolectric.buildActivity(FaceEntryListActivity.class, faceRow()).setup().get();
    }

    @Test
    public void listShowsTheDeviceFacesWithThumbnailsFetchedOnceAndCached() throws Exception {
        // Only create runs here, so the counting hook can wrap the adapter's handler before start
        // and resume trigger the loading.
        ActivityController<FaceEntryListActivity> screen = Robolectric.buildActivity(FaceEntryListActivity.class,
                faceRow()).create();
        FaceEntryListActivity list = screen.get();
        Map<Integer, Integer> asked = new HashMap<>(); // image answers by face, counted on their way to the grid
        FaceImageAdapter adapter = list.faceAdapter;
        // The lambda counts each answer by its seq, then passes it to the adapter's own
        // OnFunSDKResult so the grid still fills.
        FunSDK.GetId(adapter.sdkHandle, (msg, content) -> {
            asked.merge(content.seq, 1, Integer::sum);
            return adapter.OnFunSDKResult(msg, content);
        });
        screen.start().postCreate(null).resume().visible();
        idle();
        GridView grid = list.findViewById(R.id.gridView);
        // A GridView makes no child views until it is measured and laid out; the 480×800 box gives
        // its cells room so getChildAt works.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Alice", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bob", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Face IDs 1 and 2 are the first and second entries. Each thumbnail must be cached as
        // SN_id.jpg with exactly the bytes of the device's Base64 picture and asked for once, so a
        // second fetch fails the count.
        for (int id = 1; id <= 2; id++) {
            File cached = new File(MyEyeApplication.fileDir + "/" + SN + "_" + id + ".jpg");
            assertArrayEquals(Base64.getDecoder().decode(faces().getJSONObject(id - 1).getString("Picture")),
                    Files.readAllBytes(cached.toPath()));
            assertEquals(Integer.valueOf(1), asked.get(id));
        }
    }

    /** Waits until Picasso, on threads of its own, shows the picture of the file in the face's cell. */
    static void showsPicture(FaceEntryListActivity list, String name, File file) throws Exception {
        // The expected colour is the centre pixel of the file's own decoded JPEG, so the check
        // holds for whatever picture the file contains.
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int expected = source.getPixel(source.getWidth() / 2, source.getHeight() / 2);
        int cell = 0;
        // Finds the cell by name in the list's model; a name that is absent runs past the end and
        // throws.
        while (!name.equals(list.faceUsers.get(cell).getName())) {
            cell++;
        }
        ImageView face = ((GridView) list.findViewById(R.id.gridView)).getChildAt(cell).findViewById(R.id.iv_face);
        int shown = 0;
        // Polls at most 60 times, each 50 ms of looper time plus 50 ms of wall time, about three
        // seconds in all: the looper step delivers Picasso's posted results, and the sleep gives
        // its threads time.
        for (int wait = 0; wait < 60 && distance(shown, expected) > 30; wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // Other drawables are skipped, and only a decoded bitmap's centre pixel is compared.
            if (face.getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) face.getDrawable()).getBitmap();
                shown = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            }
        }
        // A tolerance of 30 absorbs JPEG and scaling error; on failure the message gives both
        // colours in hex.
        assertTrue(Integer.toHexString(shown) + " shown for " + Integer.toHexString(expected),
                distance(shown, expected) <= 30);
    }

    /**
     * Sum of the absolute red, green and blue differences, alpha ignored: 0xFFFF0000 against
     * 0xFFF00A00 gives 15 + 10 + 0 = 25, within the 30 allowed.
     */
    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void longPressAndConfirmDeletesTheFaceFromDeviceAndList() throws Exception {
        FaceEntryListActivity list = openList();
        GridView grid = list.findViewById(R.id.gridView);
        File cached = new File(MyEyeApplication.fileDir + "/" + SN + "_1.jpg");
        // The thumbnail is cached once the list has loaded, before any deletion.
        assertTrue(cached.exists());
        showsPicture(list, "Alice", cached);
        grid.getChildAt(0).findViewById(R.id.iv_face).performLongClick();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("are_you_sure_to_delete_face_information", ask.titleView.getText().toString());
        ask.cancelButton.performClick(); // changed mind: nothing is sent
        idle();
        assertEquals(2, faces().size());
        grid.getChildAt(0).findViewById(R.id.iv_face).performLongClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // Confirming sends the delete: the device keeps only the second face, the grid drops to
        // one cell and the cached thumbnail file goes.
        idle();
        assertEquals("Delete_Success", ShadowToast.getTextOfLatestToast());
        assertEquals(1, faces().size());
        assertEquals("Bob", faces().getJSONObject(0).getString("Name"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bob", ((FaceAIUser) grid.getAdapter().getItem(0)).getName());
        assertFalse(cached.exists());

        // a new person entered on the device gets the deleted face's ID: the list shows the new picture
        list.findViewById(R.id.iv_add_face).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        // A plain red 16×16 JPEG makes the new picture easy to tell from the deleted one by its
        // centre colour.
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The new face goes straight into the device's list with the freed FaceID 1, as if it had
        // been entered on the device.
        faces().add(new JSONObject().fluentPut("FaceID", 1).fluentPut("Name", "Dan")
                .fluentPut("Picture", Base64.getEncoder().encodeToString(jpeg.toByteArray())));
        // Result code 200 is also what the capture screen returns on success; receiving it makes
        // the list reload.
        shadowOf(list).receiveResult(toAdd.intent, 200, null);
        idle();
        assertEquals("Dan", list.faceUsers.get(1).getName());
        // The same cache path is checked, so this passes only once the reused ID's thumbnail has
        // been fetched again and shown.
        showsPicture(list, "Dan", cached);
    }

    @Test
    public void addScreenChecksTheNameAsksForTheCameraThenOpensTheCaptureScreen() {
        FaceEntryListActivity list = openList();
        list.findViewById(R.id.iv_add_face).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        // Request code 100 is the code the list uses to start the add screen.
        assertEquals(100, toAdd.requestCode);
        FaceAddActivity add = Robolectric.buildActivity(FaceAddActivity.class, toAdd.intent).setup().get();
        EditText name = add.findViewById(R.id.et_add_face_name);
        // A name made only of spaces counts as empty: it brings a toast, and no camera permission
        // is asked for.
        name.setText("   ");
        add.findViewById(R.id.iv_add_face_next).performClick();
        assertEquals("pls_enter_name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getLastRequestedPermission());
        // This name has 36 characters; the field keeps 32, and those same 32 reach the capture
        // screen.
        name.setText("Carol Anne Montgomery-Fitzwilliam Jr");
        assertEquals(32, name.getText().length());
        add.findViewById(R.id.rb_add_face_female).performClick();
        ((Spinner) add.findViewById(R.id.sp_add_face_birth_year)).setSelection(85);
        add.findViewById(R.id.iv_add_face_next).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Robolectric also records the permission request as a started activity; taking it off the
        // queue leaves the camera intent next.
        shadowOf(add).getNextStartedActivity(); // the system's permission dialog
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allows it
        // Passing the grant to the screen's own callback makes it start the capture screen for a
        // result, with the details as extras.
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult toCamera = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        assertEquals(SN, toCamera.intent.getStringExtra("devSn"));
        assertEquals(0, toCamera.intent.getIntExtra("channel", -1));
        assertEquals("Carol Anne Montgomery-Fitzwilliam Jr".substring(0, 32), toCamera.intent.getStringExtra("name"));
        assertEquals("woman", toCamera.intent.getStringExtra("sex"));
        assertEquals(1985, toCamera.intent.getIntExtra("birth_year", 0));
        // back from the capture screen without a saved face: the details stay for another try
        shadowOf(add).receiveResult(toCamera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(add.isFinishing());
    }

    // A front camera facing a face: a bright disc on a dark ground, as NV21 frames of the preview's size.
    static CameraActivity openCamera(Intent intent) {
        // Registers a front camera at index 0, mounted at 270 degrees, before the screen opens it.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Granting the permission first lets the screen open the camera without a permission round
        // trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView surface = camera.faceExtractView.surfaceView;
        // Robolectric creates no real surface, so each callback the screen registered on the fake
        // holder is told the surface exists, which lets the preview start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera;
    }

    static Intent captureIntent() {
        // The same extras the add screen sends, so tests can open the capture screen directly.
        return new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("devSn", SN)
                .putExtra("channel", 0).putExtra("name", "Carol").putExtra("sex", "woman").putExtra("birth_year", 1985);
    }

    /** Holds a face before the camera until the screen has taken its photo. */
    static void showFace(CameraActivity camera) throws InterruptedException {
        Thread.sleep(550); // the preview's warm-up, timed by the wall clock
        int w = camera.faceExtractView.mPreviewSize.width;
        int h = camera.faceExtractView.mPreviewSize.height;
        // NV21 needs w×h luma bytes plus half as many chroma bytes; for 640×480 that is 307200 +
        // 153600 = 460800.
        byte[] frame = new byte[w * h * 3 / 2];
        // A value of 128 in the chroma half means no colour, so the frame is grey; the luma half
        // is overwritten next.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx = x - w / 2;
                int dy = y - h / 2;
                // Luma is 200 inside a disc of radius h/4 at the centre, where dx² + dy² < h²/16,
                // and 30 elsewhere; at h = 480 the radius is 120 pixels.
                frame[y * w + x] = (byte) (dx * dx + dy * dy < h * h / 16 ? 200 : 30);
            }
        }
        // Delivers one frame through the shadow camera's preview callback, then drains the
        // screen's work on it from the main looper.
        shadowOf(camera.faceExtractView.camera).invokePreviewCallback(frame);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the progress ring fills
    }

    @Test
    public void captureTakesMainLeftAndRightPhotosAndUploadsThemRetakingAfterAFailedUpload() throws Exception {
        FaceEntryListActivity list = openList();
        list.findViewById(R.id.iv_add_face).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        CameraActivity camera = openCamera(captureIntent());
        View next = camera.findViewById(R.id.iv_camera_activity_next);
        // Before any face has been seen, pressing next only shows a toast.
        next.performClick();
        assertEquals("enter_face_first", ShadowToast.getTextOfLatestToast());
        showFace(camera);
        // While the device is offline the save fails with an error toast, and the device still
        // holds its two faces.
        World.device(SN).online = false; // the door camera drops off the network
        next.performClick();
        idle();
        assertEquals("Error(-10005)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, faces().size());
        World.device(SN).online = true;
        // After reconnecting, re-entry starts the capture over for the main photo.
        camera.findViewById(R.id.iv_camera_activity_re_entry).performClick();
        showFace(camera);
        next.performClick();
        idle();
        // Once the main photo is saved, the hint moves to the left side, then to the right.
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Please_enter_the_left_side_face", camera.hintView.getText().toString());
        showFace(camera);
        next.performClick();
        idle();
        assertEquals("Please_enter_the_right_side_face", camera.hintView.getText().toString());
        showFace(camera);
        next.performClick();
        idle();
        // After the right photo the screen finishes with 200, and the device holds three new
        // entries after the original two.
        assertTrue(camera.isFinishing());
        assertEquals(200, shadowOf(camera).getResultCode());
        assertEquals(5, faces().size());
        // Entries 2 to 4 are this person's main, left and right views, each a JPEG beginning with
        // the FF D8 start-of-image marker.
        for (int i = 2; i < 5; i++) {
            JSONObject face = faces().getJSONObject(i);
            assertEquals("Carol", face.getString("Name"));
            assertEquals("woman", face.getString("Sex"));
            assertEquals(new String[]{"main", "left", "right"}[i - 2], face.getString("ViewType"));
            byte[] jpeg = Base64.getDecoder().decode(face.getString("Picture"));
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
        shadowOf(list).receiveResult(toAdd.intent, 200, null); // passed on by the add screen
        idle();
        // The list reloads to five users, with the new one last.
        assertEquals(5, list.faceUsers.size());
        assertEquals("Carol", list.faceUsers.get(4).getName());
    }

    @Test
    public void aCapturedFaceGoesToTheBucketServerNamedBySettings() throws Exception {
        CameraActivity camera = openCamera(captureIntent());
        // showFace alone must trigger the upload; no click on next is needed.
        showFace(camera);
        // The upload runs away from the main looper, so the test waits on the wall clock, up to
        // 100 × 100 ms, for the server to record a PUT.
        for (int wait = 0; wait < 100 && uploaded.isEmpty(); wait++) {
            Thread.sleep(100);
        }
        // Exactly two requests arrive, in order: the bucket lookup, then a PUT whose path begins
        // with the bucket name the server returned.
        assertEquals(Arrays.asList("GET /api/getFaceIDBucket", "PUT /faces/tempFaceImage.jpg"), served);
        byte[] jpeg = uploaded.get("PUT /faces/tempFaceImage.jpg");
        assertTrue(jpeg.length > 100);
        // The body must decode as an image, so the frame was encoded to a real JPEG.
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        assertTrue(camera.hasFace);
    }

    @Test
    public void aFaceInTheFramesCornerIsMappedIntoTheCornerOfTheDetectBound() {
        CameraActivity camera = openCamera(captureIntent());
        // The detect bound is 200 wide and 200 tall, with its top left at (50, 100).
        camera.faceExtractView.drawView.setFaceBoundRect(new RectF(50, 100, 250, 300));
        FaceFeature face = new FaceFeature();
        face.i = new RectF(300, 300, 400, 400); // bottom right of a 400x400 frame
        ((FaceDetectPresenter) camera.faceExtractView.detector).reviseFeatureRects(new FaceFeature[]{face}, 400, 400);
        assertEquals(new RectF(200, 250, 250, 300), face.i);
    }

    @Test
    public void faceImportPacketIsAHeaderWithBothLengthsThenThePictureThenTheJson() {
        // Built with create only and no intent; the screen is used just for its buildPacket and
        // intToBytes helpers.
        FaceEntryListActivity screen = Robolectric.buildActivity(FaceEntryListActivity.class).create().get();
        FaceImport add = new FaceImport();
        add.setName("Zoë");
        add.setSex("woman");
        add.setAge(1990);
        add.setAction("add");
        add.setViewType("left");
        // The expected JSON has the inner keys in alphabetical order and includes FaceID 0, which
        // is never set here.
        String json = HandleConfigData.getSendData("FaceImport", "0x00000002", add);
        assertEquals("{\"Name\":\"FaceImport\",\"SessionID\":\"0x00000002\",\"FaceImport\":{\"Action\":\"add\","
                + "\"Age\":1990,\"FaceID\":0,\"Name\":\"Zoë\",\"Sex\":\"woman\",\"ViewType\":\"left\"}}", json);
        byte[] picture = new byte[300];
        Arrays.fill(picture, (byte) 7);
        byte[] packet = screen.buildPacket(picture, json);
        byte[] jsonBytes = json.getBytes(StandardCharsets.UTF_8); // the ë counts two bytes
        // The header holds the picture length at byte 0, zero at byte 4 and the JSON byte length
        // at byte 8, all little-endian, then zeros up to byte 32; the picture follows at 32 and
        // the JSON at 32 + 300 = 332.
        ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(300, header.getInt(0));
        assertEquals(0, header.getInt(4));
        // The header counts UTF-8 bytes, one more than the string's length here.
        assertEquals(jsonBytes.length, header.getInt(8));
        assertArrayEquals(new byte[20], Arrays.copyOfRange(packet, 12, 32));
        assertArrayEquals(picture, Arrays.copyOfRange(packet, 32, 332));
        assertArrayEquals(jsonBytes, Arrays.copyOfRange(packet, 332, packet.length));
        // Reading intToBytes' output little-endian must give back 0x01020304, so the bytes run 04
        // 03 02 01.
        assertEquals(0x01020304, ByteBuffer.wrap(screen.intToBytes(0x01020304)).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    @Test
    public void faceListReplyParsesIntoFaceUsersByTheirCapitalisedKeys() {
        HandleConfigData<List<FaceAIUser>> reply = new HandleConfigData<>();
        // Keys are matched in their capitalised form, and the unknown Extra key does not stop the
        // parse.
        assertTrue(reply.getDataObj("{\"Name\":\"FaceAIUserList\",\"FaceAIUserList\":[{\"FaceID\":7,\"Name\":\"Dan\","
                + "\"Sex\":\"man\",\"Age\":1970,\"PictureType\":\"jpg\",\"ViewType\":\"right\",\"Extra\":1},"
                + "{\"FaceID\":9,\"Name\":\"Eve\"}],\"Ret\":100}", FaceAIUser.class));
        List<FaceAIUser> users = reply.getObj();
        assertEquals(2, users.size());
        FaceAIUser dan = users.get(0);
        assertEquals(7, dan.getFaceID());
        assertEquals("Dan", dan.getName());
        assertEquals("man", dan.getSex());
        assertEquals(1970, dan.getAge());
        assertEquals("jpg", dan.getPictureType());
        assertEquals("right", dan.getViewType());
        assertEquals(9, users.get(1).getFaceID());
        // A field missing from the reply stays null.
        assertNull(users.get(1).getSex());
        // An empty list still parses successfully and replaces the two users parsed before.
        assertTrue(reply.getDataObj("{\"Name\":\"FaceAIUserList\",\"FaceAIUserList\":[],\"Ret\":100}", FaceAIUser.class));
        assertTrue(reply.getObj().isEmpty());
    }

    @Test
    public void listOfADeviceWithoutFacesIsQuietAndAnUnreachableDeviceIsReported() {
        World.device(SN).configs.remove(Faces.LIST); // a camera without a face library
        FaceEntryListActivity list = openList();
        // Without a face list the screen shows no faces and no toast at all.
        assertEquals(0, list.faceUsers.size());
        assertNull(ShadowToast.getLatestToast());
        World.device(SN).online = false; // the door camera drops off the network
        // A second list opened from the same intent while the device is offline reports the
        // failure as a toast.
        Robolectric.buildActivity(FaceEntryListActivity.class, list.getIntent()).setup();
        idle();
        assertEquals("Error(-10005)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceRowOnlyForAChannelThatReportsFaceRecognition() {
        // A second device with an empty password, made current on channel 2.
        World.DeviceEntry dvr = new World.DeviceEntry();
        dvr.sn = "a1b2c3d4e5f60718";
        dvr.password = "";
        World.localDevices.put(dvr.sn, dvr);
        DeviceManager.getInstance().currentDevId = dvr.sn; // the recorder's channels report no face recognition
        DeviceManager.getInstance().currentChannel = 2;
        DevSettingActivity settings = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        idle();
        ListView rows = settings.findViewById(R.id.DevSet_List);
        // At least one row must exist, so the loop below cannot pass on an empty menu.
        assertTrue(rows.getAdapter().getCount() > 0);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertFalse("import_Face_Image".equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("MoreId")));
        }
    }
}
