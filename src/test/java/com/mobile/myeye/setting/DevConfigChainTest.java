/*
 * Checks two ways the config screens react to the device's state, using the simulated `World`
 * backend. A config the device lacks hides its screen row. A save that fails keeps the screen
 * open. `open` must run before `start` each time, since it resets `World` and the app's
 * singletons.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevMediaJobsTest.start;
import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lib.world.World;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.ErrorHandler;

/** The config screens' read and save chain (BaseConfigActivity with its ConfigHelpers). */
@RunWith(RobolectricTestRunner.class)
public class DevConfigChainTest {

    @Test
    public void aConfigTheDeviceLacksHidesItsRowAndAFailedSaveKeepsTheScreen() {
        open(DVR, "", 0);
        // Removing `General.General` before the screen starts means the memory screen reads no
        // such config, and the test expects its overwrite row to be gone.
        World.device(DVR).configs.remove("General.General");
        DevMemorySettingActivity a = start(DevMemorySettingActivity.class, DVR, 0);
        assertEquals(View.GONE, a.findViewById(R.id.rl_dev_memory_is_cover).getVisibility());

        // A second `open` resets `World`, so the removed config is back for the image screen.
        open(DVR, "", 0);
        DevImageSettingActivity image = start(DevImageSettingActivity.class, DVR, 0);
        image.findViewById(R.id.iv_dev_image_filp).performClick();
        World.device(DVR).online = false; // the recorder went away meanwhile
        image.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
        // `idle` runs the queued main-looper work, so the save's reply and its toast arrive before
        // the asserts.
        idle();
        assertEquals(ErrorHandler.getErrorMessage(World.ERR_OFFLINE), ShadowToast.getTextOfLatestToast());
        // The offline error shows as a toast and the screen does not finish, so the user's pending
        // flip is kept.
        assertFalse(image.isFinishing());
        World.device(DVR).online = true;
        // The flip set before the failed save is still pending, so this retry needs no new click.
        image.findViewById(R.id.iv_dev_video_setting_save_btn).performClick();
        idle();
        assertTrue(image.isFinishing());
        // Channel 0 now holds `PictureFlip` as 1, which proves the retried save wrote the change
        // kept from before the failure.
        assertEquals(1, ((JSONObject) World.config(DVR, "Camera.Param", 0)).getIntValue("PictureFlip"));
    }
}
