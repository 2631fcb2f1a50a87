/*
 * Robolectric tests of rules behind the live screen, reusing LiveJobsTest's setup, helpers and
 * simulated devices. They cover the screen wake lock held while any video surface exists and the
 * window state each start error code maps to. They also cover how the grid size follows the window
 * count, where paging stops, which stream type several windows may use, and that leaving the
 * screen stops its streams.
 */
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
    public void setUp() throws Exception {
        // Runs LiveJobsTest's setUp on a throwaway instance, so both classes start from the same
        // reset app, local device list and channel counts.
        new LiveJobsTest().setUp();
    }

    @org.junit.After
    public void tearDown() throws Exception {
        LoginJobsTest.fresh();
    }

    @Test
    public void theScreenStaysOnWhileAVideoSurfaceExists() {
        // Dropping the cached ScreenWakeLock makes this screen create a new one, so the latest
        // wake lock is the one it holds.
        ScreenWakeLock.instance = null;
        World.devices.get(LiveJobsTest.DVR).configs.remove("SystemFunction");
        MonitorActivity a = LiveJobsTest.open(LiveJobsTest.DVR, 0, 1, 2, 3);
        java.util.List<SurfaceHolder.Callback> callbacks = new java.util.ArrayList<>();
        for (app.display.BasePlayPresenter<?> p : a.players) {
            android.view.SurfaceView wnd = p.wndLayout.getWnd(0);
            callbacks.addAll(shadowOf(wnd).getFakeSurfaceHolder().getCallbacks());
        }
        // One SurfaceHolder callback per window, since DVR without split support gets four players
        // with one surface each.
        assertEquals(4, callbacks.size());
        for (SurfaceHolder.Callback c : callbacks) {
            c.surfaceCreated(null);
        }
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock follows the surface count: it stays held after three of the four are destroyed,
        // and only the last one releases it.
        for (int i = 0; i < 3; i++) {
            callbacks.get(i).surfaceDestroyed(null);
        }
        assertTrue(lock.isHeld());
        callbacks.get(3).surfaceDestroyed(null);
        assertFalse(lock.isHeld());
    }

    @Test
    public void windowStatesFollowTheErrorCodesOfAStart() {
        MonitorActivity a = LiveJobsTest.open(LiveJobsTest.DVR, 0);
        app.preview.fisheye.FishEyePlayPresenter p = a.players[0];
        // Pairs of an error code sent in message 5501 and the window state it must yield, e.g.
        // -215124 and ERR_OFFLINE both give 13 and 0 gives 0. The message carries the player's own
        // play handle so the presenter takes it as its reply.
        int[][] codes = {{-215131, 1}, {-215121, 14}, {-10122, 15}, {-215124, 13}, {-70121, 17}, {-201117, 18},
                {World.ERR_OFFLINE, 13}, {0, 0}};
        for (int[] c : codes) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 5501;
            msg.arg1 = c[0];
            p.OnFunSDKResult(msg, new com.lib.MsgContent(p.getPlayHandle(), 0, LiveJobsTest.DVR, null, 0));
            assertEquals("code " + c[0], c[1], p.getPlayState(0));
        }
    }

    @Test
    public void windowsAreCountedByGridAndPagesStopAtTheEnds() {
        com.lib.world.Live.streams.clear();
        World.devices.get(LiveJobsTest.DVR).configs.remove("SystemFunction");
        MonitorActivity a = LiveJobsTest.open(LiveJobsTest.DVR, 0, 1, 2, 3);
        // Pairs of windows asked for and the grid computeViewCount sets, a square in each case
        // here: 2 gives 4, 5 gives 9, 10 gives 16.
        int[][] grids = {{1, 1}, {2, 4}, {4, 4}, {5, 9}, {9, 9}, {10, 16}};
        for (int[] g : grids) {
            a.computeViewCount(g[0]);
            assertEquals(g[1], a.viewCount);
        }
        a.findViewById(com.mobile.optimus.connect.R.id.btnWndSelect9).performClick();
        assertEquals(4, a.players.length); // only four channels to show
        a.findViewById(com.mobile.optimus.connect.R.id.btnWndSelect1).performClick();
        assertEquals(1, a.players.length);
        a.multiWinCallback.onLoadNextGroup(a.players[0], 0, 1); // before the first channel: stays
        assertEquals(0, a.players[0].getChannel());
        for (int ch = 1; ch < 4; ch++) {
            a.multiWinCallback.onLoadNextGroup(a.players[0], 1, 1);
            assertEquals(ch, a.players[0].getChannel());
        }
        assertEquals(1, openStreams()); // the windows paged away from stop
        a.multiWinCallback.onLoadNextGroup(a.players[0], 1, 1); // past the last: stays
        assertEquals(3, a.players[0].getChannel());
        a.findViewById(com.mobile.optimus.connect.R.id.btnWndSelect4).performClick();
        assertEquals(4, a.players.length);
        // in several windows only HD -> SD is allowed
        a.findViewById(com.mobile.optimus.connect.R.id.fl_hd_sd).performClick();
        int type = a.players[a.multiWinLayout.getSelectedId()].getStreamType(0);
        assertEquals(1, type);
        a.findViewById(com.mobile.optimus.connect.R.id.fl_hd_sd).performClick();
        assertEquals("Can_not_use_HD_in_this_mode", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Drives the screen through pause, stop and destroy, the way leaving it would.
        LiveJobsTest.controller.pause().stop().destroy();
        assertEquals(0, openStreams()); // leaving stops every stream
    }

    /**
     * Counts the simulated streams not marked stopped, across all devices.
     */
    static int openStreams() {
        int open = 0;
        for (com.lib.world.Live.Stream st : com.lib.world.Live.streams.values()) {
            open += st.stopped ? 0 : 1;
        }
        return open;
    }
}
