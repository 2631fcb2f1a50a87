package com.mobile.myeye;

import android.view.View;
import android.widget.ListView;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.world.World;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.service.PushService;
import com.mobile.optimus.connect.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import app.core.RingtonePlayer;
import app.data.DataConverter;
import app.player.DeviceManager;
import app.path.PathManager;
import app.player.util.PreferenceUtils;
import app.status.StatusChecker;

/**
 * The state the login screen leaves for an account "ann" holding the given LAN devices, and the
 * main screen's side menu, for the push and album tests.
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
        World.current = ann;
        Field prefs = PreferenceUtils.class.getDeclaredField("sInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        RingtonePlayer.instance = null;
        PushService.iLoginHandle = -1;
        StatusChecker.getInstance().setStatus(0);
        PathManager.sInstance = null; // the folders of this test's app
        MyEyeApplication.getInstance().loadPaths();
        PathManager.getInstance(MyEyeApplication.getInstance()).createMissingDirs();
        DeviceManager.instance = null;
        relist();
        DeviceManager.getInstance().getSettings().setMode(1);
        DeviceManager.getInstance().getSettings().setAutoLogin(true);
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

    /** The device list as the login screen reads it from the account. */
    public static void relist() {
        DeviceManager.getInstance().parseDeviceList(World.listBytes());
    }

    public static MyEyeMainActivity openMain() {
        MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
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
