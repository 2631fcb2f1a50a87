package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.path.PathManager;
import app.player.util.PreferenceUtils;
import app.status.StatusChecker;

/**
 * The launcher: marks the process as started, makes the app's folders and hands on to the login
 * screen.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusChecker.getInstance().setStatus(0);
        PathManager.getInstance(this).createMissingDirs();
        // The stored flag is inverted: true means the user turned auto-login off.
        Intent intent = new Intent(this, LoginPageActivity.class);
        intent.putExtra("is_aoto_login", !PreferenceUtils.getInstance(this).getBoolean("is_aoto_login", false));
        startActivity(intent);
        finish();
    }
}
