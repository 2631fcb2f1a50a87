package com.mobile.myeye.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lib.world.World;
import com.mobile.optimus.connect.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The way a new user reaches the Settings side-menu page: the launcher, the login screen's local
 * login, the main screen, the side menu's Settings row.
 */
final class SettingsRoute {
    private SettingsRoute() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's controller, for a test that closes it. */
    static ActivityController<MyEyeMainActivity> mainScreen;

    static MyEyeMainActivity openMain() {
        World.reset();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        idle();
        login.findViewById(R.id.Local_login).performClick();
        idle();
        mainScreen = Robolectric.buildActivity(MyEyeMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        idle();
        return mainScreen.get();
    }

    /** Taps the side menu's Settings row, then the page's row of that title; returns the screen it opens. */
    static Intent openSetting(MyEyeMainActivity main, String title) {
        int page = -1;
        for (int i = 0; i < main.menuItems.size(); i++) {
            if ("Settings".equals(main.menuItems.get(i).get("title"))) {
                page = i;
            }
        }
        main.listView.performItemClick(main.listView.getChildAt(page), page, page);
        idle();
        ListView rows = findList(main.pageLayouts.get(page));
        assertNotNull(rows);
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(rows.getItemAtPosition(i))) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /** The latest start of this service (starts of others are passed over); null if none. */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
