/*
 * Main screen of the app: a sliding side menu lists pages, and picking an entry shows only that
 * page's RelativeLayout. initLayout registers the broadcast receivers, then runs initSlidingMenu,
 * initViews, initMenuList, initListeners and initSdkUser in that order, because initViews fills
 * menuItems and pageLayouts in matching index order and the later steps read them. The mode from
 * DeviceManager settings picks the behaviour: in mode 3 a Wi-Fi receiver sends the user back to
 * login when Wi-Fi drops; in other modes, device list events are copied into the push page. Logout
 * and the back-key exit check a "Downloading" count in the "test" preferences and stop the
 * download service first. onDestroy releases the multicast lock, the receivers and the FunSDK
 * user.
 */
package com.mobile.myeye.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.userinfo.UserInfoManager;
import com.lib.entity.PushDeviceInfo;
import com.lib.entity.NewUser;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.service.ListenNetStateService;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.slidingmenu.SlidingMenu;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import app.data.DataConverter;
import app.player.DeviceManager;
import ui.adapter.MenuAdapter;
import app.player.base.BaseActivity;
import app.ui.dialog.DeviceListController;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.PictureListDialog;
import app.ui.dialog.PushDeviceDialog;
import app.ui.dialog.RetrievePwdPage;
import app.ui.dialog.SettingType;
import app.ui.dialog.VideoPage;
import app.path.PathManager;
import app.player.util.FileUtils;
import app.player.util.PreferenceUtils;
import app.player.core.utils.StringUtils2;
import app.main.core.util.TimeConfig;
import common.app.core.utils.UserHelper;
import common.PrefStore;
import app.common.ReceiverUtils;
import app.ui.dialog.LoadingDialog;
import app.widget.tracker.ActivityBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyEyeMainActivity extends BaseActivity
        implements View.OnClickListener, IFunSDKResult {
    public TextView menuTitle;
    public TextView chooseText;
    public ListView listView;
    public Button menuButton;
    public XCRoundRectImageView logoutView;
    public SlidingMenu slidingMenu;
    public DeviceListController devicePage;
    public VideoPage videoPage;
    public PictureListDialog photoPage;
    public MenuAdapter menuAdapter;
    public PushDeviceDialog pushPage;
    public RetrievePwdPage retrievePwdPage;
    /**
     * Index i here matches index i of menuItems, because addMenuItem appends to both lists
     * together; showPage and the menu click handler rely on that.
     */
    public List<RelativeLayout> pageLayouts = new ArrayList<>();
    /**
     * Each map holds only a "title" key with the translated text, and the click handler compares
     * these titles to pick page-specific actions.
     */
    public List<Map<String, Object>> menuItems;
    /**
     * Set by the first back press and cleared by a Timer 3000 ms later; a back press while it is
     * true exits the app.
     */
    public boolean exitPending = false;
    public PushService.DeviceUpdateReceiver pushReceiver;
    public DownloadReceiver downloadReceiver;
    /**
     * Holds Java's default 0 until the first FunSDK.GetId call in initSdkUser.
     */
    public int sdkUserId;
    /**
     * Taken in initLayout when a WifiManager is available, released and taken again by
     * wifiReceiver on each connectivity change, and released in onDestroy.
     */
    public WifiManager.MulticastLock multicastLock = null;
    public WifiManager wifiManager;
    public boolean wifiReceiverRegistered;
    /**
     * Registered only in mode 3, from initLayout. It reacts to connectivity broadcasts and hands
     * state, type and SSID to onNetworkChanged.
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // The field is reassigned from the application context on every broadcast; initLayout
            // uses its own local WifiManager and never sets this field.
            wifiManager = (WifiManager) context
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Only CONNECTIVITY_ACTION is acted on; NETWORK_STATE_CHANGED_ACTION, which is also in
            // the filter, passes through without effect.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // When there is no connection info the broadcast is dropped and onNetworkChanged
                // is not called.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return;
                }
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                onNetworkChanged(info.getState(), info.getType(), wifiInfo.getSSID());
                // This flag is also set when initLayout registers wifiReceiver. onDestroy
                // unregisters wifiReceiver only when it is true, because unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered.
                wifiReceiverRegistered = true;
                // Releasing and then acquiring again keeps the lock held after each connectivity
                // change; the null check covers initLayout having created no lock.
                if (multicastLock != null) {
                    multicastLock.release();
                    multicastLock.acquire();
                }
            }
        }
    };

    /**
     * Holds the subscription that restoreMediaPath creates for the background media cleanup.
     */
    public io.reactivex.disposables.Disposable mediaPathTask;

    /**
     * The first call registers a FunSDK user; the back-key handler calls this again, which keeps
     * the same sdkUserId, the one onDestroy unregisters.
     */
    public final void initSdkUser() {
        sdkUserId = FunSDK.GetId(sdkUserId, this);
        UserHelper.initUser(this);
        chooseText.setText(FunSDK.TS("DeviceList"));
        UserInfoManager.getInstance(this).getUserInfoFromServer();
    }

    /**
     * Needs menuItems from initViews and slidingMenu from initSlidingMenu, so initLayout calls it
     * after both.
     */
    public final void initMenuList() {
        menuAdapter = new MenuAdapter(this, listView, menuItems);
        listView.setAdapter(menuAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list's tag stores the row View that was selected last; tapping that same row
                // again only toggles the menu and leaves the page as it is.
                if (listView.getTag() != null && listView.getTag() == view) {
                    slidingMenu.toggle();
                } else {
                    // Titles are matched instead of positions, because positions shift when
                    // initViews leaves out the optional Push or reset pages.
                    if (menuItems.get(position).get("title").toString().equals(FunSDK.TS("Push"))) {
                        pushPage.refresh();
                    }
                    if (menuItems.get(position).get("title").toString()
                            .equals(FunSDK.TS("DeviceList"))) {
                        // Flips the device list's search state when it equals the stored
                        // "Search_device" value: stored false and page false gives
                        // setSearchEnabled(true), and when they already differ nothing changes.
                        boolean isSearch = PreferenceUtils.getInstance(MyEyeMainActivity.this.getApplicationContext()).getBoolean("Search_device", false);
                        if (devicePage.isSearchEnabled() == isSearch) {
                            devicePage.setSearchEnabled(!isSearch);
                        }
                    }
                    ((View) listView.getTag()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                    listView.setTag(view);
                    // Shows the chosen entry's title in the header, then opens the page at the
                    // same index; passing true also hides the menu.
                    chooseText.setText(menuItems.get(position).get("title").toString());
                    showPage(position, true);
                }
            }
        });

    }

    /**
     * The device listener is installed only outside mode 3. Each callback keys push entries by the
     * MAC text converted from st_0_Devmac. pushPage is null when settings are disabled, which is
     * why every callback checks it.
     */
    public final void initListeners() {
        menuButton.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        if (DeviceManager.getInstance().getSettings().getMode() != 3) {
            devicePage.setDeviceListener(new DeviceListController.DeviceListener() {
                @Override
                public void onDeviceAdded(SDBDeviceInfo info) {
                    // Only devices whose MAC text passes isValidMac are added to the push page.
                    if (StringUtils2.isValidMac(DataConverter.bytesToString(info.st_0_Devmac)) && null != pushPage) {
                        pushPage.addDevice(new PushDeviceInfo(DataConverter.bytesToString(info.st_0_Devmac), info));
                    }
                }

                @Override
                public void onDeviceRemoved(SDBDeviceInfo info) {
                    if (null != pushPage) {
                        pushPage.removeDevice(DataConverter.bytesToString(info.st_0_Devmac));
                    }
                }

                @Override
                public void onDeviceSelected(SDBDeviceInfo info, SDBDeviceInfo mOldInfo) {
                    // The push entry is found by the previously selected device's MAC and is given
                    // the new device's info; nothing happens when there is no old device or its
                    // MAC text is empty.
                    if (mOldInfo != null && null != pushPage && StringUtils2.isNotEmpty(DataConverter.bytesToString(mOldInfo.st_0_Devmac))) {
                        pushPage.updateDevice(DataConverter.bytesToString(mOldInfo.st_0_Devmac), info);
                    }
                }

                @Override
                public void onTitleChanged(String newTitle) {
                    chooseText.setText(newTitle);
                }

                @Override
                public void onRefresh() {
                    if (null != pushPage) {
                        pushPage.refresh();
                    }
                }
            });
        }
    }

    /**
     * Appends a title map and the layout found by resId at the same index, and returns that layout
     * to the page constructor. Both lists are created here if null, so it also works if called
     * before field initialisation has taken effect. The view must be a RelativeLayout, or the cast
     * throws ClassCastException.
     */
    public final View addMenuItem(int resId, String titleRes) {
        if (null == menuItems) {
            menuItems = new ArrayList<>();
        }

        if (null == pageLayouts) {
            pageLayouts = new ArrayList<>();
        }

        Map<String, Object> tempItem = new HashMap<>();
        tempItem.put("title", FunSDK.TS(titleRes));
        menuItems.add(tempItem);
        View pageLay = findViewById(resId);
        pageLayouts.add((RelativeLayout) pageLay);
        return pageLay;
    }

    /**
     * Configures the menu with fixed values and resource dimensions and attaches it to this
     * activity; initLayout runs it right after setContentView and before any page is built.
     */
    public final void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(0);
        slidingMenu.setShadowWidth(R.dimen.menu_width);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        slidingMenu.setBehindScrollScale(0.0f);
        slidingMenu.attachTo(this, 1);
        slidingMenu.setMenu(R.layout.activity_main_slidingmenu);
    }

    /**
     * Walks the tree depth first. It gives the listener to every leaf view except SeekBars and
     * sets none on the ViewGroups themselves; a null root is ignored. initLayout uses it to route
     * leaf clicks to onClick, which acts only on the logout and menu button ids.
     */
    @Override
    public void setOnClickListenerRecursive(ViewGroup v, View.OnClickListener l) {
        if (v == null)
            return;
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                setOnClickListenerRecursive((ViewGroup) child, l);
            } else {
                if (!(child instanceof SeekBar)) {
                    child.setOnClickListener(l);
                }
            }
        }
    }

    public final void initViews() {
        listView = (ListView) findViewById(R.id.listview_listshow);
        logoutView = (XCRoundRectImageView) findViewById(R.id.cancellationimage);
        logoutView.setText(FunSDK.TS("Logout"));
        menuTitle = (TextView) findViewById(R.id.txt_list);
        menuTitle.setText(FunSDK.TS("Menu"));
        chooseText = (TextView) findViewById(R.id.txt_choose);
        menuButton = (Button) findViewById(R.id.btn_showmenu);
        if (DeviceManager.getInstance().getSettings().getMode() != 3) {
            // 5秒
            TimeConfig.PAGE_DELAY = 5000;
        } else {
            // 200毫秒
            TimeConfig.PAGE_DELAY = 200;
        }

        // The order of addMenuItem calls fixes the menu positions. For example, with settings
        // disabled and mode 2 the entries are DeviceList 0, Local_Records 1, LocalAlbum 2,
        // reset_Dev_Pwd 3 and Settings 4, and there is no Push entry.
        devicePage = new DeviceListController(this, addMenuItem(R.id.relativeLayout_new_device_list, "DeviceList"));
        videoPage = new VideoPage(this, addMenuItem(R.id.relativeLayout_video, "Local_Records"));
        photoPage = new PictureListDialog(this, addMenuItem(R.id.relativeLayout_photo, "LocalAlbum"));
        // When settings are disabled, pushPage stays null, and listeners, the menu handler and
        // onDestroy check for that.
        if (DeviceManager.getInstance().getSettings().isEnabled()) {
            pushPage = new PushDeviceDialog(this, addMenuItem(R.id.relativeLayout_push, "Push"));
        }
        if (DeviceManager.getInstance().getSettings().isEnabled()
                || DeviceManager.getInstance().getSettings().getMode() == 2) {
            retrievePwdPage = new RetrievePwdPage(this, addMenuItem(R.id.relativeLayout_retrieve_pwd, "reset_Dev_Pwd"));
        }

        // The settings page object is not stored in a field; only its layout and menu entry are
        // kept.
        new SettingType(this, addMenuItem(R.id.relativeLayout_setting, "Settings"));
    }

    /**
     * A Wi-Fi disconnect in mode 3 shows a notice, opens the login page, resets the mode to 0 and
     * finishes this activity. Connecting over mobile data shows a data-usage notice in any mode.
     * Any other state and type pair is ignored.
     */
    public void onNetworkChanged(final NetworkInfo.State state, final int type, String ssid) {
        if (state == NetworkInfo.State.DISCONNECTED
                && DeviceManager.getInstance().getSettings().getMode() == 3 && type == ConnectivityManager.TYPE_WIFI) {
            Toast.makeText(this, FunSDK.TS("Equipment_Break"), Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, LoginPageActivity.class));
            DeviceManager.getInstance().getSettings().setMode(0);
            finish();
        } else if (state == NetworkInfo.State.CONNECTED && type == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(this, FunSDK.TS("Notice_Flow"), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * releasePages stops video and dismisses the photo popup before the switch. Only index num
     * becomes visible; a num outside the list's range hides every page.
     */
    public final void showPage(int num, boolean animate) {
        if (animate) {
            slidingMenu.hideMenu();
        }
        releasePages();
        for (int i = 0; i < pageLayouts.size(); i++) {
            if (i == num) {
                pageLayouts.get(i).setVisibility(View.VISIBLE);
            } else {
                pageLayouts.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call starts a new thread, so the photo and video page refresh methods run off the main
     * thread. It is called from initLayout, onResume and clearCache.
     */
    public final void refreshPicVideo() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("apple", "refreshPicVideo");

                if (photoPage != null) {
                    photoPage.refreshData();
                }

                if (videoPage != null) {
                    videoPage.refresh();
                }

            }
        }).start();

    }


    /**
     * Before the menu opens, the soft keyboard is hidden through chooseText's window token, and
     * the pages are released so video stops behind the menu.
     */
    public void toggleMenu() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.hideMenu();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(chooseText.getWindowToken(), 0);
            }

            slidingMenu.showMenu();
            releasePages();
        }
    }

    /**
     * Scans running services for the download service by class name, stops the first match and
     * then stops scanning; if stopService throws, the error is only logged.
     */
    public final void stopDownloadService() {
        ActivityManager localActivityManager = (ActivityManager) this.getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = localActivityManager
                .getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo info : serviceList) {
            String name = info.service.getClassName();
            if (!name.equals("com.mobile.myeye.service.DownLoadService")) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(info.service);
            try {
                this.stopService(intent);
            } catch (Exception e) {
                Log.e("lmy", "stopDownLoadService失败");
            }
            break;
        }
    }

    /**
     * Either storage permission, write or read-images, triggers the one-time media migration
     * check.
     */
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            checkMediaPathMigration();
        }
    }

    /**
     * pushReceiver and downloadReceiver are registered here every time, and onDestroy unregisters
     * them without a check; wifiReceiver is registered only in mode 3 and tracked by its flag.
     */
    @Override
    public void initLayout(Bundle bundle) {
        setContentView(R.layout.activity_main_above);

        ActivityBinder.bindActivity(this);

        pushReceiver = new PushService.DeviceUpdateReceiver();

        IntentFilter updateDeviceListIntentFilter = new IntentFilter();
        updateDeviceListIntentFilter.addAction("com.mobile.myeye.update_device");
        ReceiverUtils.registerReceiver(MyEyeMainActivity.this, pushReceiver, updateDeviceListIntentFilter);


        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mobile.myeye.file_download");
        ReceiverUtils.registerReceiver(this, downloadReceiver, filter);

        initSlidingMenu();
        initViews();
        initMenuList();
        initListeners();
        initSdkUser();

        try {
            startService(new Intent(this, ListenNetStateService.class));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Runs after the pages are built, so every leaf view they contain gets this activity as
        // its click listener.
        setOnClickListenerRecursive(getRootView(), this);
        MyEyeApplication.getInstance().addActivity(this);

        if (DeviceManager.getInstance().getSettings().getMode() == 3) {
            IntentFilter f = new IntentFilter();
            f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ReceiverUtils.registerReceiver(this, wifiReceiver, f);
            wifiReceiverRegistered = true;
        }

        // This local WifiManager shadows the field; if it is null, no multicast lock is created.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("multiCast.test");
            multicastLock.acquire();
        }


        refreshPicVideo();
    }


    /**
     * Only request code 3 with RESULT_OK is handled; a non-empty "core_result" string goes to the
     * password reset page.
     */
    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        if (j == RESULT_OK && i == 3) {
            String s = intent.getStringExtra("core_result");
            if (!StringUtils2.isEmpty(s)) {
                retrievePwdPage.handleResult(s);
            }
        }

    }

    public void onSdkStatus(int status) {

    }

    // 菜单按钮与注销按钮的点击
    @Override
    public void onClick(View v) {

        // Logout with downloads in progress asks for confirmation; confirming stops the download
        // service, clears every key in the "test" preferences and logs out, while cancelling does
        // nothing. With no downloads, it stops the service and logs out at once.
        switch (v.getId()) {
            case R.id.cancellationimage:
                final SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
                int downloading = sp.getInt("Downloading", 0);
                System.out.println("1downloading--->" + downloading);
                if (downloading > 0) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MyEyeMainActivity.this);
                    sweetAlertDialog.setTitleText(FunSDK.TS("Logout"))
                            .setContentText(FunSDK.TS("Download_Logout"))
                            .setConfirmText(FunSDK.TS("OK"))
                            .setCancelText(FunSDK.TS("Cancel"))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    //停止下载服务
                                    stopDownloadService();
                                    sp.edit().clear().commit();
                                    logout();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    //停止下载服务
                    stopDownloadService();
                    logout();
                }


                break;
            case R.id.btn_showmenu: {
                toggleMenu();
                break;
            }
        }
    }

    /**
     * Releases in this order: the multicast lock, the receivers, a destroy broadcast to the push
     * service, the page resources, then the FunSDK user, and only then super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (multicastLock != null) {
            multicastLock.release();
        }
        unregisterReceiver(pushReceiver);
        unregisterReceiver(downloadReceiver);

        if (wifiReceiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }

        Intent intent = new Intent();
        intent.setAction("com.mobile.myeye.pushservice.destroy");
        intent.setPackage(getPackageName()); // to the manifest's ServiceDestroyReceiver (no implicit broadcasts there)
        this.sendBroadcast(intent);
        if (null != devicePage) {
            devicePage.release();
        }

        if (pushPage != null) {
            pushPage.unregister();
        }
        FunSDK.UnRegUser(sdkUserId);
        super.onDestroy();

    }

    // 返回键与菜单键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled in priority order: an open add dialog, then the filter, then the sort
        // view, then the menu, and last the two-press exit. Each of the first three clears its
        // flag and calls initSdkUser again. The method returns false in every case.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                final SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
                if (devicePage != null && devicePage.isAddDialogShowing()) {
                    devicePage.setAddDialogShowing(false);
                    initSdkUser();
                } else if (devicePage != null && devicePage.isFilterShowing()) {
                    devicePage.setFilterShowing(false);
                    initSdkUser();
                } else if (devicePage != null && devicePage.isSortShowing()) {
                    devicePage.setSortShowing(false);
                    initSdkUser();
                } else if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                    slidingMenu.hideMenu();
                    videoPage.hide();
                    photoPage.hidePopup();
                } else if (!exitPending) {
                    exitPending = true;
                    int downloading = sp.getInt("Downloading", 0);
                    System.out.println("2downloading--->" + downloading);
                    if (downloading > 0) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(MyEyeMainActivity.this);
                        sweetAlertDialog.setTitleText(FunSDK.TS("Logout"))
                                .setContentText(FunSDK.TS("Download_Logout"))
                                .setConfirmText(FunSDK.TS("OK"))
                                .setCancelText(FunSDK.TS("Cancel"))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        //停止下载服务
                                        stopDownloadService();
                                        sp.edit().clear().commit();
                                        MyEyeApplication.getInstance().exitApp();
                                        sDialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(this, FunSDK.TS("Press_again_exit"),
                                Toast.LENGTH_SHORT).show();
                    }
                    // 3秒内再次按返回键才退出
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 3000);
                } else {
                    //停止下载服务
                    stopDownloadService();
                    sp.edit().clear().commit();
                    PreferenceUtils.getInstance(this).putBoolean("is_newly_open_app", false);
                    MyEyeApplication.getInstance().exitApp();
                }
                break;
            }
            // 菜单键切换侧边菜单
            case KeyEvent.KEYCODE_MENU: {
                toggleMenu();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Outside mode 3, a serialized SDBDeviceInfo under "info" is added to the device list. An
     * "AddFragmentDismiss" extra with that same text also clears the add dialog flag. Intents
     * without "info" change nothing.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent && DeviceManager.getInstance().getSettings().getMode() != 3) {
            SDBDeviceInfo info = (SDBDeviceInfo) intent.getSerializableExtra("info");
            if (null != devicePage && null != info) {
                devicePage.addDeviceFromIntent(info);
                String s = intent.getStringExtra("AddFragmentDismiss");
                if (s != null) {
                    if (s.equals("AddFragmentDismiss")) {
                        devicePage.setAddDialogShowing(false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is bound again on each resume, and the picture and video lists are reloaded
        // on a background thread.
        ActivityBinder.bindActivity(this);
        if (null != devicePage) {
            devicePage.resume();
        }
        refreshPicVideo(); // pictures and recordings made in live view or playback
    }

    /**
     * The flag defaults to true and is written false after the first check, whether or not files
     * were found, so the prompt appears at most once while that preference is kept. The dialog is
     * posted 500 ms later on the main looper and is skipped if the activity has been destroyed by
     * then. Any exception is only printed.
     */
    public final void checkMediaPathMigration() {
        try {
            boolean isShow = PrefStore.getInstance(this).getBoolean("is_show_move_media_path_to_android_path_tip", true);
            if (isShow) {
                // 旧目录下有媒体文件时提醒用户
                boolean hasFile = PathManager.getInstance(this).needsMediaMigration(this);
                if (hasFile) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            DialogUtils.showConfirmDialog(
                                    MyEyeMainActivity.this,
                                    FunSDK.TS("TR_Have_Files_Need_Restore_Tips"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            restoreMediaPath(MyEyeMainActivity.this, null);
                                        }
                                    },
                                    null
                            );
                        }
                    }, 500);
                }
                PrefStore.getInstance(this).putBoolean("is_show_move_media_path_to_android_path_tip", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the layoutRoot view. Without it, the method climbs parent links from the focused
     * view and returns the last ViewGroup reached before a null parent. A focused view with no
     * parent is returned itself, and with no focus the result is null.
     */
    @Override
    public ViewGroup getRootView() {
        ViewGroup inflate = (ViewGroup) findViewById(R.id.layoutRoot);
        if (inflate == null) {
            View focus = getCurrentFocus();
            if (focus != null) {
                ViewParent parent = focus.getParent();
                if (parent != null) {
                    inflate = (ViewGroup) parent;
                    while (true) {
                        parent = parent.getParent();
                        if (parent == null)
                            return inflate;
                        inflate = (ViewGroup) parent;
                    }
                }
                inflate = (ViewGroup) focus;
            }
        }
        return inflate;
    }

    /**
     * clearCache runs on the io scheduler and its result arrives on the main thread. On success
     * the loading dialog is dismissed, the "complete" flag is stored and the listener receives
     * true. On error only the dialog is dismissed, so the flag stays unset. The migration dialog
     * passes a null listener.
     */
    public void restoreMediaPath(Context context, PathManager.OnCompletedListener listener) {
        if (context == null) {
            return;
        }
        try {
            LoadingDialog.show(this);
            mediaPathTask = io.reactivex.Observable.create(emitter -> clearCache(context, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        LoadingDialog.dismiss();
                        PrefStore.getInstance(context).putBoolean("is_complete_move_media_path_to_android_path", true);
                        if (listener != null) {
                            listener.onCompleted(true);
                        }
                    }, throwable -> {
                        LoadingDialog.dismiss();
                        throwable.printStackTrace();
                    });
            LoadingDialog.show(FunSDK.TS("TR_Files_Restore"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the old storage path only when it exists and lies under the app path. It then starts
     * a picture and video refresh on its own thread and emits 0 once, which the subscriber treats
     * as success.
     */
    private void clearCache(Context context, io.reactivex.ObservableEmitter emitter) throws Exception {
        String oldPath = PathManager.getInstance(this).getStoragePath(context);
        if (FileUtils.exists(oldPath) && FileUtils.isUnderPath(oldPath, PathManager.getInstance(this).getAppPath())) {
            FileUtils.deleteFile(new File(oldPath));
        }
        refreshPicVideo();
        emitter.onNext(0);
    }

    /**
     * The SDK is shut down on a background thread while the rest continues. The stored password is
     * blanked, both in preferences and in the NewUser record for the stored username, and the mode
     * is reset to 0 before the login page opens with "LoginInSide" true.
     */
    public void logout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FunSDK.MyUnInitNetSDK();
            }
        }).start();
        final Intent intent = new Intent(this, LoginPageActivity.class);
        intent.putExtra("LoginInSide", true);


        PreferenceUtils.getInstance(this.getApplicationContext()).putString("account_user_password", "");
        NewUser loginUser = NewUser.findByUserName(PreferenceUtils.getInstance(this).getString("user_username", ""));
        if (loginUser != null) {
            loginUser.password = "";
            loginUser.save();
        }
        DeviceManager.getInstance().getSettings().setMode(0);
        startActivity(intent);
        finish();
    }

    /**
     * Stops video playback and closes the photo popup; both pages may be null and are skipped
     * then.
     */
    public void releasePages() {
        if (videoPage != null) {
            videoPage.stop();
        }
        if (photoPage != null) {
            photoPage.dismissPopup();
        }
    }

    public void onDeviceStateChanged(boolean online, String devSn) {
    }

    /**
     * SDK result messages are ignored, and 0 is returned for every message.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    /**
     * Registered in initLayout for "file_download" broadcasts. A missing "download_type" reads as
     * -2 and is ignored; any larger value, such as -1 or 0, is accepted. Only "download_status" 3
     * reloads the video page.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int result = intent.getIntExtra("download_type", -2);
            if (result > -2) {
                int state = intent.getIntExtra("download_status", 0);
                if (state == 3) {
                    if (videoPage != null) {
                        videoPage.refresh();
                    }
                }
            }
        }
    }
}
