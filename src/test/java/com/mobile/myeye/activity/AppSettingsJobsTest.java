/*
 * Tests the general settings screen, opened through SettingsRoute from the main screen's settings
 * page. It flips switches by touching their icons, picks a stream and a language in spinners,
 * chooses a device update type in a fragment and clears the caches. It then checks the screen, the
 * stored PreferenceUtils values, and a fresh visit that reads them back. Before each test the
 * PreferenceUtils singleton is cleared by reflection, and after it the default locale is restored,
 * because a language choice changes the locale for the whole process.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.SettingsRoute.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.myeye.MyEyeApplication;
import com.mobile.optimus.connect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import app.path.PathManager;
import app.player.util.PreferenceUtils;

/** The general settings screen, reached from the Settings side-menu page. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobsTest {
    /**
     * The default locale as it was before the test, put back in backToTheLocale.
     */
    private Locale locale;

    @Before
    public void freshSettings() throws Exception {
        // Clearing sInstance makes the next getInstance build a new PreferenceUtils, so no
        // instance left by an earlier test is reused.
        Field f = PreferenceUtils.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        locale = Locale.getDefault();
    }

    @After
    public void backToTheLocale() {
        // The language test calls Locale.setDefault; without this restore, later tests would run
        // in German.
        Locale.setDefault(locale);
    }

    static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * SettingsRoute opens the main screen and returns the intent that the "general" settings entry
     * starts; the assert fails if that entry leads anywhere else.
     */
    private static GeneralSettingActivity open() {
        Intent intent = SettingsRoute.openSetting(SettingsRoute.openMain(), "general");
        assertEquals(GeneralSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GeneralSettingActivity.class, intent).setup().get();
    }

    /** The row of the list with this title. */
    private static View row(LinearLayout list, String title) {
        // Rows are matched on their tv_setting_title text; children that have no such view give
        // null and are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_setting_title);
            if (text != null && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static View value(LinearLayout list, String title) {
        // The value widget is the first child of fl_setting_val; on switch rows it is the check
        // icon.
        return ((FrameLayout) row(list, title).findViewById(R.id.fl_setting_val)).getChildAt(0);
    }

    private static int icon(LinearLayout list, String title) {
        // getCreatedFromResId returns the resource the drawable was loaded from, which is how
        // checked_yes and checked_no are told apart.
        return shadowOf(((ImageView) value(list, title)).getDrawable()).getCreatedFromResId();
    }

    private static int titleColor(LinearLayout list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.tv_setting_title)).getCurrentTextColor();
    }

    private static int red() {
        return RuntimeEnvironment.getApplication().getColor(R.color.red);
    }

    /** A tap on a check icon: it is not clickable, so only the press reaches it, the rest goes to the row. */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void file(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes 512 zero bytes after creating the parent folders, so the file exists with a
            // non-zero length.
            out.write(new byte[512]);
        }
    }

    @Test
    public void eachSettingIsKeptAndReadBackAndTheCacheIsEmptied() throws Exception {
        GeneralSettingActivity screen = open();
        LinearLayout list = screen.settingsContainer;
        // Stream position 2 is chosen here and must come back as the selection on the next visit.
        screen.streamSpinner.setSelection(2);
        idle();
        touch(value(list, "Auto_Highlight"));
        touch(value(list, "Hard_decoding"));
        touch(value(list, "AutoLogin"));
        touch(value(list, "Search_function")); // the first time asks first
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the prompt is confirmed, the search switch shows as off.
        assertEquals(R.drawable.checked_no, icon(list, "Search_function"));

        row(list, "Device_Update_Type").performClick();
        idle();
        LinearLayout types = screen.updateTypeFragment.settingsLayout;
        assertEquals(red(), titleColor(types, "Device_Update_Wifi")); // unset: Wi-Fi
        row(types, "Device_Update_Auto").performClick();
        idle();
        // Choosing a type stores it and removes the fragment from the screen.
        assertFalse(screen.updateTypeFragment.isAdded());

        // the cache folders are emptied, the device database stays
        PathManager paths = PathManager.getInstance(screen);
        // The folder paths are joined as plain strings, so they must end with a separator. The
        // nested "b/c.jpg" checks that subfolders go too, since an empty list() also means folder
        // b is gone.
        file(MyEyeApplication.imageCacheDir + "a.jpg");
        file(MyEyeApplication.tempDir + "b/c.jpg");
        file(paths.getDbFilePath());
        row(list, "Cache_Clean").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Clean_cache_success", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(MyEyeApplication.imageCacheDir).list().length);
        assertEquals(0, new File(MyEyeApplication.tempDir).list().length);
        assertTrue(new File(paths.getDbFilePath()).isFile());

        // all read back on the next visit
        GeneralSettingActivity again = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        list = again.settingsContainer;
        assertEquals(2, again.streamSpinner.getSelectedItemPosition());
        assertEquals(R.drawable.checked_yes, icon(list, "Auto_Highlight"));
        assertEquals(R.drawable.checked_yes, icon(list, "Hard_decoding"));
        assertEquals(R.drawable.checked_no, icon(list, "AutoLogin"));
        assertEquals(R.drawable.checked_no, icon(list, "Search_function"));
        assertTrue(prefs().getBoolean("is_aoto_login", false)); // stored inverted: true = off
        assertTrue(prefs().getBoolean("Search_device", false)); // stored inverted too
        row(list, "Device_Update_Type").performClick();
        idle();
        // Reading with a default of 1 makes an unstored value fail the check, so Auto must really
        // have been stored, as 2.
        assertEquals(2, prefs().getInt("auto_dl_upgrade_type", 1));
        assertEquals(red(), titleColor(again.updateTypeFragment.settingsLayout, "Device_Update_Auto"));
    }

    @Test
    public void aNewLanguageRestartsTheAppAtTheLoginScreenInIt() {
        GeneralSettingActivity screen = open();
        screen.languageSpinner.setSelection(0); // the language in use: nothing happens
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Position 11 must switch to German. The index is stored under is_language_auto, and both
        // the default locale and the application's configuration change.
        screen.languageSpinner.setSelection(11);
        idle();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), login.getComponent().getClassName());
        // assertEquals on the whole flag set requires exactly NEW_TASK and CLEAR_TASK, with no
        // other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(login.getBooleanExtra("is_aoto_login", false));
        assertEquals(11, prefs().getInt("is_language_auto", 0));
        assertEquals(Locale.GERMAN, Locale.getDefault());
        assertEquals(Locale.GERMAN, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
    }

    @Test
    public void theSearchPromptComesOnceAndCancelKeepsSearchOn() {
        LinearLayout list = open().settingsContainer;
        touch(value(list, "Search_function"));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel leaves search on: the inverted preference stays false and the icon stays
        // checked_yes.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs().getBoolean("Search_device", false));
        assertEquals(R.drawable.checked_yes, icon(list, "Search_function"));
        touch(value(list, "Search_function")); // no prompt now: turns search off at once
        // The same dialog object as before proves no new prompt appeared on the second touch.
        assertSame(prompt, ShadowAlertDialog.getLatestDialog());
        assertTrue(prefs().getBoolean("Search_device", false));
        assertEquals(R.drawable.checked_no, icon(list, "Search_function"));
    }
}
