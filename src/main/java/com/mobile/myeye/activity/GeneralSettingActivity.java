/*
 * Builds the general settings screen in code, adding one row for each setting into ll_settings,
 * where each row is a title plus an optional value view. Each row is tagged with a
 * SettingItemType, and onClick uses that tag to choose what a tapped row does. The spinners and
 * check icons read their starting state from PreferenceUtils and write every change back at once.
 * Some changes also take effect immediately: hardware decoding is switched in the decoder, and a
 * new language restarts the app at the login page. The cache row and the update-type fragment are
 * driven from onClick.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.lib.entity.User;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.fragment.DevUpdateTypeFragment;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.SettingType;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * cacheSizeView is kept as a field so that the clear-cache confirmation can refresh its text.
     */
    public TextView titleView, cacheSizeView;
    /**
     * This holds every row and divider added by addSettingItem, so it must be looked up before the
     * first row is added.
     */
    public LinearLayout settingsContainer;
    public PreferenceUtils prefs;
    public Spinner streamSpinner, updateTypeSpinner, languageSpinner;
    public ArrayAdapter<CharSequence> updateTypeAdapter, streamAdapter, languageAdapter;
    /**
     * This is set only when the update-type row is tapped; onBackPressed checks it to close the
     * fragment before leaving the screen.
     */
    public DevUpdateTypeFragment updateTypeFragment;
    public ImageView backButton;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_general_setting);
        // isInitializing is cleared only after initSettings has built every row and set every
        // initial spinner selection.
        initSettings();
        isInitializing = false;
    }

    /**
     * Inflates one row with settingsContainer as the parent, but without attaching it, so the row
     * gets the container's layout params. It then places showView in the value frame, tags the row
     * with type for onClick, and appends the row, putting a divider before it unless it is the
     * first. Rows with isNavigation also get a press highlight.
     */
    public final View addSettingItem(SettingType.SettingItemType type, CharSequence title, boolean isNavigation, View showView) {
        View settingItem = LayoutInflater.from(this).inflate(R.layout.item_setting, settingsContainer, false);
        TextView settingTitleView = (TextView) settingItem.findViewById(R.id.tv_setting_title);
        FrameLayout settingValLayout = (FrameLayout) settingItem.findViewById(R.id.fl_setting_val);
        settingTitleView.setText(title);
        if (showView != null) {
            settingValLayout.addView(showView);
        }
        settingItem.setTag(type);
        // 如果右侧为跳转图标，则添加背景色
        if (isNavigation) {
            settingItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The row turns grey on press and white on release; the missing break after
                    // ACTION_UP only falls into the empty default.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackgroundColor(getResources().getColor(R.color.little_grey));
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundColor(getResources().getColor(android.R.color.white));
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the row's click listener
                    // still fires.
                    return false;
                }
            });
        }
        settingItem.setOnClickListener(this);
        // Dividers go only between rows, so n rows give n-1 dividers, for example 8 rows and 7
        // dividers.
        if (settingsContainer.getChildCount() > 0) {
            settingsContainer.addView(createDividerLine());
        }

        settingsContainer.addView(settingItem);
        return settingItem;
    }

    public final View createDividerLine() {
        return LayoutInflater.from(this).inflate(R.layout.line, settingsContainer, false);
    }

    /**
     * Returns a padded icon that shows checked_yes or checked_no according to checked, with the
     * caller's touch listener doing the toggling and saving.
     */
    public final ImageView createCheckIcon(boolean checked, View.OnTouchListener touchListener) {
        ImageView imageView = new ImageView(this);
        if (checked) {
            imageView.setImageResource(R.drawable.checked_yes);
        } else {
            imageView.setImageResource(R.drawable.checked_no);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The 8dp vertical margins are converted to pixels, while the 10 used for padding below is
        // applied as raw pixels.
        layoutParams.topMargin = StringUtils2.dpToPx(this, 8.0F);
        layoutParams.bottomMargin = StringUtils2.dpToPx(this, 8.0F);
        imageView.setLayoutParams(layoutParams);
        int padding = 10;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setOnTouchListener(touchListener);
        return imageView;
    }

    public final void initSettings() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(FunSDK.TS("general"));
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        settingsContainer = (LinearLayout) findViewById(R.id.ll_settings);

        prefs = PreferenceUtils.getInstance(this);
        // Device update type
        updateTypeAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        updateTypeAdapter.addAll(FunSDK.TS("Device_Update_Never"), FunSDK.TS("Device_Update_Wifi"), FunSDK.TS("Device_Update_Auto"));
        updateTypeSpinner = new Spinner(this);
        updateTypeSpinner.setAdapter(updateTypeAdapter);
        // Stored value 0 selects index 0 and 1 selects index 1, while anything else, such as 5,
        // falls to index 2; with nothing stored the default 1 selects Wifi.
        if (prefs.getInt("auto_dl_upgrade_type", 1) == 0) {
            updateTypeSpinner.setSelection(0, true);
        } else if (prefs.getInt("auto_dl_upgrade_type", 1) == 1) {
            updateTypeSpinner.setSelection(1, true);
        } else {
            updateTypeSpinner.setSelection(2, true);
        }

        updateTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position is stored directly as the preference value, so the adapter
                // order must stay in step with the numbers read above.
                prefs.putInt("auto_dl_upgrade_type", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        streamAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        streamAdapter.addAll(FunSDK.TS("Device_Stream_Auto"), FunSDK.TS("Sub_stream"), FunSDK.TS("Main_stream"));
        streamSpinner = new Spinner(this);
        streamSpinner.setAdapter(streamAdapter);

        // The same mapping as above, but with default 0 (auto); a stored 7 would show Main_stream.
        if (prefs.getInt("auto_dl_stream_type", 0) == 0) {
            streamSpinner.setSelection(0, true);
        } else if (prefs.getInt("auto_dl_stream_type", 0) == 1) {
            streamSpinner.setSelection(1, true);
        } else {
            streamSpinner.setSelection(2, true);
        }

        streamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                prefs.putInt("auto_dl_stream_type", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        languageAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_dropdown_item);
        // There are 13 entries, and each position is stored and passed to setLanguage as the
        // language index, so the order must not change; index 0 reuses the Device_Stream_Auto
        // label.
        languageAdapter.addAll(FunSDK.TS("Device_Stream_Auto"), FunSDK.TS("Chinese"), FunSDK.TS("Traditional_Chinese"), FunSDK.TS("English"), FunSDK.TS("Korean"),
                FunSDK.TS("Portuguese"), FunSDK.TS("French"), FunSDK.TS("Turkish"), FunSDK.TS("Spanish"),
                FunSDK.TS("Russian"), FunSDK.TS("Italian"), FunSDK.TS("German"), FunSDK.TS("Japanese"));
        languageSpinner = new Spinner(this);
        languageSpinner.setAdapter(languageAdapter);

        int i = prefs.getInt("is_language_auto", 0);
        // An out-of-range stored index, such as 13 with 13 entries or -1, is shown as index 0.
        if (i < 0 || i >= languageAdapter.getCount()) {
            i = 0;
        }
        languageSpinner.setSelection(i, true);


        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The comparison with the stored index means only a real change saves the language
                // and restarts the app.
                if (prefs.getInt("is_language_auto", 0) != position) {
                    prefs.putInt("is_language_auto", position);
                    StringUtils2.setLanguage(GeneralSettingActivity.this, position, true);
                    Intent intent = new Intent(GeneralSettingActivity.this, LoginPageActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every existing screen, this one
                    // included, so the app is rebuilt from the login page in the new language, and
                    // the extra asks for automatic login.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("is_aoto_login", true);
                    startActivity(intent);
                    FunSDK.MyUnInitNetSDK();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Add items to settings Container

        addSettingItem(SettingType.SettingItemType.STREAM_CLICK, FunSDK.TS("Stream_type"), false, streamSpinner);
        // This row reuses the STREAM_CLICK tag, which onClick does not handle, so tapping either
        // spinner row itself does nothing beyond the spinner.
        addSettingItem(SettingType.SettingItemType.STREAM_CLICK, FunSDK.TS("Default_Language"), false, languageSpinner);

        ImageView deviceUpdateImageView = new ImageView(this);
        deviceUpdateImageView.setImageResource(R.drawable.in);

        // Tapping this navigation row opens DevUpdateTypeFragment from onClick.
        addSettingItem(SettingType.SettingItemType.DEVICE_UPDATE_TYPE, FunSDK.TS("Device_Update_Type"), true, deviceUpdateImageView);
        addSettingItem(SettingType.SettingItemType.NONE_CLICK, FunSDK.TS("Auto_Highlight"), false, createCheckIcon(prefs.getBoolean("is_auto_brightest", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The boolean is flipped and the icon is redrawn to match the new value.
                if (prefs.getBoolean("is_auto_brightest", false)) {
                    prefs.putBoolean("is_auto_brightest", false);
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                } else {
                    prefs.putBoolean("is_auto_brightest", true);
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                }
                return false;
            }
        }));
        addSettingItem(SettingType.SettingItemType.NONE_CLICK, FunSDK.TS("Hard_decoding"), false, createCheckIcon(prefs.getBoolean("device_decoding_type", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean useHardwareDecoding = prefs.getBoolean("device_decoding_type", false);
                if (useHardwareDecoding) {
                    prefs.putBoolean("device_decoding_type", false);
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                    useHardwareDecoding = false;
                } else {
                    prefs.putBoolean("device_decoding_type", true);
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                    useHardwareDecoding = true;
                }
                // The new decoding choice is sent to the decoder at once, in addition to being
                // stored.
                DecoderManaer.SetEnableHDec(useHardwareDecoding);
                return false;
            }
        }));
        // The icon shows checked when Search_device is false, so a stored true means search is
        // turned off.
        addSettingItem(SettingType.SettingItemType.NONE_CLICK, FunSDK.TS("Search_function"), false, createCheckIcon(!prefs.getBoolean("Search_device", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // The first touch only clears first_set_search and shows a warning; search is
                // turned off only if OK is chosen. Because the flag is cleared even on Cancel, the
                // warning is shown once, and later touches flip the value directly.
                if (prefs.getBoolean("first_set_search", true)) {
                    prefs.putBoolean("first_set_search", false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettingActivity.this);
                    builder.setTitle(FunSDK.TS("Warm_prompt"));
                    builder.setMessage(FunSDK.TS("Off_search_prompt"));
                    builder.setPositiveButton(FunSDK.TS("OK"), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.putBoolean("Search_device", true);
                            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                        }
                    });
                    builder.setNegativeButton(FunSDK.TS("Cancel"), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                } else {
                    if (prefs.getBoolean("Search_device", false)) {
                        prefs.putBoolean("Search_device", false);
                        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                    } else {
                        prefs.putBoolean("Search_device", true);
                        ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                    }
                }
                return false;
            }
        }));
        // The User is looked up once, when the screen is built, by the name stored under
        // user_username; if no record matches, the toggle below changes only the preference.
        final User currentUser = User.findByUserName(PreferenceUtils.getInstance(getApplicationContext()).getString("user_username", ""));
        // The icon is inverted here too: it shows checked while is_aoto_login is false.
        addSettingItem(SettingType.SettingItemType.NONE_CLICK, FunSDK.TS("AutoLogin"), false, createCheckIcon(!prefs.getBoolean("is_aoto_login", false), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Turning the flag off copies the stored password into the User record, and
                // turning it on clears that record's password; either way the record is saved.
                if (prefs.getBoolean("is_aoto_login", false)) {
                    prefs.putBoolean("is_aoto_login", false);
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_yes));
                    if (currentUser != null) {
                        currentUser.password = PreferenceUtils.getInstance(getApplicationContext()).getString("user_password", "");
                        currentUser.save();
                    }
                } else {
                    prefs.putBoolean("is_aoto_login", true);
                    ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.checked_no));
                    if (currentUser != null) {
                        currentUser.password = "";
                        currentUser.save();
                    }
                }
                return false;
            }
        }));
        cacheSizeView = new TextView(this);
        // The row shows whatever getCacheHash returns, and the text is refreshed after a clear.
        cacheSizeView.setText(MyEyeApplication.getCacheHash());
        cacheSizeView.setTextColor(getResources().getColor(R.color.app_theme_color));
        addSettingItem(SettingType.SettingItemType.CLEAR_CACHE, FunSDK.TS("Cache_Clean"), true, cacheSizeView);
        addSettingItem(SettingType.SettingItemType.FEEDBACK, FunSDK.TS("feedback_title"), true, null);
    }

    @Override
    public void onBackPressed() {
        if (updateTypeFragment != null && updateTypeFragment.isVisible()) {
            // While the update-type fragment is visible, Back removes it and keeps this screen
            // open.
            getFragmentManager().beginTransaction().remove(updateTypeFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int viewId) {

    }

    @Override
    public void onClick(View view) {
        // The tags are enum constants, so comparing them with == matches the types set in
        // addSettingItem; views without a tag match none of the branches.
        if (view.getTag() == SettingType.SettingItemType.DEVICE_UPDATE_TYPE) {
            updateTypeFragment = DevUpdateTypeFragment.newInstance();
            // Each tap adds a new fragment into R.id.fragment under the tag DevFragment, and the
            // field keeps only the latest one.
            getFragmentManager().beginTransaction().add(R.id.fragment, updateTypeFragment, "DevFragment").commit();
        } else if (view.getTag() == SettingType.SettingItemType.FEEDBACK) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (view.getTag() == SettingType.SettingItemType.CLEAR_CACHE) {
            // The first listener does nothing, and the second deletes the cache directories,
            // updates the size text and shows a toast.
            DialogUtils.showConfirmDialog(this, FunSDK.TS("Warm_prompt"), FunSDK.TS("Clean_caches2"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MyEyeApplication.clearCacheDirs();
                    cacheSizeView.setText(MyEyeApplication.getCacheHash());
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Clean_cache_success"), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The back icon has no row tag, so it is matched by its id after the tag checks.
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}
