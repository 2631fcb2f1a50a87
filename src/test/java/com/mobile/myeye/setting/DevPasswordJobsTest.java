/*
 * Tests the password screen against the simulated device's login. A good change updates both the
 * device and the app's stored password. A mismatch or a wrong old password changes neither and
 * keeps the screen open. `open` must run first, since the screen is built without an intent and
 * works on the device that `open` makes current.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevSettingJobsTest.IPC;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.world.World;
import com.mobile.optimus.connect.R;
import app.ui.dialog.ErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevPasswordJobsTest {

    /**
     * Fills the old, new and confirm fields in that order, then presses save and lets the reply
     * arrive before returning the screen.
     */
    private DevModifyPwd change(String old, String pwd, String confirm) {
        DevModifyPwd a = Robolectric.buildActivity(DevModifyPwd.class).setup().get();
        idle();
        ((EditText) a.findViewById(R.id.etPwd1)).setText(old);
        ((EditText) a.findViewById(R.id.etPwd2)).setText(pwd);
        ((EditText) a.findViewById(R.id.etPwd3)).setText(confirm);
        a.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
        idle();
        return a;
    }

    @Test
    public void passwordChangeIsSavedOnTheDeviceAndInTheApp() {
        open(IPC, "cam123", 0);
        DevModifyPwd a = change("cam123", "n3w-pass", "n3w-pass");
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The app's stored password for the IPC is now the new one, so a fresh login succeeds.
        assertEquals("n3w-pass", FunSDK.DevGetLocalPwd(IPC));
        assertEquals(0, World.login(IPC));
        // the old password no longer opens the device
        FunSDK.DevSetLocalPwd(IPC, "admin", "cam123");
        // Setting the old password locally again makes the login fail with `ERR_PASSWORD`.
        assertEquals(World.ERR_PASSWORD, World.login(IPC));
    }

    @Test
    public void wrongOldPasswordOrMismatchedNewOnesAreRefused() {
        open(IPC, "cam123", 0);
        DevModifyPwd a = change("cam123", "one", "two");
        // The confirm mismatch is caught before the device is asked, and "Password_not_same"
        // shows.
        assertEquals("Password_not_same", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a = change("wrong", "one", "one");
        // A wrong old password comes back from the device as `ERR_PASSWORD`, and its message is
        // shown.
        assertEquals(ErrorHandler.getErrorMessage(World.ERR_PASSWORD), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After both refusals, the stored password and the login still use "cam123".
        assertEquals("cam123", FunSDK.DevGetLocalPwd(IPC));
        assertEquals(0, World.login(IPC));
    }
}
