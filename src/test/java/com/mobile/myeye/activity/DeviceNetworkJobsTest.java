/*
 * Checks the network configuration screen against the device's stored config. It opens showing the
 * loaded addresses, saves edited ones, sends DHCP at once and refuses malformed input. open builds
 * the screen directly with the serial and channel 0 as extras, then idles the main looper so the
 * loaded values have reached the fields. Reopening the screen after a save reads the config again,
 * and that is how the test sees what was written.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.MainScreenJobsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.world.World;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkJobsTest {
    /**
     * Serial used for login, as the screen's devSn extra and as the key for World.config reads.
     */
    static final String SN = "a1b2c3d4e5f60718";

    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null);
    }

    static String text(NetWorkConfigActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The network row of the device's settings, the device opened from the main list. */
    static NetWorkConfigActivity open(MyEyeMainActivity main) {
        NetWorkConfigActivity net = Robolectric.buildActivity(NetWorkConfigActivity.class,
                new Intent(main, NetWorkConfigActivity.class).putExtra("devSn", SN).putExtra("channel", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return net;
    }

    @Test
    public void networkSettingsShowTheDevicesAddressesAndSaveAChangedOne() {
        MyEyeMainActivity main = login(SN);
        shadowOf(main.devicePage.listView).populateItems();
        shadowOf(main.devicePage.listView).performItemClick(0);
        // Tapping the first row makes this serial the DeviceManager's current device before the
        // settings screen opens.
        assertEquals(SN, app.player.DeviceManager.getInstance().currentDevId);
        NetWorkConfigActivity net = open(main);
        assertEquals("192.168.1.20", text(net, R.id.ip_address));
        assertEquals("255.255.255.0", text(net, R.id.sub_network_mask));
        assertEquals("192.168.1.1", text(net, R.id.gate_way));
        assertEquals("8.8.8.8", text(net, R.id.network_dns));
        assertEquals("8.8.4.4", text(net, R.id.network_dns_spare));
        assertEquals("00:12:31:a1:b2:c3", text(net, R.id.mac));
        assertFalse(((CheckBox) net.findViewById(R.id.open_close_auto_config)).isChecked());
        ((EditText) net.findViewById(R.id.ip_address)).setText("192.168.1.30");
        ((EditText) net.findViewById(R.id.network_dns)).setText("1.1.1.1");
        net.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A valid save finishes the screen. The reopen below therefore shows the stored values,
        // not leftovers from the old instance.
        assertTrue(net.isFinishing());
        net = open(main);
        assertEquals("192.168.1.30", text(net, R.id.ip_address));
        assertEquals("1.1.1.1", text(net, R.id.network_dns));
        // DHCP is sent at once and locks the fields
        net.findViewById(R.id.open_close_auto_config).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // World.config returns the NetDHCP section as an array. Its first entry's Enable flag is
        // read straight after the checkbox tap, with no OK press.
        assertTrue(((JSONObject) ((com.alibaba.fastjson.JSONArray) World.config(SN, "NetWork.NetDHCP", -1)).get(0)).getBooleanValue("Enable"));
        assertFalse(net.findViewById(R.id.ip_address).isEnabled());
    }

    @Test
    public void malformedAddressesAreRefusedWithoutSaving() {
        // Unlike the first test, no device row is tapped after login before the screen opens.
        NetWorkConfigActivity net = open(login(SN));
        // Each case is refused: a letter inside an octet, only three octets, an octet of 256, an
        // octet too long to fit an int, and an empty field.
        for (String bad : new String[]{"192.168.1a.30", "192.168.1", "192.168.1.256", "192.168.99999999999.1", ""}) {
            ((EditText) net.findViewById(R.id.ip_address)).setText(bad);
            net.findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The toast, together with a screen still open on every round, shows that validation
            // stopped the save before anything was written.
            assertEquals("format_recorrect", ShadowToast.getTextOfLatestToast());
            assertFalse(net.isFinishing());
        }
        // The stored HostIp still holds its starting value after all five refused saves.
        assertEquals("0x1401A8C0", ((JSONObject) World.config(SN, "NetWork.NetCommon", -1)).getString("HostIp"));
        // nothing was loaded for this screen, so well-formed addresses have nothing to go into
        for (int id : new int[]{R.id.ip_address, R.id.sub_network_mask, R.id.gate_way, R.id.network_dns, R.id.network_dns_spare}) {
            ((EditText) net.findViewById(id)).setText("192.168.1.30");
        }
        net.findViewById(R.id.ok_btn).performClick();
        assertEquals("Not_config", ShadowToast.getTextOfLatestToast());
        assertFalse(net.isFinishing());
    }
}
