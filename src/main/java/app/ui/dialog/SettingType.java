package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.FunSDK;
import com.mobile.myeye.activity.DetailActivity;
import com.mobile.myeye.activity.GeneralSettingActivity;
import com.mobile.myeye.activity.LoggingActivity;
import com.mobile.myeye.activity.UserManagerActivity;

import java.util.ArrayList;
import java.util.List;

import app.player.DeviceManager;

/**
 * The "Settings" page of the main screen: rows that open the app settings, the account manager
 * (account logins only), the log viewer and the help page.
 */
public class SettingType extends BasePage {

    /**
     * What a row of the general settings screen does when tapped.
     */
    public enum SettingItemType {
        STREAM_CLICK, DEVICE_UPDATE_TYPE, NONE_CLICK, CLEAR_CACHE, FEEDBACK
    }

    public SettingType(final Activity activity, View page) {
        final List<Class<?>> screens = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        screens.add(GeneralSettingActivity.class);
        titles.add(FunSDK.TS("general"));
        if (DeviceManager.getInstance().getSettings().isEnabled()) {
            screens.add(UserManagerActivity.class);
            titles.add(FunSDK.TS("User_Management"));
        }
        screens.add(LoggingActivity.class);
        titles.add(FunSDK.TS("Logging"));
        screens.add(DetailActivity.class);
        titles.add(FunSDK.TS("Help"));

        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the help page's file (assets folder/help.htm) and title; the other screens take no extras
                activity.startActivity(new Intent(activity, screens.get(position))
                        .putExtra("tag", "help").putExtra("text", titles.get(position)));
            }
        });
        ((ViewGroup) page).addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        registerView(listView);
    }
}
