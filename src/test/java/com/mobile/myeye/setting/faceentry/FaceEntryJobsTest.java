package com.mobile.myeye.setting.faceentry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.world.Faces;
import com.lib.world.World;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.setting.DevSettingActivity;
import com.mobile.optimus.connect.R;

import app.face.entry.FaceImageAdapter;
import app.player.DeviceManager;
import app.status.StatusChecker;

import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaceEntryJobsTest {
    static final String SN = "f0e1d2c3b4a59687";

    @Before
    public void setUp() {
        World.reset();
        World.DeviceEntry entry = new World.DeviceEntry();
        entry.sn = SN;
        entry.name = "Front door";
        entry.user = "admin";
        entry.password = "cam123";
        World.localDevices.put(SN, entry);
        StatusChecker.getInstance().setStatus(0);
        DeviceManager.getInstance().currentDevId = SN;
        DeviceManager.getInstance().currentChannel = 0;
        new File(MyEyeApplication.fileDir).mkdirs(); // as the launcher makes it
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONArray faces() {
        return (JSONArray) World.config(SN, Faces.LIST, -1);
    }

    /** The intent the settings menu's face row starts the face list with. */
    static Intent faceRow() {
        DevSettingActivity settings = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        idle();
        ListView rows = settings.findViewById(R.id.DevSet_List);
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("import_Face_Image".equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("MoreId"))) {
                row = i;
            }
        }
        assertTrue("face row shown", row >= 0);
        rows.performItemClick(null, row, row);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FaceEntryListActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    static FaceEntryListActivity openList() {
        return Robolectric.buildActivity(FaceEntryListActivity.class, faceRow()).setup().get();
    }

    @Test
    public void listShowsTheDeviceFacesWithThumbnailsFetchedOnceAndCached() throws Exception {
        ActivityController<FaceEntryListActivity> screen = Robolectric.buildActivity(FaceEntryListActivity.class,
                faceRow()).create();
        FaceEntryListActivity list = screen.get();
        Map<Integer, Integer> asked = new HashMap<>(); // image answers by face, counted on their way to the grid
        FaceImageAdapter adapter = list.faceAdapter;
        FunSDK.GetId(adapter.sdkHandle, (msg, content) -> {
            asked.merge(content.seq, 1, Integer::sum);
            return adapter.OnFunSDKResult(msg, content);
        });
        screen.start().postCreate(null).resume().visible();
        idle();
        GridView grid = list.findViewById(R.id.gridView);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Alice", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bob", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        for (int id = 1; id <= 2; id++) {
            File cached = new File(MyEyeApplication.fileDir + "/" + SN + "_" + id + ".jpg");
            assertArrayEquals(Base64.getDecoder().decode(faces().getJSONObject(id - 1).getString("Picture")),
                    Files.readAllBytes(cached.toPath()));
            assertEquals(Integer.valueOf(1), asked.get(id));
        }
    }
}
