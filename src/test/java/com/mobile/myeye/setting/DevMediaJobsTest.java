/*
 * Tests the audio-volume, image, storage and record screens: each reads the simulated device's
 * config, takes a user change and saves it back. It also holds the static `start`, `cfg` and
 * `save` helpers that the other setting tests import. `start` hands the device serial and channel
 * to a screen the way the menu does. `save` fails the test unless the save toast appears and the
 * screen finishes. Each test reopens its screen afterwards, which shows that the saved value is
 * read back.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.IPC;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.world.World;
import com.mobile.myeye.activity.FeedbackActivity;
import com.mobile.optimus.connect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevMediaJobsTest {

    /**
     * The extras `devSn` and `channel` are what the screens read. `setup` takes the activity to
     * resumed, and `idle` then lets its initial config reads finish.
     */
    static <T extends Activity> T start(Class<T> cls, String sn, int channel) {
        Intent it = new Intent().putExtra("devSn", sn).putExtra("channel", channel);
        T a = Robolectric.buildActivity(cls, it).setup().get();
        idle();
        return a;
    }

    /**
     * `JSON.toJSON` turns the config object into fastjson form. The cast only holds for configs
     * that are single objects, not arrays.
     */
    static JSONObject cfg(String sn, String name, int channel) {
        return (JSONObject) JSON.toJSON(World.config(sn, name, channel));
    }

    static void save(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // "Save_Success" is the toast text the save path shows in this test setup.
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioVolumeIsReadChangedAndSaved() {
        open(IPC, "cam123", 0);
        DevAudioVolumeSettingActivity a = start(DevAudioVolumeSettingActivity.class, IPC, 0);
        SeekBar bar = a.findViewById(R.id.seek_bar_audio);
        // The device's volume of 60 is shown on the seek bar.
        assertEquals(60, bar.getProgress());
        bar.setProgress(85);
        // The label beside the bar follows the progress at once, with no `idle` needed.
        assertEquals("85", ((TextView) a.findViewById(R.id.tv_progress_audio)).getText().toString());
        save(a, R.id.tv_save);
        assertEquals(85, start(DevAudioVolumeSettingActivity.class, IPC, 0).volumeSeekBar.getProgress());
    }

    @Test
    public void imageFlipIsReadChangedAndSaved() {
        open(DVR, "", 1);
        DevImageSettingActivity a = start(DevImageSettingActivity.class, DVR, 1);
        // On DVR channel 1, the flip switch starts unchecked and visible.
        CompoundButton flip = a.findViewById(R.id.iv_dev_image_filp);
        assertTrue(!flip.isChecked() && flip.isShown());
        flip.performClick();
        save(a, R.id.iv_dev_video_setting_save_btn);
        assertEquals(1, cfg(DVR, "Camera.Param", 1).getIntValue("PictureFlip"));
        // One flip click sets both `PictureFlip` and `PictureMirror` on channel 1.
        assertEquals(1, cfg(DVR, "Camera.Param", 1).getIntValue("PictureMirror"));
        // Channel 0 keeps its hex-string form, which shows the save touched only the opened
        // channel.
        assertEquals("0x00000000", cfg(DVR, "Camera.Param", 0).getString("PictureFlip"));
        assertTrue(((CompoundButton) start(DevImageSettingActivity.class, DVR, 1)
                .findViewById(R.id.iv_dev_image_filp)).isChecked());
    }

    @Test
    public void storageSizesShownOverwriteSavedAndHiddenLogExport() throws Exception {
        open(DVR, "", 0);
        DevMemorySettingActivity a = start(DevMemorySettingActivity.class, DVR, 0);
        String total = ((TextView) a.findViewById(R.id.tv_dev_memory_total)).getText().toString();
        String remain = ((TextView) a.findViewById(R.id.tv_dev_memory_remain)).getText().toString();
        // Total and remaining sizes must differ, and neither may be raw text starting with "Dev".
        assertTrue(total + " " + remain, !total.equals(remain) && !total.startsWith("Dev"));
        CompoundButton cover = a.findViewById(R.id.iv_dev_memory_is_cover);
        assertTrue(cover.isChecked());
        // Four clicks on the `rl_feedback` row come before the click on `btn_feedback`, which
        // starts the feedback screen.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.rl_feedback).performClick();
        }
        a.findViewById(R.id.btn_feedback).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // The started screen gets a zip file path, and the zip must contain a `StorageInfo.json`
        // entry.
        assertTrue(new java.util.zip.ZipFile(next.getStringExtra("filePath")).getEntry("StorageInfo.json") != null);
        cover.performClick();
        save(a, R.id.iv_dev_video_setting_save_btn);
        // With the cover switch turned off, `OverWrite` is saved as `StopRecord`.
        assertEquals("StopRecord", cfg(DVR, "General.General", -1).getString("OverWrite"));
        assertTrue(!((CompoundButton) start(DevMemorySettingActivity.class, DVR, 0)
                .findViewById(R.id.iv_dev_memory_is_cover)).isChecked());
    }

    @Test
    public void recordSettingsOpenWithoutChangeThenSaveWhatTheUserSets() {
        open(DVR, "", 0);
        // Takes a snapshot of both record configs in JSON form, so that a save without edits can
        // be compared field by field.
        Object before = JSON.toJSON(new Object[]{World.config(DVR, "Record", 0), World.config(DVR, "ExtRecord", 0)});
        DevVideoSettingActivity a = start(DevVideoSettingActivity.class, DVR, 0);
        // Pre-record 4 and mode position 2 are read from the device's `Record` config.
        assertEquals(4, ((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).getProgress());
        assertEquals(2, ((Spinner) a.findViewById(R.id.sp_record_mode)).getSelectedItemPosition());
        save(a, R.id.iv_dev_video_setting_save_btn);
        // Saving untouched values must leave `Record` and `ExtRecord` exactly as before.
        assertEquals(before, JSON.toJSON(new Object[]{World.config(DVR, "Record", 0), World.config(DVR, "ExtRecord", 0)}));

        a = start(DevVideoSettingActivity.class, DVR, 0);
        ((Spinner) a.findViewById(R.id.sp_record_mode)).setSelection(0);
        ((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).setProgress(2);
        ((SeekBar) a.findViewById(R.id.st_4_iPacketLength)).setProgress(30);
        // `idle` lets the spinner's selection listener run before the save reads the form.
        idle();
        save(a, R.id.iv_dev_video_setting_save_btn);
        JSONObject rec = cfg(DVR, "Record", 0);
        // Mode position 0 is saved as `ManualRecord`.
        assertEquals("ManualRecord", rec.getString("RecordMode"));
        assertEquals(2, rec.getIntValue("PreRecord"));
        assertEquals(30, rec.getIntValue("PacketLength"));
        // `ExtRecord` keeps `ClosedRecord`, so the new mode goes only to `Record`.
        assertEquals("ClosedRecord", cfg(DVR, "ExtRecord", 0).getString("RecordMode"));
    }
}
