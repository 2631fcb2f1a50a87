/*
 * Robolectric unit tests pin down three rules the playback screens use. ChannelBitmapParser turns
 * one bitmap byte into two minute flags in DeviceManager's shared channelFlags map. TimeGridModel
 * builds timeline tiles at hour or ten-minute steps and keeps the current time as seconds of the
 * day. Search results are sorted by start time. Because channelFlags lives in a singleton, setUp
 * clears it before each test.
 */
package com.mobile.myeye.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.data.DataConverter;
import app.device.model.TimeGridModel;
import app.player.DeviceManager;
import app.player.view.ChannelBitmapParser;

/** The rules the playback screens rest on: recorded-minute flags, the timeline's tiles, file order. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    @Before
    public void setUp() {
        DeviceManager.getInstance().channelFlags.clear();
    }

    /**
     * A minute missing from the map counts as not flagged.
     */
    static boolean flag(int minute) {
        return Boolean.TRUE.equals(DeviceManager.getInstance().channelFlags.get(minute));
    }

    @Test
    public void aBitmapByteFlagsItsTwoMinutesLowNibbleFirst() {
        ChannelBitmapParser parser = new ChannelBitmapParser();
        // Byte index 3 covers minutes 6 and 7, two minutes per byte: the low nibble sets minute 6
        // and the high nibble sets minute 7. The call returns the first flagged minute, or -1 if
        // neither is flagged.
        assertEquals(6, parser.parseChannelByte(3, (byte) 0x01));
        assertTrue(flag(6));
        assertFalse(flag(7));
        // Each call rewrites both minutes' flags: 0x20 sets minute 7 and clears minute 6 from the
        // call before, and 0x12 flags both and returns 6.
        assertEquals(7, parser.parseChannelByte(3, (byte) 0x20));
        assertFalse(flag(6));
        assertTrue(flag(7));
        assertEquals(6, parser.parseChannelByte(3, (byte) 0x12));
        assertTrue(flag(6) && flag(7));
        assertEquals(-1, parser.parseChannelByte(3, (byte) 0));
        assertFalse(flag(6) || flag(7));
    }

    @Test
    public void theTimelineHasATileAnIntervalWithBlankTilesAroundAndKeepsSecondsOfTheDay() {
        TimeGridModel model = new TimeGridModel();
        char[][] grid = model.createEmptyGrid();
        grid[6][0] = 1; // 01:00 to 01:10
        model.buildTimeline(grid);
        // Half the columns are blank tiles before the first hour, and the first item is an empty
        // map.
        int blank = model.columns / 2;
        assertEquals(24 + model.columns, model.items.size());
        assertTrue(model.items.get(0).isEmpty());
        // The tile for an hour sits at blank + hour, so 01:00 is at blank + 1.
        Map<String, Object> one = model.items.get(blank + 1);
        assertEquals("01:00", one.get("time"));
        // The tile's data holds the grid row itself, the same array and not a copy.
        assertSame(grid[6], ((char[][]) one.get("data"))[0]);
        model.setInterval(10);
        // Ten-minute steps give 24 × 6 = 144 tiles plus the blank ones; the seventh ten-minute
        // tile, blank + 7, is 01:10.
        assertEquals(144 + model.columns, model.items.size());
        assertEquals("01:10", model.items.get(blank + 7).get("time"));
        // hour holds minutes of the day, minute the seconds: 01:02:05
        model.setCurrentSeconds(3725);
        // 3725 = 62 × 60 + 5, so hour holds 62 and minute holds 5, while getTotalMinutes and
        // getLastSeconds both give back 3725 seconds.
        assertEquals(62, model.hour);
        assertEquals(5, model.minute);
        assertEquals(3725, model.getTotalMinutes());
        assertEquals(3725, model.getLastSeconds());
    }

    static H264_DVR_FILE_DATA file(int hour) {
        // A file on one fixed day that begins at hour:00; only the end's hour and minute are set,
        // to hour:30, and all other fields keep their defaults.
        H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
        f.st_3_beginTime.st_0_year = 2026;
        f.st_3_beginTime.st_1_month = 3;
        f.st_3_beginTime.st_2_day = 1;
        f.st_3_beginTime.st_4_hour = hour;
        f.st_4_endTime.st_4_hour = hour;
        f.st_4_endTime.st_5_minute = 30;
        return f;
    }

    @Test
    public void foundFilesComeNewestFirstUnlessAscending() {
        // Three files out of order, at hours 9, 2 and 14, turned into the byte form a search
        // answer carries.
        byte[] found = DataConverter.toBytes(new H264_DVR_FILE_DATA[]{file(9), file(2), file(14)});
        Message msg = Message.obtain();
        msg.what = 5101;
        // arg1 equals the number of files in the bytes.
        msg.arg1 = 3;
        ChannelBitmapParser searcher = new ChannelBitmapParser();
        // The answer is fed straight to OnFunSDKResult, with the bytes as the MsgContent data.
        searcher.OnFunSDKResult(msg, new MsgContent(0, 0, "", found, 0));
        List<H264_DVR_FILE_DATA> files = searcher.getFiles();
        // By default the order is newest first: hour 14 first and hour 2 last.
        assertEquals(14, files.get(0).st_3_beginTime.st_4_hour);
        assertEquals(2, files.get(2).st_3_beginTime.st_4_hour);
        searcher.setAscending(true);
        searcher.OnFunSDKResult(msg, new MsgContent(0, 0, "", found, 0));
        // With ascending set, the same answer puts hour 2 first.
        assertEquals(2, searcher.getFiles().get(0).st_3_beginTime.st_4_hour);
        assertEquals(3, searcher.getFiles().size()); // each answer replaces the list
    }
}
