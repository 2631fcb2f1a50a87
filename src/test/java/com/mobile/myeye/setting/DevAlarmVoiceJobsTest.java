/*
 * Robolectric tests of the alarm light and voice screen, custom voice recording and per-channel
 * voice upload, on a 4-channel recorder in the fake SDK world. IPCAlarmActivity saves the light
 * and the voice type. Choosing the custom voice while it has no sound opens
 * CustomRecordingActivity, whose recording leads to SelectChannelActivity, which uploads the sound
 * in chunks that the fake device records and exposes through Settings.received. The tests fake the
 * microphone with ShadowAudioRecord and playback with ShadowMediaPlayer, and clear the audio
 * source after each test.
 */
package com.mobile.myeye.setting;

import static com.mobile.myeye.setting.DevMediaJobsTest.cfg;
import static com.mobile.myeye.setting.DevSettingJobsTest.DVR;
import static com.mobile.myeye.setting.DevSettingJobsTest.idle;
import static com.mobile.myeye.setting.DevSettingJobsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lib.bean.DigitalHumanAbility;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.world.Settings;
import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.data.DataConverter;
import app.player.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class DevAlarmVoiceJobsTest {

    @After
    public void clear() {
        // The microphone source is held statically by the shadow, so it is cleared to keep it from
        // reaching other tests.
        ShadowAudioRecord.clearSource();
    }

    /** The recorder as the device list left it after login: 4 channels. */
    private static void listed() {
        // Replaces the device list with only the DVR, reporting 4 channels, which
        // SelectChannelActivity reads to build its channel rows.
        SDBDeviceInfo info = new SDBDeviceInfo();
        DataConverter.setValue(info.st_0_Devmac, DVR);
        SDK_ChannelNameConfigAll channels = new SDK_ChannelNameConfigAll();
        channels.nChnCount = 4;
        info.setChannel(channels);
        DeviceManager.getInstance().deviceList.clear();
        DeviceManager.getInstance().deviceList.add(info);
    }

    private static DigitalHumanAbility ability(int channel) {
        DigitalHumanAbility a = new DigitalHumanAbility();
        // Builds the ability from the fake device's config reply for the given channel, in the
        // form the alarm settings screen passes it on.
        a.onParse(World.reply("NetUse.DigitalHumanAbility", World.config(DVR, "NetUse.DigitalHumanAbility", channel)),
                "NetUse.DigitalHumanAbility");
        return a;
    }

    private static String voiceText(int channel, int voiceEnum) {
        // Converts the channel's voice-tip list to JSON and returns the text of the entry with the
        // given enum, or null when no entry matches.
        JSONArray tips = (JSONArray) JSON.toJSON(World.config(DVR, "Ability.VoiceTipType", channel));
        for (int i = 0; i < tips.size(); i++) {
            if (tips.getJSONObject(i).getIntValue("VoiceEnum") == voiceEnum) {
                return tips.getJSONObject(i).getString("VoiceText");
            }
        }
        return null;
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static SelectChannelActivity selectChannels(String path) {
        // The recording path is the only extra; idling lets the screen load its channels.
        SelectChannelActivity s = Robolectric.buildActivity(SelectChannelActivity.class,
                new Intent().putExtra("recordPath", path)).setup().get();
        idle();
        return s;
    }

    @Test
    public void lightVoiceAndVoiceTypeAreSavedThenACustomVoiceIsRecordedAndUploaded() throws Exception {
        open(DVR, "", 1);
        listed();
        Intent it = new Intent().putExtra("data", ability(1)).putExtra("devSn", DVR).putExtra("devChn", 1);
        IPCAlarmActivity a = Robolectric.buildActivity(IPCAlarmActivity.class, it).setup().get();
        idle();
        // Channel 1 starts with the light off (0) and the voice on (1).
        assertEquals(0, a.getViewValue(R.id.iv_alarm_light));
        assertEquals(1, a.getViewValue(R.id.iv_alarm_voice));
        a.findViewById(R.id.iv_alarm_light).performClick();
        a.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        assertTrue(cfg(DVR, "Detect.MotionDetectIPC", 1).getBooleanValue("TipEnable"));
        // Channel 0 is unchanged by a save on channel 1.
        assertFalse(cfg(DVR, "Detect.MotionDetectIPC", 0).getBooleanValue("TipEnable"));

        // voice type: "Alarm" chosen and saved
        a.findViewById(R.id.rl_alarm_voice_type).performClick();
        idle();
        // The voice-type picker is a fragment. Its list holds three tips, and index 2 is the
        // custom voice.
        ListView tips = a.fragment.listView;
        assertEquals(3, tips.getCount());
        tips.performItemClick(null, 0, 0);
        a.fragment.rootView.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(0, cfg(DVR, "Detect.MotionDetectIPC", 1).getIntValue("VoiceType"));

        // the custom voice has no sound yet: choosing it opens the recorder
        tips.performItemClick(null, 2, 2);
        Intent rec = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomRecordingActivity.class.getName(), rec.getComponent().getClassName());
        // Deleted first, so the length check below sees only this recording.
        new File(MyEyeApplication.appDir + "testRecord.pcm.wav").delete();
        CustomRecordingActivity r = Robolectric.buildActivity(CustomRecordingActivity.class, rec).setup().get();
        r.findViewById(R.id.iv_recording).performClick(); // asks for the microphone first
        assertTrue(shadowOf(r).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.RECORD_AUDIO));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        final AtomicInteger left = new AtomicInteger(80000); // five seconds of 8 kHz 16-bit sound
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Serves reads until the 80000 bytes are used up, then returns 0 on every call;
                // the max with 0 keeps n from going negative.
                int n = Math.min(size, Math.max(left.get(), 0));
                left.addAndGet(-n);
                return n;
            }
        });
        r.findViewById(R.id.iv_recording).performClick();
        // Waits up to 500 × 10 ms for the recorder's thread to drain the source before the looper
        // is advanced.
        for (int i = 0; i < 500 && left.get() > 0; i++) {
            Thread.sleep(10); // the microphone's five seconds, read by the recorder's thread
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the countdown ends the recording
        assertEquals(View.VISIBLE, r.findViewById(R.id.iv_confirm).getVisibility());
        String wav = MyEyeApplication.appDir + "testRecord.pcm.wav";
        // 80000 bytes of sound plus the standard 44-byte WAV header.
        assertEquals(80044, new File(wav).length());
        // listen to it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(5000, 0));
        r.findViewById(R.id.iv_recording).performClick();
        idle();
        assertEquals(View.VISIBLE, r.findViewById(R.id.iv_sound).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The sound icon hides once playback ends.
        assertEquals(View.INVISIBLE, r.findViewById(R.id.iv_sound).getVisibility());
        r.findViewById(R.id.iv_confirm).performClick();
        // Confirming the recording and pressing OK leads to channel selection with the recording
        // path.
        ok();
        Intent sel = shadowOf(r).getNextStartedActivity();
        assertEquals(SelectChannelActivity.class.getName(), sel.getComponent().getClassName());

        SelectChannelActivity s = selectChannels(sel.getStringExtra("recordPath"));
        assertEquals(3, s.channelItems.size()); // the digital channels 2 to 4
        // Item 1 stands for config channel 2, which offers no voice tips; voiceText(2, 550) stays
        // empty below.
        assertFalse(s.channelItems.get(1).isSupported());
        s.findViewById(R.id.rl_select_all).performClick();
        s.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals("Save_Success", ShadowToast.getTextOfLatestToast());
        // Each entry is {bytes in the chunk, last-chunk flag}.
        List<int[]> chunks = Settings.received(DVR);
        assertEquals(3, chunks.size());
        // The sound goes as 32768 + 32768 + 14464 (80000 - 65536) bytes, and only the last chunk
        // is flagged 1; the chunks add up to 80000, the file size less its 44 header bytes.
        assertArrayEquals(new int[]{32768, 0}, chunks.get(0));
        assertArrayEquals(new int[]{32768, 0}, chunks.get(1));
        assertArrayEquals(new int[]{80000 - 65536, 1}, chunks.get(2));
        // Entry 550 names the uploaded file on channels 1 and 3 only.
        assertEquals("customAlarmVoice.pcm", voiceText(1, 550));
        assertEquals("customAlarmVoice.pcm", voiceText(3, 550));
        assertEquals("", voiceText(2, 550));
    }

    @Test
    public void aShortFileGoesAsOneLastChunkAndAChannelWithoutVoiceTipsIsRefused() throws Exception {
        open(DVR, "", 2); // channel 3 plays no voice tips
        listed();
        File small = new File(MyEyeApplication.appDir + "small.pcm");
        try (FileOutputStream out = new FileOutputStream(small)) {
            // A 1000-byte file, smaller than the 32768-byte chunks seen in the first test.
            out.write(new byte[1000]);
        }
        SelectChannelActivity s = selectChannels(small.getPath());
        assertTrue(s.channelItems.get(1).isSelected()); // the channel live view showed
        s.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(1, Settings.received(DVR).size());
        // All 1000 bytes go as one chunk, flagged as the last one.
        assertArrayEquals(new int[]{1000, 1}, Settings.received(DVR).get(0));
        // The refusal is reported for the channel, and that channel's voice-tip entry stays empty.
        assertEquals("Channel2[2] Save_Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", voiceText(2, 550));

        // no channel chosen: nothing is sent
        s.channelItems.get(1).setSelected(false);
        s.findViewById(R.id.tv_save).performClick();
        assertEquals("Channel_Cannot_Empty", ShadowToast.getTextOfLatestToast());
    }
}
