/*
 * Checks the wireless peripheral screen of a camera and the pairing flow it starts, using the
 * open, start and idle helpers shared with the sibling tests. The first test lists, renames,
 * deletes and pairs peripherals, checking both the screen's list and the camera's stored config.
 * The second test checks that a recorder without wireless alarm support closes the screen.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevMediaJobsTest.start;
import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.IPC;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lib.world.World;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevWirelessJobsTest {

    /**
     * Reads the camera's stored list of paired peripherals through World.config and converts it to
     * a fastjson array, so assertions check what was saved rather than what the screen holds.
     */
    private static JSONArray added() {
        return (JSONArray) JSON.toJSON(World.config(IPC, "Consumer.AddedAlarmDev", -1));
    }

    /**
     * Acts on whichever dialog opened last: it types the name into the first child of the dialog's
     * custom layout, confirms, and idles the looper so the save and any toast have run before the
     * caller asserts.
     */
    private static void rename(String name) {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.customLayout.getChildAt(0)).setText(name);
        dialog.confirmButton.performClick();
        idle();
    }

    @Test
    public void peripheralsAreListedRenamedDeletedAndPaired() {
        open(IPC, "cam123", 0);
        WirelessModulesActivity a = start(WirelessModulesActivity.class, IPC, 0);
        assertEquals(2, a.deviceList.size());
        assertEquals("Back door", a.deviceList.get(0).getDevName());

        a.listView.performItemClick(null, 1, 1); // the list's first row follows its header
        // An overlong name is refused with a toast, and the stored entry keeps its old name.
        rename("A name much longer than twenty bytes");
        assertEquals("device_input_too_long_failure", ShadowToast.getTextOfLatestToast());
        assertEquals("Back door", added().getJSONObject(0).getString("DevName"));
        rename("Garage door");
        assertEquals("Garage door", added().getJSONObject(0).getString("DevName"));
        assertEquals("Garage door", a.deviceList.get(0).getDevName());

        // Because of the header, position 2 is the second peripheral; confirming removes it from
        // both the stored list and the screen's list.
        a.onItemLongClick(a.listView, null, 2, 2);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        idle();
        assertEquals(1, added().size());
        assertEquals(1, a.deviceList.size());

        // pairing a smoke detector
        a.findViewById(R.id.iv_dev_video_setting_add_btn).performClick();
        // Robolectric only records the launch, so the test builds the species picker from that
        // intent and later hands its result back through receiveResult.
        Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
        WirelessSpeciesActivity species = Robolectric.buildActivity(WirelessSpeciesActivity.class, it).setup().get();
        idle();
        GridView grid = species.findViewById(R.id.gridview);
        // Picking position 3 of the species grid shows a guide dialog, and submitting it pairs the
        // detector.
        grid.performItemClick(null, 3, 3);
        assertTrue(species.guideDialog.isShowing());
        species.submitButton.performClick();
        idle();
        assertEquals("Add_Remote_Device_Successful", ShadowToast.getTextOfLatestToast());
        assertTrue(species.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(species).getResultCode());
        // Forwarding the picker's result makes the list reload, with the new peripheral second
        // under its default name.
        shadowOf(a).receiveResult(it, Activity.RESULT_OK, shadowOf(species).getResultIntent());
        idle();
        assertEquals(2, a.deviceList.size());
        assertEquals("Smoke_Detector", a.deviceList.get(1).getDevName());
        rename("Kitchen smoke"); // the new one is offered for naming
        assertEquals("Kitchen smoke", added().getJSONObject(1).getString("DevName"));
    }

    @Test
    public void aDeviceWithoutWirelessAlarmsClosesTheScreen() {
        // Set up without wireless alarm support, the recorder makes the screen toast and finish
        // while it starts.
        open(DVR, "", 0);
        WirelessModulesActivity a = start(WirelessModulesActivity.class, DVR, 0);
        assertEquals("No_Support_Wireless", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
