/*
 * Tests the launch screen. It finishes itself, starts LoginPageActivity, creates the snapshot,
 * push-image and log folders, and moves StatusChecker off -1. launch builds the screen, checks
 * those first two effects and returns the intent, so the test can read its is_aoto_login extra
 * before and after the stored preference changes.
 */
package com.mobile.myeye.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.path.PathManager;
import app.player.util.PreferenceUtils;
import app.status.StatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Intent launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void makesTheFoldersAndOpensLoginWithAutoLoginUnlessTurnedOff() {
        // Setting -1 first lets the later assertion show that the launch changed the status.
        StatusChecker.getInstance().setStatus(-1);
        // A null singleton makes PathManager create itself again, so the folder checks apply to
        // this run.
        PathManager.sInstance = null; // made anew under this test's folders
        Intent next = launch();
        // With no stored preference, the extra turns auto-login on.
        assertTrue(next.getBooleanExtra("is_aoto_login", false));
        PathManager paths = PathManager.sInstance;
        assertTrue(new File(paths.getSnapshotPath()).isDirectory());
        assertTrue(new File(paths.getPushImgPath()).isDirectory());
        assertTrue(new File(paths.getLogPath()).isDirectory());
        assertFalse(StatusChecker.getInstance().status == -1);
        // the stored flag is inverted: true turns auto-login off
        PreferenceUtils prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("is_aoto_login", true);
        // After true is stored, the same launch sends false.
        assertFalse(launch().getBooleanExtra("is_aoto_login", true));
        prefs.putBoolean("is_aoto_login", false); // the settings object outlives this test
    }
}
