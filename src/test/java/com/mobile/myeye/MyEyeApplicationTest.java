/*
 * Checks that starting the application under Robolectric wires its static paths and SDK settings.
 * The running application must be the singleton, and its media, push-image and app folders must
 * match what PathManager reports. Private static FunSDK fields are read by reflection and compared
 * with the cloud settings and log file that start-up should pass.
 */
package com.mobile.myeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.lib.FunSDK;

import app.path.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MyEyeApplicationTest {

    /**
     * Reads a private static field of FunSDK by name; Field.get takes null because the field
     * belongs to the class, not to an instance.
     */
    private static Object sdk(String field) throws Exception {
        Field f = FunSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void startSetsPathsAndInitialisesTheSdkFromTheMetaData() throws Exception {
        MyEyeApplication app = (MyEyeApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyEyeApplication.getInstance());
        PathManager paths = PathManager.getInstance(app);
        // pictures and alarm images go to folders, not to fe.json and the database file
        assertEquals(paths.getSnapshotPath(), MyEyeApplication.mediaDir);
        assertEquals(paths.getPushImgPath(), MyEyeApplication.tempDir);
        assertEquals(paths.getAppPath(), MyEyeApplication.appDir);
        // The log file only has to lie under the app folder; its exact name is not checked here.
        assertTrue(MyEyeApplication.getLogFilePath().startsWith(paths.getAppPath()));
        assertEquals("connect-app-uuid", sdk("cloudUuid"));
        assertEquals("connect-app-secret", sdk("cloudAppSecret"));
        assertEquals(2, sdk("cloudMoveCard"));
        assertEquals(paths.getLogPath() + "logging.log", sdk("logFile"));
    }
}
