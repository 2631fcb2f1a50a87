package com.mobile.myeye;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.world.World;
import com.mobile.myeye.activity.LoginPageActivity;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.activity.WelcomeActivity;
import com.mobile.myeye.service.PushService;
import com.mobile.optimus.connect.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.core.PasswordManager;
import app.core.RingtonePlayer;
import app.data.DataConverter;
import app.player.DeviceManager;
import app.path.PathManager;
import app.player.util.PreferenceUtils;
import common.PrefStore;

/**
 * An account "ann" (password secret1) holding the given LAN devices, fresh app singletons, and the
 * way from the launcher through the login screen to the main screen and its side menu.
 */
public final class AlarmWorld {
    private AlarmWorld() {
    }

    /** Fresh world and app singletons; ann's account holds the given seeded devices. */
    public static void reset(String... sns) throws Exception {
        World.reset();
        World.Account ann = new World.Account();
        ann.name = "ann";
        ann.password = "secret1";
        for (String sn : sns) {
            ann.devices.put(sn, entry(sn));
        }
        World.accounts.put("ann", ann);
        for (Class<?> c : new Class<?>[]{PreferenceUtils.class, PrefStore.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PasswordManager.instance = null;
        RingtonePlayer.instance = null;
        PushService.iLoginHandle = -1;
        DeviceManager.instance = null;
        PathManager.sInstance = null; // the folders of this test's app
        MyEyeApplication.getInstance().loadPaths();
        PathManager.getInstance(MyEyeApplication.getInstance()).createMissingDirs();
    }

    /** ann's entry for a device: as seeded, or for one the LAN does not have, a name and no password. */
    public static World.DeviceEntry entry(String sn) {
        World.Device d = World.device(sn);
        World.DeviceEntry e = new World.DeviceEntry();
        e.sn = sn;
        e.name = d == null ? "Elsewhere" : d.name;
        e.user = "admin";
        e.password = d == null ? "" : d.password;
        e.port = 34567;
        e.type = d == null ? 0 : d.type;
        return e;
    }

    /** From the launcher: the welcome screen, then ann logs in on the login screen. */
    public static MyEyeMainActivity openMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("ann");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        ShadowLooper.idleMainLooper();
        next = shadowOf(login).getNextStartedActivity();
        MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The device joins ann's account as the add page does it (the account, then the device list). */
    public static void addToAccount(MyEyeMainActivity main, String sn) {
        World.current.devices.put(sn, entry(sn));
        for (SDBDeviceInfo info : new DeviceManager().parseDeviceList(World.listBytes())) {
            if (sn.equals(DataConverter.bytesToString(info.st_0_Devmac))) {
                main.devicePage.addDevice(info);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (work started on other threads posts back to it). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the side-menu item with this title, as the user does. */
    public static void menu(MyEyeMainActivity main, String title) {
        ListView list = main.findViewById(R.id.listview_listshow);
        for (int i = 0; i < main.menuItems.size(); i++) {
            if (title.equals(main.menuItems.get(i).get("title"))) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
