// Stand-in world: a device's record files, playback and downloads. Not a vendor class; FunSDK answers through it.
// Each channel holds a day of record files computed from the asked date (some days hold none), so any date has the
// same files each time; searches, playback times, thumbnails and downloads are answered from them.
package com.lib.world;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.lib.MsgContent;
import com.lib.SdkAnswers;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.data.DataConverter;

public final class Records {
    // Record types of the files: bits of the type word that searches send.
    public static final int TYPE_REGULAR = 7;
    public static final int TYPE_ALARM = 18;
    // Download steps: progress is reported every STEP_MS, the end after STEPS.
    public static final int STEPS = 4;
    public static final int STEP_MS = 500;

    private static final Handler main = new Handler(Looper.getMainLooper());
    // Open playbacks by play handle: {user handle, device, date "yyyy-MM-dd", second of the day, speed}.
    private static final Map<Integer, Object[]> plays = new HashMap<>();
    // Running downloads by download handle: the steps still to post.
    private static final Map<Integer, List<Runnable>> downloads = new HashMap<>();

    private Records() {
    }

    // The record layout of a device: configs-playback.json's "Record.Files" {"alarmEvery": n hours}.
    private static JSONObject layout(String devId) {
        Object v = World.config(devId, "Record.Files", -1);
        return v instanceof JSONObject ? (JSONObject) v : new JSONObject();
    }

    /**
     * The files a channel recorded on a day, oldest first: none on every 5th day (counted from the date and the
     * channel); else a half-hour regular file at the start of most hours and a five-minute alarm file at :40 of some.
     */
    public static synchronized List<H264_DVR_FILE_DATA> files(String devId, int ch, int year, int month, int day) {
        List<H264_DVR_FILE_DATA> list = new ArrayList<>();
        World.Device d = World.device(devId);
        if (d == null || ch < 0 || ch >= Math.max(1, d.channels.size())) {
            return list;
        }
        JSONObject layout = layout(devId);
        int every = layout.getIntValue("alarmEvery") > 0 ? layout.getIntValue("alarmEvery") : 3;
        int seed = year * 372 + month * 31 + day + ch;
        if (seed % 5 == 0) {
            return list;
        }
        for (int h = 0; h < 24; h++) {
            if ((h + seed) % 4 != 0) {
                list.add(file(ch, year, month, day, h * 3600, h * 3600 + 1799, TYPE_REGULAR));
            }
            if ((h + seed) % every == 0) {
                list.add(file(ch, year, month, day, h * 3600 + 2400, h * 3600 + 2699, TYPE_ALARM));
            }
        }
        return list;
    }

    private static H264_DVR_FILE_DATA file(int ch, int y, int m, int d, int begin, int end, int type) {
        H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
        f.st_0_ch = ch;
        f.st_1_size = (end - begin + 1) * 64;
        time(f.st_3_beginTime, y, m, d, begin);
        time(f.st_4_endTime, y, m, d, end);
        DataConverter.setValue(f.st_2_fileName, String.format(Locale.US,
                "/idea0/%04d-%02d-%02d/%03d/%s-%s[%s][@%x][0].h264", y, m, d, ch,
                clock(begin, "."), clock(end, "."), type == TYPE_ALARM ? "A" : "R", begin));
        return f;
    }

    private static void time(SDK_SYSTEM_TIME t, int y, int m, int d, int sec) {
        t.st_0_year = y;
        t.st_1_month = m;
        t.st_2_day = d;
        t.st_4_hour = sec / 3600;
        t.st_5_minute = sec / 60 % 60;
        t.st_6_second = sec % 60;
    }

    private static String clock(int sec, String sep) {
        return String.format(Locale.US, "%02d%s%02d%s%02d", sec / 3600, sep, sec / 60 % 60, sep, sec % 60);
    }

    // A file's record type, as its name tells it.
    static int type(H264_DVR_FILE_DATA f) {
        return DataConverter.bytesToString(f.st_2_fileName).contains("[A]") ? TYPE_ALARM : TYPE_REGULAR;
    }

    // A type word names record types in its low 26 bits; none, or none this world records, means every file.
    static boolean typeMatches(int word, int type) {
        int bits = word & 0x3FFFFFF;
        int known = (1 << TYPE_REGULAR) | (1 << TYPE_ALARM);
        return (bits & known) == 0 || (bits & (1 << type)) != 0;
    }

    /** DevFindFile: the files of the asked channel and span, answered as 5101 with their count and structs. */
    public static int findFile(int handle, String devId, byte[] findInfo, int maxCount, int seq) {
        int err = World.login(devId);
        if (err != 0) {
            SdkAnswers.answer(handle, 5101, err, 0, new MsgContent(handle, seq, devId, null, 0));
            return 0;
        }
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        DataConverter.bytesToObj(info, findInfo);
        long from = info.st_2_startTime.st_3_dwHour * 3600L + info.st_2_startTime.st_4_dwMinute * 60
                + info.st_2_startTime.st_5_dwSecond;
        long to = info.st_3_endTime.st_3_dwHour * 3600L + info.st_3_endTime.st_4_dwMinute * 60
                + info.st_3_endTime.st_5_dwSecond;
        List<H264_DVR_FILE_DATA> found = new ArrayList<>();
        for (H264_DVR_FILE_DATA f : files(devId, info.st_0_nChannelN0, info.st_2_startTime.st_0_dwYear,
                info.st_2_startTime.st_1_dwMonth, info.st_2_startTime.st_2_dwDay)) {
            if (found.size() < maxCount && f.getLongEndTime() >= from && f.getLongStartTime() <= to
                    && typeMatches(info.st_1_nFileType, type(f))) {
                found.add(f);
            }
        }
        byte[] data = DataConverter.toBytes(found.toArray(new H264_DVR_FILE_DATA[0]));
        SdkAnswers.answer(handle, 5101, found.size(), 0, new MsgContent(handle, seq, devId, data, 0));
        return 0;
    }

    /**
     * DevFindFileByTime: the recorded minutes of the day for each asked channel, answered as 5102. A bitmap byte
     * covers two minutes, the earlier in its low nibble; a nibble is 1 for regular and 2 for alarm records.
     */
    public static int findByTime(int handle, String devId, byte[] search, int seq) {
        int err = World.login(devId);
        if (err != 0) {
            SdkAnswers.answer(handle, 5102, err, 0, new MsgContent(handle, seq, devId, null, 0));
            return 0;
        }
        SDK_SearchByTime s = new SDK_SearchByTime();
        DataConverter.bytesToObj(s, search);
        SDK_SearchByTimeResult result = new SDK_SearchByTimeResult();
        int n = 0;
        for (int ch = 0; ch < 64 && n < result.st_1_ByTimeInfo.length; ch++) {
            boolean asked = ch < 32 ? (s.st_1_nLowChannel & (1 << ch)) != 0 : (s.st_0_nHighChannel & (1 << ch)) != 0;
            if (!asked) {
                continue;
            }
            byte[] map = result.st_1_ByTimeInfo[n++].st_1_cRecordBitMap;
            SDK_SYSTEM_TIME day = s.st_3_stBeginTime;
            for (H264_DVR_FILE_DATA f : files(devId, ch, day.st_0_year, day.st_1_month, day.st_2_day)) {
                if (!typeMatches(s.st_2_nFileType, type(f))) {
                    continue;
                }
                int mark = type(f) == TYPE_ALARM ? 2 : 1;
                for (long m = f.getLongStartTime() / 60; m <= f.getLongEndTime() / 60 && m < 1440; m++) {
                    int shift = m % 2 == 0 ? 0 : 4;
                    map[(int) (m / 2)] = (byte) ((map[(int) (m / 2)] & ~(0xf << shift)) | (mark << shift));
                }
            }
        }
        SdkAnswers.answer(handle, 5102, n, 0, new MsgContent(handle, seq, devId, DataConverter.toBytes(result), 0));
        return 0;
    }

    /** MediaNetRecordPlayByTime: opens a playback at the asked time, reports it started and where it plays. */
    public static int play(int handle, String devId, byte[] findInfo, int seq) {
        int playHandle = SdkAnswers.newHandle();
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        DataConverter.bytesToObj(info, findInfo);
        String date = String.format(Locale.US, "%04d-%02d-%02d", info.st_2_startTime.st_0_dwYear,
                info.st_2_startTime.st_1_dwMonth, info.st_2_startTime.st_2_dwDay);
        int err = World.login(devId);
        synchronized (Records.class) {
            plays.put(playHandle, new Object[]{handle, devId, date, 0, 0});
        }
        SdkAnswers.answer(handle, 5501, err, 0, new MsgContent(playHandle, seq, devId, null, 0));
        if (err == 0) {
            at(playHandle, info.st_2_startTime.st_3_dwHour * 3600 + info.st_2_startTime.st_4_dwMinute * 60
                    + info.st_2_startTime.st_5_dwSecond);
        }
        return playHandle;
    }

    /** MediaSeekToTime: the playback goes to absTime (seconds since the epoch, as ToTimeType gives). */
    public static int seek(int playHandle, int addTime, int absTime) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(absTime * 1000L);
        at(playHandle, c.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + c.get(java.util.Calendar.MINUTE) * 60
                + c.get(java.util.Calendar.SECOND) + addTime);
        return 0;
    }

    /** MediaSetPlaySpeed: the speed step of a playback (-3 to 3, 0 normal). */
    public static synchronized int setSpeed(int playHandle, int speed) {
        Object[] p = plays.get(playHandle);
        if (p != null) {
            p[4] = speed;
        }
        return 0;
    }

    /** The speed step an open playback plays at. */
    public static synchronized int speedOf(int playHandle) {
        Object[] p = plays.get(playHandle);
        return p == null ? 0 : (Integer) p[4];
    }

    /** Where an open playback plays: seconds of its day, or -1 for no such playback. */
    public static synchronized int playingAt(int playHandle) {
        Object[] p = plays.get(playHandle);
        return p == null ? -1 : (Integer) p[3];
    }

    // Reports the playing time of a playback as 5508 "yyyy-MM-dd HH:mm:ss".
    private static void at(int playHandle, int sec) {
        Object[] p;
        synchronized (Records.class) {
            p = plays.get(playHandle);
            if (p != null) {
                p[3] = sec;
            }
        }
        if (p != null) {
            SdkAnswers.answer((Integer) p[0], 5508, 0, 0,
                    new MsgContent(playHandle, 0, p[2] + " " + clock(sec, ":"), null, 0));
        }
    }

    public static synchronized void stop(int playHandle) {
        plays.remove(playHandle);
    }

    /**
     * DevDowonLoadByFile / DevDowonLoadByTime: writes the file where asked, in steps: 5116 started, 5118 progress
     * (arg1 total, arg2 done), 5117 finished; a device that can't be reached answers 5116 with its error.
     */
    public static int download(final int handle, final String devId, final long size, final String fileName,
            final int seq) {
        final int dl = SdkAnswers.newHandle();
        int err = World.login(devId);
        if (err != 0) {
            SdkAnswers.answer(handle, 5116, err, 0, new MsgContent(dl, seq, devId, null, 0));
            return dl;
        }
        final int total = (int) Math.max(1, Math.min(size, 4096));
        List<Runnable> steps = new ArrayList<>();
        synchronized (Records.class) {
            downloads.put(dl, steps);
        }
        SdkAnswers.answer(handle, 5116, 0, 0, new MsgContent(dl, seq, fileName, null, 0));
        for (int i = 1; i <= STEPS; i++) {
            final int step = i;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    synchronized (Records.class) {
                        if (!downloads.containsKey(dl)) {
                            return;
                        }
                        if (step == STEPS) {
                            downloads.remove(dl);
                        }
                    }
                    int done = total * step / STEPS;
                    if (step < STEPS) {
                        SdkAnswers.answer(handle, 5118, total, done, new MsgContent(dl, seq, fileName, null, 0));
                        return;
                    }
                    boolean ok = write(fileName, new byte[total]);
                    SdkAnswers.answer(handle, ok ? 5117 : 5116, ok ? 0 : -1, 0,
                            new MsgContent(dl, seq, fileName, null, 0));
                }
            };
            steps.add(r);
            main.postDelayed(r, (long) STEP_MS * i);
        }
        return dl;
    }

    /** The size of what a download by file sends: the file's own size, in the struct's units. */
    public static long fileSize(byte[] fileData) {
        H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
        DataConverter.bytesToObj(f, fileData);
        return f.st_1_size;
    }

    /** The size of a span download: its seconds, at the rate the files are recorded. */
    public static long spanSize(byte[] findInfo) {
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        DataConverter.bytesToObj(info, findInfo);
        long from = info.st_2_startTime.st_3_dwHour * 3600L + info.st_2_startTime.st_4_dwMinute * 60
                + info.st_2_startTime.st_5_dwSecond;
        long to = info.st_3_endTime.st_3_dwHour * 3600L + info.st_3_endTime.st_4_dwMinute * 60
                + info.st_3_endTime.st_5_dwSecond;
        return (to - from + 1) * 64;
    }

    /** DevStopDownLoad: no more steps; nothing is written. */
    public static int stopDownload(int dl) {
        List<Runnable> steps;
        synchronized (Records.class) {
            steps = downloads.remove(dl);
        }
        if (steps != null) {
            for (Runnable r : steps) {
                main.removeCallbacks(r);
            }
        }
        return 0;
    }

    /** DownloadRecordBImage: a thumbnail of the channel at the asked time, written as a small picture, then 5535. */
    public static int thumbnail(int handle, String devId, int ch, int time, String path, int seq) {
        int task = SdkAnswers.newHandle();
        Bitmap b = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40 + 50 * (ch % 4), 90, 120 + (time / 60) % 100));
        boolean ok = false;
        try (FileOutputStream out = new FileOutputStream(path)) {
            ok = b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            ok = false;
        }
        SdkAnswers.answer(handle, 5535, ok ? 0 : -1, task, new MsgContent(task, seq, path, null, 0));
        return task;
    }

    private static boolean write(String path, byte[] data) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
