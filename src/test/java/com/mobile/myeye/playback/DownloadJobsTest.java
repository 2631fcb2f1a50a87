package com.mobile.myeye.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.entity.DownloadInfo;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.world.Records;
import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.DownloadByFileListFragment;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.setting.DevDownloadActivity;
import com.mobile.optimus.connect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.player.DeviceManager;
import app.player.core.utils.StringUtils2;
import app.status.StatusChecker;

/** Downloads of recordings: by file list, by time span, the service's queue and the download list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    static final String DVR = PlaybackJobsTest.DVR;
    ServiceController<DownLoadService> service;

    @Before
    public void setUp() {
        World.reset();
        StatusChecker.getInstance().setStatus(0);
        FunSDK.DevSetLocalPwd(DVR, "admin", "");
        DeviceManager.getInstance().currentDevId = DVR;
        DeviceManager.getInstance().currentChannel = 0;
        new File(MyEyeApplication.recordDir).mkdirs();
    }

    // The service runs what the screens started: one instance, as the system keeps it.
    void runStartedServices(android.app.Activity a) {
        Intent it;
        while ((it = shadowOf(a).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownLoadService.class, it).create();
            }
            service.withIntent(it).startCommand(0, 1);
        }
    }

    static <T> T fragment(android.app.Activity a, Class<T> c) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c);
    }

    @Test
    public void downloadByFileListFetchesTheTickedFilesIntoTheDownloadFolder() {
        DevDownloadActivity a = Robolectric.buildActivity(DevDownloadActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DownloadByFileListFragment f = fragment(a, DownloadByFileListFragment.class);
        Calendar day = PlaybackJobsTest.day(DVR, 0, true);
        f.getView().findViewById(R.id.ib_check_date).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        int found = Records.files(DVR, 0, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)).size();
        assertEquals(found + 1, f.fileDataList.size()); // and the blank filler row
        ListView list = f.getView().findViewById(R.id.file_download_list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        f.getView().findViewById(R.id.tv_download).performClick();
        assertEquals("Start_Download", ShadowToast.getTextOfLatestToast());
        runStartedServices(a);
        H264_DVR_FILE_DATA first = f.fileDataList.get(0), third = f.fileDataList.get(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, service.get().getDownloadList().size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, first.downloadType);
        assertEquals(3, third.downloadType);
        assertEquals(0, f.fileDataList.get(1).downloadType);
        assertTrue(new File(StringUtils2.getFileDataPath("n-" + DVR, first)).length() > 0);
        assertTrue(new File(StringUtils2.getFileDataPath("n-" + DVR, third)).length() > 0);
        assertFalse(new File(StringUtils2.getFileDataPath("n-" + DVR, f.fileDataList.get(1))).exists());
        assertEquals(0, service.get().getDownloadList().size());
    }
}
