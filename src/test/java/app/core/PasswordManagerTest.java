/*
 * Robolectric tests of how passwords are encrypted, stored in preferences and moved out of older
 * plain storage, and of the input checks on user names, passwords, emails and phone numbers. setUp
 * calls LoginJobsTest.fresh before each test. A restart is imitated by nulling the manager's
 * instance field so that getInstance builds a new one.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.activeandroid.query.Select;
import com.lib.entity.NewUser;
import com.lib.entity.User;
import com.mobile.myeye.activity.LoginJobsTest;

import app.common.ReceiverUtils;
import common.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PasswordManagerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        LoginJobsTest.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void passwordsAreKeptEncryptedAndReadBack() {
        PasswordManager pm = PasswordManager.getInstance(context);
        String enc = pm.encrypt("abc12345");
        assertNotEquals("abc12345", enc);
        assertEquals("abc12345", pm.decrypt(enc));
        pm.saveAccountPassword(context, "acc1pass");
        pm.saveWechatPassword(context, "wx1pass");
        // The saved account password must not sit in preferences as plain text.
        assertNotEquals("acc1pass", PrefStore.getInstance(context).getString("account_user_password", ""));
        // a new manager (next start) reads them with the key kept in the preferences
        PasswordManager.instance = null;
        assertEquals("acc1pass", PasswordManager.getInstance(context).getUserPassword(context));
        assertEquals("wx1pass", PasswordManager.getInstance(context).getWechatPassword(context));
    }

    @Test
    public void aPlainPasswordOfAnOlderVersionIsMovedToEncryptedStorage() {
        // Writes a password the way an older version kept it: in plain text under user_password.
        PrefStore.getInstance(context).putString("user_password", "old9pass");
        PasswordManager pm = PasswordManager.getInstance(context);
        assertEquals("old9pass", pm.getUserPassword(context));
        // After the first read the plain key is empty, so the second read shows the value now
        // comes from the encrypted store.
        assertEquals("", PrefStore.getInstance(context).getString("user_password", ""));
        assertEquals("old9pass", pm.getUserPassword(context));

        User old = new User();
        old.name = "olduser";
        old.password = "old9pass";
        old.save();
        pm.migrateUsers(User.findAllUser());
        pm.migrateUsers(User.findAllUser()); // a second login moves nothing again
        // Exactly one NewUser row, and its stored password decrypts back to the old plain one.
        assertEquals(1, new Select().from(NewUser.class).where("name = ?", "olduser").execute().size());
        assertEquals("old9pass", pm.decrypt(NewUser.findByUserName("olduser").password));
    }

    @Test
    public void namesAndPasswordsAreChecked() {
        // Valid names here run from 4 to 15 letters, digits or underscores; 3 or 16 characters, a
        // space, or symbols such as @ and dots fail.
        for (String ok : Arrays.asList("abcd", "user_01", "ABCDEFGHIJKLMNO")) {
            assertTrue(ok, ReceiverUtils.isValidUsername(ok));
        }
        for (String bad : Arrays.asList("abc", "ABCDEFGHIJKLMNOP", "a b c d", "x@y.z")) {
            assertFalse(bad, ReceiverUtils.isValidUsername(bad));
        }
        // Letters alone and digits alone both fail, and abc123 fails although it mixes both, at 6
        // characters against the 8 of abcd1234.
        assertTrue(ReceiverUtils.isValidPassword("abcd1234"));
        assertFalse(ReceiverUtils.isValidPassword("abcdefgh"));
        assertFalse(ReceiverUtils.isValidPassword("12345678"));
        assertFalse(ReceiverUtils.isValidPassword("abc123"));
        // The address with no dot after @ fails, and so does the short phone number with a dash.
        assertTrue(ReceiverUtils.isEmail("a.b@mail.test"));
        assertFalse(ReceiverUtils.isEmail("a.b@mail"));
        assertTrue(ReceiverUtils.isPhoneNumber("+8613800138000"));
        assertFalse(ReceiverUtils.isPhoneNumber("138-0013"));
    }
}
