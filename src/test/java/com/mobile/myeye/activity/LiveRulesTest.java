package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.lib.world.World;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import app.display.ScreenWakeLock;

@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

    @Before
    public void setUp() {
        new LiveJobsTest().setUp();
    }

    @Test
    public void theScreenStaysOnWhileAVideoSurfaceExists() {
        ScreenWakeLock.instance = null;
        World.devices.get(LiveJobsTest.DVR).configs.remove("SystemFunction");
        MonitorActivity a = LiveJobsTest.open(LiveJobsTest.DVR, 0, 1, 2, 3);
        java.util.List<SurfaceHolder.Callback> callbacks = new java.util.ArrayList<>();
        for (app.display.BasePlayPresenter<?> p : a.players) {
            android.view.SurfaceView wnd = p.wndLayout.getWnd(0);
            callbacks.addAll(shadowOf(wnd).getFakeSurfaceHolder().getCallbacks());
        }
        assertEquals(4, callbacks.size());
        for (SurfaceHolder.Callback c : callbacks) {
            c.surfaceCreated(null);
        }
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        for (int i = 0; i < 3; i++) {
            callbacks.get(i).surfaceDestroyed(null);
        }
        assertTrue(lock.isHeld());
        callbacks.get(3).surfaceDestroyed(null);
        assertFalse(lock.isHeld());
    }
}
