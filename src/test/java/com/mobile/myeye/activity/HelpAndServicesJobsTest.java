/*
 * Covers the help page, the network-type service and the push restart when the main screen closes.
 * The help tests open DetailActivity and check which asset URL is loaded for the locale, and how
 * the back key walks the WebView history before finishing. connect swaps the active network in the
 * ConnectivityManager shadow and broadcasts CONNECTIVITY_ACTION. netType then reads key 7 of
 * FunSDK's private intAttrs map by reflection. pushRunning sets whether the ActivityManager shadow
 * lists PushService as running.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.SettingsRoute.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.myeye.service.ListenNetStateService;
import com.mobile.myeye.service.PushService;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import app.status.StatusChecker;

/** The help page, the network type service and the push restart receiver. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndServicesJobsTest {

    private static void back(DetailActivity help, int keyCode) {
        // Calls onKeyDown directly with a key-down event, so the activity's own key handling
        // decides the outcome and no key-up is sent.
        help.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void theHelpPageShowsItsAssetPageAndBackStepsBackThroughIt() throws Exception {
        Intent intent = SettingsRoute.openSetting(SettingsRoute.openMain(), "Help");
        // Routing from the main screen's Help setting yields an intent naming DetailActivity.
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity help = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Help", ((TextView) help.findViewById(R.id.txt_choose)).getText().toString());
        assertEquals("file:///android_asset/folder/help.htm", shadowOf(help.webView).getLastLoadedUrl());
        try (InputStream page = help.getAssets().open("folder/help.htm")) {
            // Reading the asset proves its link to devices.htm is there, and opening devices.htm
            // throws if that page is missing.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<a href=\"devices.htm\">"));
        }
        help.getAssets().open("folder/devices.htm").close();
        // the page shown, then its link tapped: the WebView's history (the shadow keeps none by itself)
        shadowOf(help.webView).pushEntryToHistory("file:///android_asset/folder/help.htm");
        shadowOf(help.webView).pushEntryToHistory("file:///android_asset/folder/devices.htm");

        back(help, KeyEvent.KEYCODE_VOLUME_DOWN); // not a way out
        assertFalse(help.isFinishing());
        back(help, KeyEvent.KEYCODE_BACK);
        // The first back steps the history back to help.htm instead of finishing.
        assertEquals("file:///android_asset/folder/help.htm", help.webView.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(help.isFinishing());
        back(help, KeyEvent.KEYCODE_BACK);
        // With no earlier page left, the second back finishes the screen.
        assertTrue(help.isFinishing());
    }

    @Test
    public void inChineseTheChinesePageIsShown() throws Exception {
        StatusChecker.getInstance().setStatus(0); // the launcher has run
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is swapped here and put back in finally to keep
        // later tests on the old one.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            DetailActivity help = Robolectric.buildActivity(DetailActivity.class,
                    new Intent().putExtra("tag", "help").putExtra("text", "Help")).setup().get();
            // The zh-rCN asset folder is chosen for simplified Chinese, and opening the page below
            // proves it exists.
            assertEquals("file:///android_asset/folder-zh-rCN/help.htm", shadowOf(help.webView).getLastLoadedUrl());
            help.getAssets().open("folder-zh-rCN/help.htm").close();
        } finally {
            Locale.setDefault(before);
        }
    }

    @SuppressWarnings("unchecked")
    private static Integer netType() throws Exception {
        // intAttrs is a private static map, hence setAccessible and get(null). A key that was
        // never set reads as null.
        Field f = FunSDK.class.getDeclaredField("intAttrs");
        f.setAccessible(true);
        return ((Map<Integer, Integer>) f.get(null)).get(7);
    }

    private static void connect(ConnectivityManager cm, int type) {
        // A negative type means no network and sets the active info to null. Any other type gets a
        // connected NetworkInfo of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The service reacts to this broadcast, and idle lets it run before the caller reads
        // netType.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void theNetworkServiceTellsTheSdkWifiOrMobile() throws Exception {
        SettingsRoute.openMain();
        Intent start = SettingsRoute.startedService(ListenNetStateService.class);
        // Only create is run on the service, yet broadcasts already reach it afterwards.
        ServiceController<ListenNetStateService> service = Robolectric.buildService(ListenNetStateService.class, start).create();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connect(cm, ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is reported as 1 and mobile as 2.
        assertEquals(Integer.valueOf(1), netType());
        connect(cm, ConnectivityManager.TYPE_MOBILE);
        assertEquals(Integer.valueOf(2), netType());
        connect(cm, ConnectivityManager.TYPE_WIFI);
        connect(cm, -1); // no network: the last type stays
        assertEquals(Integer.valueOf(1), netType());
        service.destroy();
        connect(cm, ConnectivityManager.TYPE_MOBILE); // no one listens now
        // The value stays at 1 after destroy, so destroying the service stops the updates.
        assertEquals(Integer.valueOf(1), netType());
    }

    private static void pushRunning(boolean running) {
        // A RunningServiceInfo naming this app's PushService is listed when running is true;
        // otherwise the list is empty.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), PushService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    @Test
    public void closingTheMainScreenRestartsARunningPushServiceOnly() {
        // Each round opens a fresh main screen, once with PushService listed as running and once
        // without.
        for (boolean running : new boolean[]{true, false}) {
            SettingsRoute.openMain();
            ActivityController<MyEyeMainActivity> main = SettingsRoute.mainScreen;
            pushRunning(running);
            SettingsRoute.startedService(PushService.class); // earlier starts passed over
            main.pause().stop().destroy();
            idle();
            // Index 0 is this round's first broadcast, because the list is cleared at the end of
            // each round. It must carry the destroy action and target this app's own package.
            Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            assertEquals("com.mobile.myeye.pushservice.destroy", broadcast.getAction());
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), broadcast.getPackage());
            if (running) {
                // Only the running round sees PushService started again after the main screen is
                // destroyed.
                assertEquals(PushService.class.getName(),
                        SettingsRoute.startedService(PushService.class).getComponent().getClassName());
            } else {
                assertNull(SettingsRoute.startedService(PushService.class));
            }
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        }
    }
}
