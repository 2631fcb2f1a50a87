/*
 * Tests the login screen's flows under Robolectric against World, which holds the accounts,
 * devices, local devices, the signed-in account and the error codes the tests expect. fresh()
 * resets World and the app's singletons, and MainScreenJobsTest also calls it, so each test starts
 * with no account, no stored password and no cached preferences. account() registers an account
 * with devices taken from World.devices, and openLogin() reaches the login page the way the
 * launcher does, through the welcome screen. The tests cover a cloud login, a kept login that
 * signs in on the next start, a local login, leaving on two back presses, the privacy dialog,
 * third-party logins that go through the bind screen, and a direct login over a camera's access
 * point.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lib.world.World;
import com.mobile.optimus.connect.R;

import app.core.PasswordManager;
import app.player.DeviceManager;
import app.player.util.PreferenceUtils;
import common.PrefStore;
import com.lib.FunSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test goes through fresh(), so tests never see each other's accounts or saved
        // logins.
        fresh();
    }

    /** A new world, and the app's singletons made anew over this test's preferences. */
    public static void fresh() throws Exception {
        // Each of the three classes must declare a static field named sInstance. If one does not,
        // getDeclaredField throws NoSuchFieldException and every test fails in set-up. Nulling the
        // fields makes the next getInstance build over this test's preferences.
        World.reset();
        app.status.StatusChecker.getInstance().setStatus(0); // the app has started
        DeviceManager.instance = null;
        PasswordManager.instance = null;
        for (Class<?> c : new Class<?>[]{PreferenceUtils.class, PrefStore.class, common.app.core.utils.UserHelper.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Each serial must already be in World.devices, or the lookup returns null and reading its
     * name throws NullPointerException. Each entry copies that device's name and password and uses
     * user "admin" on port 34567.
     */
    static World.Account account(String name, String pwd, String... sns) {
        World.Account a = new World.Account();
        a.name = name;
        a.password = pwd;
        for (String sn : sns) {
            World.DeviceEntry e = new World.DeviceEntry();
            e.sn = sn;
            e.name = World.devices.get(sn).name;
            e.user = "admin";
            e.password = World.devices.get(sn).password;
            e.port = 34567;
            World.devices.get(sn);
            a.devices.put(sn, e);
        }
        World.accounts.put(name, a);
        return a;
    }

    /** The launcher's way to the login screen. */
    static LoginPageActivity openLogin() {
        // The login page is built from the intent the welcome screen started, so it gets whatever
        // extras the launcher path adds.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        return Robolectric.buildActivity(LoginPageActivity.class, next).setup().get();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void cloudLoginOpensTheMainScreenWithTheAccountsDevices() {
        account("alice", "secret1", "a148faa8d76b100a", "f0a3162e784e6c1a");
        // Two saved users with empty passwords, stored through User.save, feed the name
        // suggestions checked below.
        for (String saved : new String[]{"alan", "bert"}) { // saved logins of an older version
            com.lib.entity.User u = new com.lib.entity.User();
            u.name = saved;
            u.password = "";
            u.save();
        }
        LoginPageActivity login = openLogin();
        type(login, R.id.login_username, "");
        login.findViewById(R.id.btnLogin).performClick();
        // An empty name is refused with a toast before any request is made.
        assertEquals("UserNameEmpty", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_username, "a");
        // Worked case: when "al" is typed, the list is filtered by "a". That matches "alan" but
        // not "bert", so exactly one suggestion remains.
        type(login, R.id.login_username, "al"); // the list is made from the text before the change
        assertEquals(1, login.usernameAdapter.getCount());
        assertEquals("alan", login.usernameAdapter.getItem(0));
        type(login, R.id.login_username, "alice");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // The login answer is posted to the main looper, so the toast exists only after idling. A
        // wrong password starts no screen.
        ShadowLooper.idleMainLooper();
        assertEquals("Error(" + World.ERR_ACCOUNT_PASSWORD + ")", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MyEyeMainActivity.class.getName(), main.getComponent().getClassName());
        // Two devices, the two serials given to account() for alice.
        assertEquals(2, DeviceManager.getInstance().getDeviceList().size());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aLoginIsKeptAndTheNextStartLogsInWithoutTyping() {
        account("bob", "pass22", "f0a3162e784e6c1a");
        LoginPageActivity login = openLogin();
        type(login, R.id.login_username, "bob");
        type(login, R.id.login_password, "pass22");
        login.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MyEyeMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The password is kept after a successful login; clearing World.current and the device
        // list then stands for a fresh start.
        assertEquals("pass22", PasswordManager.getInstance(login).getUserPassword(login));
        World.current = null;
        DeviceManager.getInstance().getDeviceList().clear();

        LoginPageActivity again = openLogin();
        // The kept name is filled in at once, and the automatic login finishes only after the
        // looper idles.
        assertEquals("bob", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(MyEyeMainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // One device, bob's only serial, which shows the list was fetched again after being
        // cleared.
        assertEquals(1, DeviceManager.getInstance().getDeviceList().size());
        assertEquals("bob", World.current.name);

        // logout forgets the password: the next start fills the name only and waits
        MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
        main.logout();
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), back.getComponent().getClassName());
        // Even with the auto-login extra set, the cleared password leaves the field empty, and no
        // screen is started.
        LoginPageActivity after = Robolectric.buildActivity(LoginPageActivity.class, back.putExtra("is_aoto_login", true)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("bob", ((EditText) after.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) after.findViewById(R.id.login_password)).getText().toString());
        assertNull(shadowOf(after).getNextStartedActivity());
    }

    @Test
    public void localLoginOpensTheLocalList() {
        World.DeviceEntry e = new World.DeviceEntry();
        e.sn = "a148faa8d76b100a";
        e.name = "Garden DVR";
        e.user = "admin";
        e.password = "";
        // A local device is put only in World.localDevices, so the list filled after the local
        // login can come from nowhere else.
        World.localDevices.put(e.sn, e);
        LoginPageActivity login = openLogin();
        login.findViewById(R.id.Local_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MyEyeMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DeviceManager.getInstance().getDeviceList().size());
        // The local login leaves the settings in mode 2. Cloud logins are not checked for a mode
        // here.
        assertEquals(2, DeviceManager.getInstance().getSettings().getMode());
    }

    @Test
    public void twoBackPressesWithinTheIntervalExit() {
        LoginPageActivity login = openLogin();
        FunSDK.MyInitNetSDK();
        login.onBackPressed();
        assertEquals("Press_again_exit", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The second press comes right after the first and so falls within the interval; it
        // finishes the page.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void privacyIsAskedUntilAgreedAndReadFromTheRegisterScreen() {
        LoginPageActivity login = openLogin();
        android.app.DialogFragment dlg = (android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("AppPrivacy");
        // Closing the dialog without agreeing leaves is_agree_app_privacy unset, so the next
        // opening of the page shows the dialog again.
        dlg.dismiss(); // closed without agreeing
        ShadowLooper.idleMainLooper();
        login = openLogin();
        dlg = (android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("AppPrivacy");
        // Confirming stores the agreement; the third opening then finds no dialog under that tag.
        dlg.getView().findViewById(R.id.txt_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceUtils.getInstance(login).getBoolean("is_agree_app_privacy", false));
        login = openLogin();
        assertNull(login.getFragmentManager().findFragmentByTag("AppPrivacy"));

        // The register screen links to the privacy statement, so the statement can still be read
        // after agreeing.
        login.findViewById(R.id.register_user).performClick();
        Intent reg = shadowOf(login).getNextStartedActivity();
        RegitsterActivity register = Robolectric.buildActivity(RegitsterActivity.class, reg).setup().get();
        register.findViewById(R.id.txt_Privacy_Statement).performClick();
        assertEquals(PrivacyStatementActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    /** The third-party login reaches "not bound"; the bind screen binds it to an existing account or is skipped. */
    private void thirdPartyLogin(int button, int type, boolean viaWechat) {
        // Runs three rounds in a fixed order. "skip" closes the bind screen. "bind" first fails
        // with a wrong password and then binds to hank. "again" expects the main screen directly,
        // which holds only because the second round bound the identity, so "again" must stay last.
        // It returns from the loop.
        account("hank", "hankpass1", "a148faa8d76b100a");
        LoginPageActivity login = openLogin();
        assertEquals(android.view.View.VISIBLE, login.findViewById(button).getVisibility());
        for (String way : new String[]{"skip", "bind", "again"}) {
            login.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            // The WeChat result arrives by the app starting its WXEntryActivity on the
            // application, so the test builds that activity from the application's next started
            // intent.
            if (viaWechat) { // WeChat answers through the app's entry activity
                Intent wx = shadowOf(login.getApplication()).getNextStartedActivity();
                Robolectric.buildActivity(com.mobile.optimus.connect.wxapi.WXEntryActivity.class, wx).setup();
                ShadowLooper.idleMainLooper();
            }
            Intent next = shadowOf(login).getNextStartedActivity();
            if (way.equals("again")) {
                assertEquals(MyEyeMainActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(1, DeviceManager.getInstance().getDeviceList().size());
                assertEquals("hank", PreferenceUtils.getInstance(login).getString("user_name_wechat", ""));
                return;
            }
            assertEquals(BindXMAccountActivity.class.getName(), next.getComponent().getClassName());
            // The bind screen must be told the login kind through Login_type, which is 4 for
            // WeChat and 6 for Facebook in the two callers.
            assertEquals(type, next.getIntExtra("Login_type", -1));
            // a copy: the screen changes its own intent
            BindXMAccountActivity bind = Robolectric.buildActivity(BindXMAccountActivity.class, new Intent(next)).setup().get();
            if (way.equals("skip")) {
                bind.findViewById(R.id.tv_skip).performClick();
            } else {
                bind.findViewById(R.id.bind_now).performClick();
                type(bind, R.id.username, "hank");
                type(bind, R.id.passwd, "wrongpass");
                bind.findViewById(R.id.btn_ok).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals("Error(" + World.ERR_ACCOUNT_PASSWORD + ")", ShadowToast.getTextOfLatestToast());
                type(bind, R.id.passwd, "hankpass1");
                bind.findViewById(R.id.btn_ok).performClick();
                ShadowLooper.idleMainLooper();
            }
            assertTrue(bind.isFinishing());
            // The bind screen's result is handed back to the login page as a result for the intent
            // it started, which the login page then acts on.
            shadowOf(login).receiveResult(next, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
            ShadowLooper.idleMainLooper();
            if (way.equals("skip")) { // back on the login page, nothing more asked
                // After a skip, neither the application nor the page starts anything.
                assertNull(shadowOf(login.getApplication()).getNextStartedActivity());
                assertNull(shadowOf(login).getNextStartedActivity());
            } else { // the bind signs in at once
                if (viaWechat) {
                    Intent wx = shadowOf(login.getApplication()).getNextStartedActivity();
                    Robolectric.buildActivity(com.mobile.optimus.connect.wxapi.WXEntryActivity.class, wx).setup();
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(MyEyeMainActivity.class.getName(),
                        shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void wechatLoginBindsToAnAccount() {
        // The locale is set to zh before the page is built; the helper then asserts the WeChat
        // button is visible.
        org.robolectric.RuntimeEnvironment.setQualifiers("zh");
        thirdPartyLogin(R.id.weixin_login, 4, true);
    }

    @Test
    public void facebookLoginShowsWhenItsAppIsThereAndBindsToAnAccount() {
        // Without the Facebook package the button is hidden. Installing a package under that name
        // makes the next login page show it.
        assertEquals(android.view.View.GONE, openLogin().findViewById(R.id.facebook_login).getVisibility());
        android.content.pm.PackageInfo fb = new android.content.pm.PackageInfo();
        fb.packageName = "com.facebook.katana";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
        thirdPartyLogin(R.id.facebook_login, 6, false);
    }

    @Test
    public void directLoginJoinsTheCamerasAccessPointAndOpensLiveView() {
        // This password is what the prompt must be given below before the device accepts the
        // login.
        World.devices.get("0a556373e4333dd4").password = "apPass1"; // Shed serves its access point
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        java.util.List<android.net.wifi.ScanResult> scan = new java.util.ArrayList<>();
        // Three networks: HomeNet at -30, Camera_Shed at -50 and IPC_far at -80. The join expected
        // below is Camera_Shed, stronger than IPC_far, and not HomeNet even though HomeNet is
        // stronger still.
        for (String[] ap : new String[][]{{"HomeNet", "-30"}, {"Camera_Shed", "-50"}, {"IPC_far", "-80"}}) {
            android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
            r.SSID = ap[0];
            r.level = Integer.parseInt(ap[1]);
            scan.add(r);
        }
        shadowOf(wifi).setScanResults(scan);
        // AsyncTasks run inline on the calling thread, so the scan-and-join work ends within the
        // click and the idle that follow.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LoginPageActivity login = openLogin();
        login.findViewById(R.id.direct_login).performClick();
        ShadowLooper.idleMainLooper();
        // joined the strongest camera network, with the code's fixed key
        android.net.wifi.WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Camera_Shed\"", joined.SSID);
        // A direct login leaves the settings in mode 3.
        assertEquals(3, DeviceManager.getInstance().getSettings().getMode());
        // the device refuses the empty password: the prompt asks for it
        com.mobile.myeye.view.sweetAlert.SweetAlertDialog prompt =
                (com.mobile.myeye.view.sweetAlert.SweetAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Invalid_Password", prompt.titleView.getText().toString());
        prompt.inputView.setText("apPass1");
        // The password typed matches the one set on the device at the top, so the retry opens live
        // view.
        prompt.confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent live = shadowOf(login).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1, DeviceManager.getInstance().getDeviceList().size());
        // The device is known by the access point's address and port, and it is also stored among
        // the local devices.
        assertEquals("192.168.10.1:34567", DeviceManager.getInstance().currentDevId);
        assertTrue(World.localDevices.containsKey("192.168.10.1:34567"));
    }
}
