/*
 * Tests the main screen after a cloud login under Robolectric, reusing LoginJobsTest.fresh() for
 * set-up. login() registers the account "ann" with the given serials, goes from the welcome screen
 * through the login page into the main screen, and starts any PushService it asked for. It keeps
 * the main screen's controller in a static field, so a later test can hand the main screen a new
 * intent. Helpers open the add-device page, fill and submit it, build QR preview frames and look
 * for update broadcasts. The tests cover the menu pages, logout, adding by serial and by address,
 * refused input, the QR scanner, the LAN search and the media-restore tip.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.world.World;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.fragment.AddDeviceFragment;
import app.player.DeviceManager;
import app.player.settings.DeviceSettings;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Set by each call to login(); the LAN search test uses it to deliver the add screen's intent
     * back to the same main screen.
     */
    static org.robolectric.android.controller.ActivityController<MyEyeMainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null);
    }

    /** From the launcher: the welcome screen, then the login screen with a registered account. */
    static MyEyeMainActivity login(String... sns) {
        // Built like LoginJobsTest.account(), but with World.device() for the lookups. Entries
        // here get no port.
        World.Account a = new World.Account();
        a.name = "ann";
        a.password = "secret1";
        for (String sn : sns) {
            World.DeviceEntry e = new World.DeviceEntry();
            e.sn = sn;
            e.name = World.device(sn).name;
            e.user = "admin";
            e.password = World.device(sn).password;
            a.devices.put(sn, e);
        }
        World.accounts.put(a.name, a);
        // Dropped again right before the welcome screen, so the login fills a new DeviceManager.
        DeviceManager.instance = null;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.login_username)).setText("ann");
        ((EditText) page.findViewById(R.id.login_password)).setText("secret1");
        page.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MyEyeMainActivity.class, next).setup();
        MyEyeMainActivity main = mainController.get();
        // the push page starts the push service, as the host would
        for (Intent svc; (svc = shadowOf(main).getNextStartedService()) != null; ) {
            if (PushService.class.getName().equals(svc.getComponent().getClassName())) {
                Robolectric.buildService(PushService.class, svc).create().startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Each row is the item's String.valueOf, so the labels come from the items' toString, and a
     * null item gives "null".
     */
    static String[] rows(android.widget.ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(list.getAdapter().getItem(i));
        }
        return rows;
    }

    @Test
    public void mainScreenListsTheAccountsDevicesOpensEachMenuPageLogsOutAndLeavesOnTwoBacks() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718", "0a556373e4333dd4");
        // The offline device's label carries the "(Device_not_online)" suffix, while the online
        // one shows its name only.
        assertArrayEquals(new String[]{"Garden DVR", "Shed (Device_not_online)"}, rows(main.devicePage.listView));
        main.findViewById(R.id.btn_showmenu).performClick();
        assertTrue(main.slidingMenu.isMenuShowing());
        shadowOf(main.listView).populateItems();
        String[] titles = {"DeviceList", "Local_Records", "LocalAlbum", "Push", "reset_Dev_Pwd", "Settings"};
        assertEquals(titles.length, main.listView.getCount());
        // Going backwards from Settings to DeviceList makes every click change the visible page.
        // The inner loop checks that exactly page i is visible after each one.
        for (int i = titles.length - 1; i >= 0; i--) {
            shadowOf(main.listView).performItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], main.chooseText.getText().toString());
            for (int j = 0; j < titles.length; j++) {
                assertEquals(i == j, main.pageLayouts.get(j).getVisibility() == android.view.View.VISIBLE);
            }
        }
        // Picking an item closes the sliding menu.
        assertFalse(main.slidingMenu.isMenuShowing());
        // Back: a toast, then leaving
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("Press_again_exit", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutOpensLoginWithTheRememberedPasswordCleared() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        // The password is stored first, so the empty value after logout proves the logout cleared
        // it.
        app.core.PasswordManager.getInstance(main).saveAccountPassword(main, "secret1");
        main.findViewById(R.id.btn_showmenu).performClick();
        main.findViewById(R.id.cancellationimage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout leaves the settings in mode 0.
        assertEquals(0, DeviceManager.getInstance().getSettings().getMode());
        assertEquals("", app.core.PasswordManager.getInstance(main).getUserPassword(main));
    }

    static AddDeviceFragment openAddPage(MyEyeMainActivity main) {
        main.devicePage.addButton.performClick();
        // The add page opens as a dialog only after the posted work runs, so the looper is idled
        // before checking it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.devicePage.isAddDialogShowing());
        return main.devicePage.addFragment;
    }

    static void type(android.view.View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Fills name, address, port and password in that order, submits, and idles so the add
     * request's answer is handled. Empty strings leave a field blank.
     */
    static void submit(AddDeviceFragment add, String name, String address, String port, String pwd) {
        android.view.View v = add.getView();
        type(v, R.id.et_device_sn_name, name);
        type(v, R.id.et_device_sn_sn, address);
        type(v, R.id.et_device_sn_port, port);
        type(v, R.id.et_device_sn_password, pwd);
        v.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsDevicesBySerialAndByAddressToTheAccountAndListsThemWithTheirState() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        AddDeviceFragment add = openAddPage(main);
        add.getView().findViewById(R.id.tv_device_sn_senior).performClick();
        submit(add, "Door", "f0a3162e784e6c1a", "", "cam123");
        assertFalse(main.devicePage.isAddDialogShowing());
        // The password typed on the add page is what the account keeps for the new device.
        assertEquals("cam123", World.accounts.get("ann").devices.get("f0a3162e784e6c1a").password);
        add = openAddPage(main);
        add.getView().findViewById(R.id.tv_device_ddns).performClick();
        submit(add, "Shed by IP", "192.168.1.22", "34567", "");
        assertTrue(World.accounts.get("ann").devices.containsKey("192.168.1.22:34567"));
        // New devices follow the existing one in the order they were added, and the device added
        // by address is listed as offline.
        assertArrayEquals(new String[]{"Garden DVR", "Door", "Shed by IP (Device_not_online)"},
                rows(main.devicePage.listView));
    }

    @Test
    public void addPageRefusesAnEmptyOrMalformedAddressAndTheStandInAnExistingDevice() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        AddDeviceFragment add = openAddPage(main);
        EditText sn = add.getView().findViewById(R.id.et_device_sn_sn);
        // Three refusals in turn: an empty address gives Info_Error1, "12ab-cd" gives
        // Info_Invalid, and a serial the account already has gives the ERR_EXISTS toast.
        submit(add, "Cam", "", "", "");
        assertEquals("Info_Error1", String.valueOf(sn.getError()));
        submit(add, "Cam", "12ab-cd", "", "");
        assertEquals("Info_Invalid", String.valueOf(sn.getError()));
        submit(add, "Cam", "a1b2c3d4e5f60718", "", "");
        assertEquals("Error(" + com.lib.world.Devices.ERR_EXISTS + ")", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the refusals the dialog is still open, and both the account and the device list
        // still hold one device.
        assertTrue(main.devicePage.isAddDialogShowing());
        assertEquals(1, World.accounts.get("ann").devices.size());
        assertEquals(1, DeviceManager.getInstance().getDeviceList().size());
    }

    // A preview frame (YUV, luminance first) showing the text as a QR code.
    static byte[] qrFrame(String text, int size) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
        // The luminance plane takes size*size bytes and the chroma bytes after it stay zero. For
        // size 240 that is 57600 luminance bytes and 86400 in all, the same as 240*360 used below.
        // Dark modules become 0 and light ones 255.
        byte[] yuv = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // The matrix is read as (x, y) and written row by row at y*size+x.
                yuv[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return yuv;
    }

    @Test
    public void scanButtonOpensTheScannerWhoseDecodedSerialFillsTheAddPage() throws Exception {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        // The camera permission is granted before the scan button is clicked.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddDeviceFragment add = openAddPage(main);
        add.getView().findViewById(R.id.ib_core_btn).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the phone is on silent: no beep to load
        ((android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        android.view.SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Called by hand to open the camera on the preview surface. The private camera field is
        // then read by reflection to set a 240x240 preview matching the frames.
        capture.surfaceCreated(preview.getHolder());
        android.hardware.Camera camera = org.robolectric.util.ReflectionHelpers.getField(
                app.player.scan.camera.CameraManager.getInstance(), "camera");
        android.hardware.Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(240, 240);
        camera.setParameters(params);
        shadowOf(camera).invokePreviewCallback(new byte[240 * 360]); // a blank frame: nothing found
        shadowOf(camera).invokePreviewCallback(qrFrame("f0a3162e784e6c1a", 240));
        // The decode ends off the main looper. The test polls up to 50 times at 20 ms, about one
        // second, idling the looper each time until the scanner finishes.
        for (int i = 0; i < 50 && !capture.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(capture.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The scanner's result is delivered to the main screen as the answer to the scan intent,
        // which fills the add page's serial field.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("f0a3162e784e6c1a", ((EditText) add.getView().findViewById(R.id.et_device_sn_sn)).getText().toString());
    }

    static boolean updateSent(String sn) {
        // Searches every broadcast the application sent for the update action carrying this
        // serial.
        for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.mobile.myeye.update_device".equals(i.getAction()) && sn.equals(i.getStringExtra("device_sn"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lanSearchListsTheOnlineDevicesAndAddsTheTappedOneBeforeTellingThePushService() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        openAddPage(main).getView().findViewById(R.id.search_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchDeviceResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchDeviceResultActivity search = Robolectric.buildActivity(SearchDeviceResultActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two devices are listed after idling, because the shed is offline and not found.
        assertEquals(2, search.deviceList.size()); // the shed is offline
        shadowOf(search.deviceListView).populateItems();
        shadowOf(search.deviceListView).performItemClick(2);
        intent = shadowOf(search).getNextStartedActivity();
        AddDeviceBySearchActivity add = Robolectric.buildActivity(AddDeviceBySearchActivity.class, intent).setup().get();
        // The add screen shows the tapped device's serial with this prefix.
        assertEquals("SerialNumber2f0a3162e784e6c1a", ((android.widget.TextView) add.findViewById(R.id.tv_info)).getText().toString());
        type(add.getWindow().getDecorView(), R.id.et_device_sn_name, "Door");
        type(add.getWindow().getDecorView(), R.id.et_device_password, "cam123");
        type(add.getWindow().getDecorView(), R.id.et_device_username, "guest");
        add.findViewById(R.id.submit_btn).performClick();
        // The user name "guest" is refused with an error on the field, and nothing is added.
        assertEquals("UserName_illegal", String.valueOf(((EditText) add.findViewById(R.id.et_device_username)).getError()));
        type(add.getWindow().getDecorView(), R.id.et_device_username, "admin");
        add.findViewById(R.id.submit_btn).performClick();
        // The broadcast goes out only once the add answer runs on the looper, after the success
        // toast and the screen's finish.
        assertFalse(updateSent("f0a3162e784e6c1a")); // nothing is told before the answer
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add_dev_s", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The intent the add screen started is delivered to the already-running main screen. After
        // idling, its add dialog is closed and its list shows the new device.
        mainController.newIntent(shadowOf(add).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.devicePage.isAddDialogShowing());
        assertArrayEquals(new String[]{"Garden DVR", "Door"}, rows(main.devicePage.listView));
        assertEquals("cam123", World.accounts.get("ann").devices.get("f0a3162e784e6c1a").password);
        assertTrue(updateSent("f0a3162e784e6c1a"));
    }

    @Test
    public void confirmingTheMediaRestoreTipRestoresAndClosesTheLoadingDialog() throws Exception {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        // A file is put in the old storage path so that there is media for the restore tip to
        // move.
        java.io.File old = new java.io.File(app.path.PathManager.getInstance(main).getStoragePath(main), "old.jpg");
        old.getParentFile().mkdirs();
        java.nio.file.Files.write(old.toPath(), new byte[]{1, 2, 3});
        main.onPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Half a second of looper time lets the restore tip appear before its positive button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        common.PrefStore prefs = common.PrefStore.getInstance(main);
        // The move runs off the main looper. The test polls the completion flag up to 100 times at
        // 20 ms, about two seconds, before checking that the loading dialog is no longer showing.
        for (int wait = 0; wait < 100 && !prefs.getBoolean("is_complete_move_media_path_to_android_path", false); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getBoolean("is_complete_move_media_path_to_android_path", false));
        assertFalse(org.robolectric.shadows.ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
