/*
 * Drives the account screens end to end against the World backend: registering by email or by
 * phone, refusing a taken name, resetting a forgotten password, and, from the account manager,
 * changing the password, binding an email and cancelling the account. It also covers the older
 * password screen. Each step reaches the next screen by taking the intent the current activity
 * started and building that activity with it. Every click idles the main looper so posted results
 * arrive. Verification codes are read back from the Accounts log, and outcomes are checked on
 * screen, in toasts and in World.accounts.
 */
package com.mobile.myeye.activity;

import static com.mobile.myeye.activity.LoginJobsTest.account;
import static com.mobile.myeye.activity.LoginJobsTest.openLogin;
import static com.mobile.myeye.activity.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lib.world.Accounts;
import com.lib.world.World;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a clean world; the accounts a test needs are seeded afterwards
        // with account(...).
        LoginJobsTest.fresh();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start. The
     * class check fails the test if a different screen was opened. Building with the same intent
     * hands its extras to the new activity.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Idling after the click lets handlers and callbacks queued by it run before the test reads
     * the screen.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The code the stand-in "sent", as its log shows it. */
    static String sentCode(String to) {
        // The last matching log line wins, so when several codes went to the same contact the
        // newest is used; null comes back if none was logged. The code is the second
        // space-separated word, so a line of the form "W C sent to x" yields C.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Accounts.TAG)) {
            if (item.msg.endsWith(" sent to " + to)) {
                code = item.msg.split(" ")[1];
            }
        }
        return code;
    }

    /**
     * ok must be true exactly when the login page starts MyEyeMainActivity; a refused login either
     * starts nothing or starts another screen.
     */
    static void loginAs(String name, String pwd, boolean ok) {
        LoginPageActivity login = openLogin();
        type(login, R.id.login_username, name);
        type(login, R.id.login_password, pwd);
        click(login, R.id.btnLogin);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ok, next != null && next.getComponent().getClassName().equals(MyEyeMainActivity.class.getName()));
    }

    /**
     * Walks the whole sign-up. A code is requested and typed, then three submits follow: the first
     * has mismatched passwords, the second lacks privacy consent, and only the third, with both
     * fixed, succeeds. phone decides whether the new account must keep the contact as its phone;
     * for an email it must stay "".
     */
    private void register(String contact, String name, boolean phone) {
        LoginPageActivity login = openLogin();
        click(login, R.id.register_user);
        RegitsterActivity reg = follow(login, RegitsterActivity.class);
        type(reg, R.id.register_mobile, contact);
        click(reg, R.id.btn_get_code);
        assertEquals("RegCode_Send_To" + contact, text(reg, R.id.tvSendInfo));
        // The code can only be read after btn_get_code, because it comes from the log line written
        // when it is sent.
        type(reg, R.id.etRegCode, sentCode(contact));
        click(reg, R.id.btn_next_step);
        type(reg, R.id.et_reg_username, name);
        type(reg, R.id.register_passwd, "newpass99");
        type(reg, R.id.register_passwd2, "newpass98");
        click(reg, R.id.register_ok_btn);
        // The mismatch is reported on the screen itself, and the screen stays open for the
        // correction below.
        assertEquals("EE_ACCOUNT_PASSWORD_NOT_SAME", text(reg, R.id.tvErrorInfo));
        type(reg, R.id.register_passwd2, "newpass99");
        click(reg, R.id.register_ok_btn);
        // With matching passwords the unchecked consent box still blocks sign-up, this time
        // through a toast.
        assertEquals("Please_agree_privacy_policy", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        click(reg, R.id.register_ok_btn);
        assertTrue(reg.isFinishing());
        assertEquals(phone ? contact : "", World.accounts.get(name).phone);
        // the login page gets the new name back
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // The login page was started for result, so reg's result code and intent are delivered to
        // it by hand; only then does the username field show the new name.
        assertEquals(name, text(login, R.id.login_username));
        loginAs(name, "newpass99", true);
    }

    @Test
    public void registerByEmailThenLogIn() {
        register("carol@mail.test", "carol1", false);
        assertEquals("carol@mail.test", World.accounts.get("carol1").email);
    }

    @Test
    public void registerByPhoneThenLogIn() {
        // The phone variant runs with zh resources set before any screen is built.
        RuntimeEnvironment.setQualifiers("zh");
        register("13800138000", "dave22", true);
    }

    @Test
    public void aTakenNameIsRefused() {
        account("erin", "erinpass1");
        LoginPageActivity login = openLogin();
        click(login, R.id.register_user);
        RegitsterActivity reg = follow(login, RegitsterActivity.class);
        // btn_jump_code skips the code step and goes straight to the name and password fields.
        click(reg, R.id.btn_jump_code);
        type(reg, R.id.et_reg_username, "erin");
        // Moves the looper clock on three seconds so delayed tasks posted while typing run; the
        // taken-name error appears only after that.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Error(-213706)", text(reg, R.id.tvErrorInfo));
        type(reg, R.id.register_passwd, "newpass99");
        type(reg, R.id.register_passwd2, "newpass99");
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        click(reg, R.id.register_ok_btn);
        // Valid passwords and consent do not get past a taken name: the error stays, the screen
        // stays open and erin's stored password is untouched.
        assertEquals("Error(-213706)", text(reg, R.id.tvErrorInfo));
        assertFalse(reg.isFinishing());
        assertEquals("erinpass1", World.accounts.get("erin").password);
    }

    /**
     * Runs one contact through the forgotten-password screens. An unknown address gets the
     * no-account toast. The real contact shows the user name and disables the get-code button. A
     * wrong code gets Accounts.ERR_CODE, and the right code reveals the user_info fields. After
     * the new password is saved, the login page restarts with CLEAR_TOP, the old password is
     * refused and the new one accepted.
     */
    private void resetPassword(String contact) {
        LoginPageActivity login = openLogin();
        click(login, R.id.forget_password);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        type(forget, R.id.email, "nobody@mail.test");
        click(forget, R.id.register_get_captcha_btn);
        assertEquals("Error(" + World.ERR_NO_ACCOUNT + ")", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.email, contact);
        click(forget, R.id.register_get_captcha_btn);
        assertEquals("forget_username_isfrank", text(forget, R.id.user_name));
        assertFalse(forget.findViewById(R.id.register_get_captcha_btn).isEnabled());
        // Prefixing "x" makes the typed code differ from the real one whatever its characters are.
        type(forget, R.id.register_captcha_input, "x" + sentCode(contact));
        click(forget, R.id.forget_btn);
        assertEquals("Error(" + Accounts.ERR_CODE + ")", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.register_captcha_input, sentCode(contact));
        click(forget, R.id.forget_btn);
        assertEquals(android.view.View.VISIBLE, forget.findViewById(R.id.user_info).getVisibility());
        type(forget, R.id.passwd, "fresh1234");
        type(forget, R.id.surepwd, "fresh1234");
        click(forget, R.id.ok_btn);
        assertEquals("Reset_S", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(forget).getNextStartedActivity();
        // Only the CLEAR_TOP bit is tested, so other flags on the intent do not matter.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("fresh1234", World.accounts.get("frank").password);
        loginAs("frank", "oldpass11", false);
        loginAs("frank", "fresh1234", true);
    }

    @Test
    public void forgottenPasswordByEmail() {
        account("frank", "oldpass11").email = "frank@mail.test";
        resetPassword("frank@mail.test");
    }

    @Test
    public void forgottenPasswordByPhone() {
        RuntimeEnvironment.setQualifiers("zh");
        account("frank", "oldpass11").phone = "13900139000";
        resetPassword("13900139000");
    }

    /**
     * Presses the positive button of the most recently shown dialog and idles; the cast fails if
     * that dialog is not an android.app.AlertDialog.
     */
    static void okLatestDialog() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Passes no row view, only the position and id, so it suits list listeners that act on the
     * position alone.
     */
    static void clickRow(Activity a, int listId, int row) {
        android.widget.ListView list = a.findViewById(listId);
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void accountManagerChangesPasswordBindsEmailAndCancels() {
        account("gina", "ginapass1", "a1b2c3d4e5f60718");
        LoginPageActivity login = openLogin();
        type(login, R.id.login_username, "gina");
        type(login, R.id.login_password, "ginapass1");
        click(login, R.id.btnLogin);
        MyEyeMainActivity main = follow(login, MyEyeMainActivity.class);
        // The settings list is the first child of relativeLayout_setting; its row 1 opens the
        // account manager.
        android.widget.ListView settings = (android.widget.ListView) ((android.view.ViewGroup)
                main.findViewById(R.id.relativeLayout_setting)).getChildAt(0);
        settings.performItemClick(null, 1, 1);
        UserManagerActivity manager = follow(main, UserManagerActivity.class);
        ShadowLooper.idleMainLooper();
        // Before an email is bound the manager has three rows, with binding at index 1; after
        // binding only two remain (checked further down), so index 1 then becomes the cancel
        // entry.
        assertEquals(3, manager.menuItems.size());
        assertEquals("binding_account", manager.menuItems.get(1).get("MoreId"));

        clickRow(manager, R.id.user_manager_List, 0);
        ModifyUserPwdActivity modify = follow(manager, ModifyUserPwdActivity.class);
        assertEquals("gina", text(modify, R.id.modify_username));
        type(modify, R.id.modify_old_pwd, "nope");
        type(modify, R.id.modify_new_pwd, "ginanew22");
        type(modify, R.id.modify_sure_pwd, "ginanew22");
        click(modify, R.id.modify_ok_btn);
        assertEquals("Error(" + World.ERR_ACCOUNT_PASSWORD + ")", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.modify_old_pwd, "ginapass1");
        click(modify, R.id.modify_ok_btn);
        assertTrue(modify.isFinishing());
        assertEquals("ginanew22", World.accounts.get("gina").password);
        // Besides the server account, the password kept locally by PasswordManager must also hold
        // the new value.
        assertEquals("ginanew22", app.core.PasswordManager.getInstance(modify).getUserPassword(modify));

        clickRow(manager, R.id.user_manager_List, 1);
        // The bind screen is started for result, so its intent is taken from the for-result queue
        // and its result code is delivered to the manager by hand further down.
        Intent bindIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        BindngPhoneActivity bind = Robolectric.buildActivity(BindngPhoneActivity.class, bindIntent).setup().get();
        type(bind, R.id.binding_mobile, "gina@mail.test");
        click(bind, R.id.binding_get_captcha_btn);
        assertFalse(bind.findViewById(R.id.binding_get_captcha_btn).isEnabled());
        type(bind, R.id.binding_captcha_input, sentCode("gina@mail.test"));
        click(bind, R.id.binding_ok_btn);
        assertEquals("bindingSuccess", ShadowToast.getTextOfLatestToast());
        assertEquals("gina@mail.test", World.accounts.get("gina").email);
        shadowOf(manager).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
        assertEquals(2, manager.menuItems.size());

        // Row 1 now opens cancellation, which asks for confirmation in a dialog before the cancel
        // screen starts.
        clickRow(manager, R.id.user_manager_List, 1);
        okLatestDialog();
        CancelAccountActivity cancel = follow(manager, CancelAccountActivity.class);
        String code = sentCode("gina@mail.test");
        // The cancel screen takes the code one character per box, so a code such as 5831 is typed
        // as 5, 8, 3 and 1 into the four boxes in order.
        int[] boxes = {R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4};
        for (int i = 0; i < 4; i++) {
            type(cancel, boxes[i], code.substring(i, i + 1));
        }
        click(cancel, R.id.img_confirm);
        okLatestDialog();
        assertEquals("Cancel_Account_Success", ShadowToast.getTextOfLatestToast());
        follow(cancel, LoginPageActivity.class);
        assertNull(World.accounts.get("gina"));
        // Once cancelled, the account is removed from World, and even its latest password no
        // longer logs in.
        loginAs("gina", "ginanew22", false);
    }

    /**
     * The older ModifypwdActivity checks the confirmation locally first, with a toast. It then
     * reports a wrong old password from the server and dismisses its progress dialog. Only the
     * right old password finishes the screen and switches which password logs in.
     */
    @Test
    public void theOlderScreenChangesThePasswordFromTheLoginPage() {
        account("ivan", "ivanpass1");
        LoginPageActivity login = openLogin();
        click(login, R.id.modify_pwd);
        ModifypwdActivity modify = follow(login, ModifypwdActivity.class);
        type(modify, R.id.username, "ivan");
        type(modify, R.id.oldpasswd, "wrongpass");
        type(modify, R.id.newpasswd, "ivannew22");
        type(modify, R.id.surepwd, "ivannew2");
        click(modify, R.id.ok_btn);
        assertEquals("Password_not_same", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.surepwd, "ivannew22");
        click(modify, R.id.ok_btn);
        assertEquals("Error(" + World.ERR_ACCOUNT_PASSWORD + ")", ShadowToast.getTextOfLatestToast());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        type(modify, R.id.oldpasswd, "ivanpass1");
        click(modify, R.id.ok_btn);
        assertEquals("Modify_pwd_success", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());
        loginAs("ivan", "ivanpass1", false);
        loginAs("ivan", "ivannew22", true);
    }
}
