/*
 * Drives the quick Wi-Fi configuration flows from start to finish under Robolectric. The main
 * screen's add page submits the home network's password, the radar screen lists the device that
 * joins, and the direct-link route configures a camera through its own access point before it is
 * added. setUp resets state with LoginJobsTest.fresh and grants the location and nearby-device
 * permissions. It then stages the shadow WifiManager with a connected network, DHCP data, three
 * scan results and a saved WPA-PSK network, and sends the sticky Wi-Fi-enabled broadcast.
 * startQuickConfig is the shared path into the radar screen, and waitFor polls conditions that
 * depend on background work while it drains the main looper.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.MainScreenJobsTest.login;
import static com.mobile.myeye.activity.MainScreenJobsTest.openAddPage;
import static com.mobile.myeye.activity.MainScreenJobsTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.world.World;
import com.mobile.myeye.fragment.QuickConfigFragment;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.PasswordManager;

@RunWith(RobolectricTestRunner.class)
public class QuickConfigJobsTest {
    /**
     * The shadowed system Wi-Fi service. setUp stages it, the direct-link test reads its
     * connection info, scan results and DHCP data for the intent extras, and that test later swaps
     * them to simulate the phone joining the camera's access point.
     */
    WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
        // Called with a null activity before any screen is built, as DownloadJobsTest also does,
        // so the loading dialog holds no screen left from an earlier test.
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null);
        // the phone is on the home Wi-Fi (WPA2), and may use location and nearby devices
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // The connected network. Its SSID must equal the first scan result's SSID and the label
        // that startQuickConfig asserts on the quick-config fragment.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("aa:bb:cc:00:00:01");
        shadowOf(info).setMacAddress("02:00:00:00:00:09");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0a01a8c0; // 192.168.1.10
        // The gateway and netmask are packed in the same reversed byte order as ipAddress.
        dhcp.gateway = 0x0101a8c0;
        dhcp.netmask = 0x00ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Three access points: the WPA2 home network, an open network whose IPC_ name
        // DirectLinkActivity lists as its one device, and a WPA2 neighbour. Index 0 is Home, which
        // the direct-link test passes as wifiResult.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP]", -40, 2437),
                ShadowScanResult.newInstance("IPC_1a2b", "aa:bb:cc:00:00:02", "[ESS]", -50, 2437),
                ShadowScanResult.newInstance("Neighbour", "aa:bb:cc:00:00:03", "[WPA2-PSK-CCMP]", -70, 2437))));
        // Home is saved as a WPA-PSK network, with its SSID in the quotes that WifiConfiguration
        // expects.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.addNetwork(home);
        // The broadcast is sticky, so a receiver the app registers later still receives the
        // enabled state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, and idles the main looper
     * after each sleep so callbacks posted by background work can run. It fails the test if the
     * condition hasn't held by then.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail();
    }

    /** The main screen's quick-configuration tab, the typed password submitted: the radar screen it opens. */
    ActivityController<QuickConfigResultActivity> startQuickConfig(MyEyeMainActivity main, String pwd) throws Exception {
        openAddPage(main);
        ((ViewGroup) main.devicePage.addTabs).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        QuickConfigFragment quick = main.devicePage.quickConfigFragment;
        // The fragment's SSID label is filled from the staged WifiInfo.
        assertEquals("Home", ((TextView) quick.getView().findViewById(R.id.tv_quick_config_wifi_ssid)).getText().toString());
        ((EditText) quick.getView().findViewById(R.id.et_quick_config_step_one_pwd)).setText(pwd);
        quick.getView().findViewById(R.id.btn_quick_config_submit).performClick();
        // A one-element array lets the lambda keep the intent it polled, because locals captured
        // by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        // The activity starts only after asynchronous work finishes, so one read could find
        // nothing and the test polls instead.
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(QuickConfigResultActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Home", ((ScanResult) started[0].getParcelableExtra("wifiResult")).SSID);
        // Submitting also stores the typed password for the SSID in PasswordManager.
        assertEquals(pwd, PasswordManager.getInstance(main).getWifiPassword(main, "Home"));
        // The radar screen is built from the exact intent the main screen started, so it receives
        // the wifiResult extra.
        return Robolectric.buildActivity(QuickConfigResultActivity.class, started[0]).setup();
    }

    @Test
    public void quickConfigShowsTheDeviceThatJoinsTheNetworkAndAddsIt() throws Exception {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        ActivityController<QuickConfigResultActivity> radar = startQuickConfig(main, "wifipass1");
        shadowOf(Looper.getMainLooper()).idle();
        QuickConfigResultActivity result = radar.get();
        // Exactly one result appears, and the device that World had offline is now online because
        // it has joined the network.
        assertEquals(1, result.quickConfigResults.size());
        // the shed was waiting for a network: it has joined the home one
        assertTrue(World.device("0a1b2c3d4e5f6071").online);
        // The last child of contentLayout is tapped, and the intent it starts builds the add
        // screen below.
        result.contentLayout.getChildAt(result.contentLayout.getChildCount() - 1).performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        radar.pause().stop().destroy();
        AddDeviceBySearchActivity add = Robolectric.buildActivity(AddDeviceBySearchActivity.class, intent).setup().get();
        add.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add screen's next intent goes to the existing main screen through
        // MainScreenJobsTest's controller as a new intent. The device list then shows the added
        // device.
        MainScreenJobsTest.mainController.newIntent(shadowOf(add).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // No name was typed, so the new row shows the serial after the existing Garden DVR.
        assertArrayEquals(new String[]{"Garden DVR", "0a1b2c3d4e5f6071"}, rows(main.devicePage.listView));
    }

    @Test
    public void anEmptyPasswordForAProtectedNetworkIsRefused() throws Exception {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        openAddPage(main);
        ((ViewGroup) main.devicePage.addTabs).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.devicePage.quickConfigFragment.getView().findViewById(R.id.btn_quick_config_submit).performClick();
        // The refusal appears as a toast whose text is the string key, and it may arrive later, so
        // the test polls for it.
        waitFor(() -> "Wifi_Pwd_Is_Empty".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withNoDeviceJoiningTheCountdownEndsInTheDialogOfferingTheDirectLink() throws Exception {
        // The device is already online, so nothing joins during the radar run.
        World.device("0a1b2c3d4e5f6071").online = true;
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        ActivityController<QuickConfigResultActivity> radar = startQuickConfig(main, "wifipass1");
        QuickConfigResultActivity result = radar.get();
        // Setting the countdown field to 0 lets the radar finish without waiting, which raises the
        // failure dialog.
        result.countdown = 0;
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog failed = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quick_Config_Failed", failed.titleView.getText().toString());
        // Confirming opens DirectLinkActivity with the password typed on the quick-config page.
        failed.confirmButton.performClick();
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(DirectLinkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("wifipass1", intent.getStringExtra("password"));
        radar.pause().stop().destroy();
    }

    @Test
    public void directLinkListsTheCameraAccessPointsAndTheConfiguredDeviceIsAdded() throws Exception {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718");
        // as the quick configuration's failure dialog sends it
        Intent intent = new Intent(main, DirectLinkActivity.class).putExtra("wifiInfo", wifi.getConnectionInfo())
                .putExtra("wifiResult", wifi.getScanResults().get(0)).putExtra("wifiDhcp", wifi.getDhcpInfo())
                .putExtra("password", "wifipass1");
        DirectLinkActivity direct = Robolectric.buildActivity(DirectLinkActivity.class, intent).setup().get();
        // Of the three scan results, only the camera access point is listed.
        assertEquals(1, direct.devices.size());
        assertEquals("IPC_1a2b", direct.devices.get(0).ssid);
        // The ListView's rows must be populated before performItemClick can act. Position 1 picks
        // the single listed device.
        shadowOf(direct.listView).populateItems();
        shadowOf(direct.listView).performItemClick(1);
        // the phone joins the camera's access point; the camera is its gateway
        WifiInfo ap = ShadowWifiInfo.newInstance();
        shadowOf(ap).setSSID("IPC_1a2b");
        shadowOf(wifi).setConnectionInfo(ap);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x010aa8c0; // 192.168.10.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        Intent[] started = new Intent[1];
        // The next screen starts only after the connection change is noticed asynchronously, so
        // the test polls for it.
        waitFor(() -> (started[0] = shadowOf(direct).getNextStartedActivity()) != null);
        // The test expects a linkType of 1; 0 is only the fallback that getIntExtra returns when
        // the extra is absent.
        assertEquals(1, started[0].getIntExtra("linkType", 0));
        ActivityController<QuickConfigResultActivity> radar =
                Robolectric.buildActivity(QuickConfigResultActivity.class, started[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        QuickConfigResultActivity result = radar.get();
        assertEquals(1, result.quickConfigResults.size());
        // The camera's NetWork.Wifi config now names the home network, which was sent over the
        // direct link.
        assertEquals("Home", ((com.alibaba.fastjson.JSONObject) World.config("0a1b2c3d4e5f6071", "NetWork.Wifi", -1)).getString("SSID"));
        result.contentLayout.getChildAt(result.contentLayout.getChildCount() - 1).performClick();
        intent = shadowOf(result).getNextStartedActivity();
        radar.pause().stop().destroy();
        AddDeviceBySearchActivity add = Robolectric.buildActivity(AddDeviceBySearchActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_device_sn_name)).setText("Shed");
        add.findViewById(R.id.submit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add screen kept the configured camera's serial.
        assertEquals("0a1b2c3d4e5f6071", add.wifiDev.sn);
        MainScreenJobsTest.mainController.newIntent(shadowOf(add).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"Garden DVR", "Shed"}, rows(main.devicePage.listView));
    }
}
