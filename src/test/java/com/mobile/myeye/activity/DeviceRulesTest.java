/*
 * Covers device rules that sit below the screens. These are the serial, IP and domain checks in
 * StringUtils2, DeviceManager's lookup by serial as its list is replaced, the main list's offline
 * marker after a resume, and where a device added with the local list is stored. The lookup test
 * uses its own DeviceManager, while the screen tests log in and read the shared instance and
 * World.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.MainScreenJobsTest.login;
import static com.mobile.myeye.activity.MainScreenJobsTest.openAddPage;
import static com.mobile.myeye.activity.MainScreenJobsTest.rows;
import static com.mobile.myeye.activity.MainScreenJobsTest.submit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.world.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.DataConverter;
import app.player.DeviceManager;
import app.player.core.utils.StringUtils2;

@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {
    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null);
    }

    @Test
    public void serialAddressAndDomainChecks() {
        // Sixteen characters pass, while fifteen characters or a dash in place of one fail.
        assertTrue(StringUtils2.isSerialNumber("a1b2c3d4e5f60718"));
        assertFalse(StringUtils2.isSerialNumber("a1b2c3d4e5f6071")); // 15 characters
        assertFalse(StringUtils2.isSerialNumber("a1b2c3d4-5f60718"));
        assertTrue(StringUtils2.isIpAddress("192.168.1.22"));
        // Octets above 255 and a three-part address are refused. An IP literal and a name with an
        // underscore are not taken as domain names.
        assertFalse(StringUtils2.isIpAddress("192.168.1.256"));
        assertFalse(StringUtils2.isIpAddress("192.168.1"));
        assertTrue(StringUtils2.isDomainName("cam.example.org"));
        assertFalse(StringUtils2.isDomainName("192.168.1.22"));
        assertFalse(StringUtils2.isDomainName("cam_1.example"));
    }

    static SDBDeviceInfo device(String sn) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        // The serial is written into st_0_Devmac, the field that findDeviceByMac matches on.
        DataConverter.setValue(info.st_0_Devmac, sn);
        return info;
    }

    @Test
    public void aDeviceLookupFollowsTheListThatIsShared() {
        DeviceManager manager = new DeviceManager();
        SDBDeviceInfo old = device("a1b2c3d4e5f60718");
        manager.setDeviceList(new SDBDeviceInfo[]{old}, 1);
        // assertSame checks identity: the lookup hands back the stored object itself.
        assertSame(old, manager.findDeviceByMac("a1b2c3d4e5f60718"));
        // another login's list: the old entry is not found any more
        SDBDeviceInfo fresh = device("a1b2c3d4e5f60718");
        // parseDeviceList builds the list from the entry's bytes, so the match is the newly parsed
        // object at index 0 and not the old one.
        manager.parseDeviceList(DataConverter.toBytes(fresh));
        assertSame(manager.getDeviceList().get(0), manager.findDeviceByMac("a1b2c3d4e5f60718"));
        // An empty list with a count of zero leaves nothing to find, so the lookup returns null.
        manager.setDeviceList(new SDBDeviceInfo[0], 0);
        assertNull(manager.findDeviceByMac("a1b2c3d4e5f60718"));
    }

    @Test
    public void theMainListShowsEachDevicesStateAsTheDeviceHasItWhenShownAgain() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718", "f0a3162e784e6c1a");
        assertArrayEquals(new String[]{"Garden DVR", "Front door"}, rows(main.devicePage.listView));
        World.device("f0a3162e784e6c1a").online = false;
        // Pausing and resuming the main screen, then draining the looper, rebuilds the rows from
        // each device's current online flag.
        MainScreenJobsTest.mainController.pause().resume();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"Garden DVR", "Front door (Device_not_online)"}, rows(main.devicePage.listView));
    }

    @Test
    public void withTheLocalListADeviceIsAddedThere() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        FunSDK.SysInitLocal("local.db"); // a local login's list
        DeviceManager.getInstance().getSettings().setMode(2);
        submit(openAddPage(main), "Door", "f0a3162e784e6c1a", "", "cam123");
        // The added serial lands in the local device map and not in the ann account's device map.
        assertTrue(World.localDevices.containsKey("f0a3162e784e6c1a"));
        assertFalse(World.accounts.get("ann").devices.containsKey("f0a3162e784e6c1a"));
    }
}
