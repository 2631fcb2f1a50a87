/*
 * Hosts two download tabs in a ViewPager: a file-list fragment at page 0 and a by-date fragment at
 * page 1. Two buttons switch pages, and their backgrounds follow the selected page. Download
 * progress arrives as broadcasts on the "com.mobile.myeye.file_download" action. A receiver
 * registered in initLayout and unregistered in onDestroy routes each broadcast to one fragment by
 * its download type and calls the matching start, progress, finish or stop callback. The header
 * download icon opens DownLoadActivity.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.mobile.myeye.fragment.BaseFragment;
import com.mobile.myeye.fragment.DownloadByDateFragment;
import com.mobile.myeye.fragment.DownloadByFileListFragment;
import com.mobile.myeye.fragment.DownloadFragment;
import com.mobile.optimus.connect.R;

import ui.adapter.TabPagerAdapter;
import app.player.config.BaseConfigActivity;
import app.common.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

public class DevDownloadActivity extends BaseConfigActivity {
    BroadcastReceiver downloadReceiver;
    TextView saveText;
    ImageView downloadIcon;
    Button fileListButton;
    Button timeListButton;
    ViewPager viewPager;

    @Override
    public void onViewClick(int viewId) {
        // The base config activity handles the click first; the cases here only add page switching
        // and opening the download screen.
        super.onViewClick(viewId);
        switch (viewId) {
            case R.id.iv_dev_video_setting_download_btn:
                Intent intent = new Intent(this, DownLoadActivity.class);
                startActivity(intent);
                break;
            case R.id.sn_btn:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ip_btn:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Assigned in initFragments and read by DownloadReceiver, which casts them to DownloadFragment
     * to deliver download events.
     */
    private DownloadByFileListFragment fileListFragment;
    private DownloadByDateFragment dateFragment;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_download);

        initViews();

        initListeners();

        // Fragments are created before the receiver is registered, so a broadcast never finds the
        // target fields still null.
        initFragments();
        // The null check keeps a repeat call from registering a second receiver; onDestroy
        // unregisters it and resets the field.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mobile.myeye.file_download");
            ReceiverUtils.registerReceiver(this, downloadReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }

    }

    private void initFragments() {
        fileListFragment = new DownloadByFileListFragment();
        dateFragment = new DownloadByDateFragment();
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(fileListFragment);
        fragments.add(dateFragment);
        // List order fixes the page indices that sn_btn (0), ip_btn (1) and onPageSelected rely
        // on.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
    }

    private void initListeners() {
        fileListButton.setOnClickListener(this);
        timeListButton.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        // Both swipes and button taps end in onPageSelected, so the button highlight stays in step
        // with the page either way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTabSelected(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViews() {
        saveText = (TextView) findViewById(R.id.iv_dev_video_setting_save_btn);
        downloadIcon = (ImageView) findViewById(R.id.iv_dev_video_setting_download_btn);
        fileListButton = (Button) findViewById(R.id.sn_btn);
        timeListButton = (Button) findViewById(R.id.ip_btn);
        viewPager = (ViewPager) findViewById(R.id.vp_add_device);
        setTitleText("Download");
        downloadIcon.setVisibility(View.VISIBLE);
        saveText.setVisibility(View.GONE);
        fileListButton.setText(FunSDK.TS("fileListButtonTitle"));
        timeListButton.setText(FunSDK.TS("timeListButtonTitle"));

    }

    private void setTabSelected(boolean isFileListFragment) {
        if (isFileListFragment) {
            timeListButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
            fileListButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_selected));
        } else {
            fileListButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
            timeListButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_selected));
        }
    }

    /**
     * This screen has no device config of its own, so the base hooks save and parse nothing.
     */
    @Override
    public int saveConfig() {
        return 0;
    }

    @Override
    public void onConfigParsed(String jsonData, String jsonName) {

    }

    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as -2 and the broadcast is ignored; -1 goes to the date
            // fragment, and any other value above -2 goes to the file-list fragment.
            final int type = intent.getIntExtra("download_type", -2);
            final String id = intent.getStringExtra("string_sign");
            if (type > -2) {
                DownloadFragment download = null;
                if (type == -1) {
                    download = (DownloadFragment) dateFragment;
                } else {
                    download = (DownloadFragment) fileListFragment;
                }
                // A missing status reads as 0 and is handled as a stop. Status 4 reuses the
                // progress callback with position -1.0 instead of a real position.
                switch (intent.getIntExtra("download_status", 0)) {
                    case 0:
                        download.onDownloadStopped(id);
                        break;
                    case 1:
                        System.out.println("download---->"+intent.getIntExtra("download_status", 0));
                        download.onDownloadStarted(id);
                        break;
                    case 2:
                        download.onDownloadProgress(id, intent.getStringExtra("download_file"), intent.getDoubleExtra("download_position", 0.0));
                        break;
                    case 3:
                        download.onDownloadFinished(id, intent.getStringExtra("download_name"));
                        break;
                    case 4:
                        download.onDownloadProgress(id, intent.getStringExtra("download_file"), -1.0);
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
