/*
 * Drives the channel picker dialog on the remote playback screen after logging in with three
 * devices and opening the first one from the main list. The static helpers tap group and child
 * rows of the dialog's ExpandableListView by flat position and read row labels from the dialog's
 * adapter. The test then checks the device rows, how an offline device is handled, channel
 * ticking, the playback cap and the channels handed back to the screen's playInfos.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.MainScreenJobsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.entity.PlayInfo;
import com.lib.world.World;
import com.mobile.myeye.dialog.DeviceListDialog;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelPickerJobsTest {
    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
        app.ui.dialog.LoadingDialog.show((android.app.Activity) null);
    }

    static void tapGroup(DeviceListDialog d, int group) {
        ExpandableListView list = d.deviceListView;
        // Turns the group index into a flat list position and clicks it with no view. Draining the
        // main looper afterwards makes sure any expansion or toast posted there has happened
        // before the caller asserts.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, pos, group);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String tapChild(DeviceListDialog d, int group, int child) {
        ExpandableListView list = d.deviceListView;
        // The child row comes from the adapter, not from the list's children, so its label can be
        // read even when the row is off screen. That same view is handed to the click.
        View row = d.adapter.getChildView(group, child, false, null, list);
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row, pos, child);
        // Returns the text of the row's first child, which the test compares with channel names.
        return ((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString();
    }

    static String groupText(DeviceListDialog d, int group) {
        return ((TextView) ((LinearLayout) d.adapter.getGroupView(group, false, null, d.deviceListView)).getChildAt(0)).getText().toString();
    }

    @Test
    public void channelPickerShowsDevicesWithStateAndChannelNamesAndHandsUpToFourToPlayback() {
        MyEyeMainActivity main = login("a1b2c3d4e5f60718", "f0e1d2c3b4a59687", "0a1b2c3d4e5f6071");
        shadowOf(main.devicePage.listView).populateItems();
        shadowOf(main.devicePage.listView).performItemClick(0); // the garden recorder: live view, then playback
        RemotePlayActivity play = Robolectric.buildActivity(RemotePlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        play.findViewById(R.id.btn_device_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DeviceListDialog d = play.deviceListDialog;
        assertTrue(d.isAdded());
        assertEquals("Garden DVR", groupText(d, 0));
        assertEquals("Front door", groupText(d, 1));
        // An offline device carries the Device_not_online suffix. Tapping it shows that text as a
        // toast and leaves the group closed.
        assertEquals("Shed (Device_not_online)", groupText(d, 2));
        tapGroup(d, 2);
        assertEquals("Device_not_online", ShadowToast.getTextOfLatestToast());
        assertFalse(d.deviceListView.isGroupExpanded(2));
        tapGroup(d, 1);
        assertTrue(d.deviceListView.isGroupExpanded(1));
        assertEquals("Door", tapChild(d, 1, 0));
        tapGroup(d, 0);
        assertTrue(d.deviceListView.isGroupExpanded(0));
        // the current channel (Gate) comes ticked
        assertEquals("Garden", tapChild(d, 0, 1));
        assertEquals("Garage", tapChild(d, 0, 2));
        assertEquals("Yard", tapChild(d, 0, 3));
        // Five are ticked so far: Gate from the start, plus Garden, Garage and Yard on the garden
        // recorder and Door on the front door. The button shows that count.
        assertEquals("start_playback(5)", d.backPlayButton.getText().toString());
        d.backPlayButton.performClick();
        // Playing five is refused with the max_replay_count toast. Tapping a ticked child again
        // unticks it, which brings the count down to four.
        assertEquals("max_replay_count", ShadowToast.getTextOfLatestToast());
        tapChild(d, 1, 0); // untick the door
        d.backPlayButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isAdded());
        // Only the four garden channels reach the playback screen, as channels 0 to 3 of the
        // garden recorder's serial, in order.
        assertEquals(4, play.playInfos.size());
        for (int i = 0; i < 4; i++) {
            PlayInfo info = play.playInfos.get(i);
            assertEquals("a1b2c3d4e5f60718", info.getDevId());
            assertEquals(i, info.getChannel());
        }
    }
}
