/*
 * Shows a settings screen with three choices for when device updates are downloaded, and stores
 * the chosen one as an int under "auto_dl_upgrade_type" (0 never, 1 Wi-Fi, 2 auto, default 1).
 * onCreateView inflates the layout and calls initViews, which looks up the views and then builds
 * one row per choice through addSettingItem, so settingsLayout must be found before any row is
 * added. Each row carries its DownloadType as the view tag and uses this fragment as its click
 * listener. onClick reads that tag back, writes the matching number and removes the fragment,
 * while the back button removes it without saving.
 */
package com.mobile.myeye.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.optimus.connect.R;

import app.player.util.PreferenceUtils;

public class DevUpdateTypeFragment extends Fragment implements View.OnClickListener {

	public View rootView;
	public ImageView backButton;
	public TextView titleView;
	public LinearLayout settingsLayout;

	/**
	 * The constants double as row tags; their declaration order does not matter, since onClick
	 * maps each constant to its stored number explicitly.
	 */
	public enum DownloadType {
		NEVER_DOWNLOAD,
		
		WIFI_DOWNLOAD,
		
		AUTO_DOWNLOAD;
	}

	public static DevUpdateTypeFragment newInstance() {
		DevUpdateTypeFragment fragment = new DevUpdateTypeFragment();
		return fragment;
	}

	/**
	 * Inflates one row, tags it with the given choice and appends it to settingsLayout; the title
	 * is red when hightLight is set and black otherwise. A divider from newLineView goes in first
	 * whenever the layout already holds a child, so three rows give row, line, row, line, row.
	 */
	public final View addSettingItem(DownloadType tag, CharSequence title, boolean clickable, View settingValView, boolean hightLight) {
		View parent = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting, settingsLayout, false);
		TextView settingTie = (TextView) parent.findViewById(R.id.tv_setting_title);
		FrameLayout settingVal = (FrameLayout) parent.findViewById(R.id.fl_setting_val);
		settingTie.setText(title);
		if (hightLight) {
			settingTie.setTextColor(getActivity().getResources().getColor(R.color.red));
		}else {
			settingTie.setTextColor(getActivity().getResources().getColor(R.color.black));
		}
		if (settingValView != null) {
			settingVal.addView(settingValView);
		}
		parent.setTag(tag);
		if (clickable) {
			// The listener only tints the pressed row and returns false, so the event still
			// reaches the click listener set below.
			parent.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						
						v.setBackgroundColor(getResources().getColor(R.color.little_grey));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(getResources().getColor(android.R.color.white));
						break;
					}
					return false;
				}
			});
		}
		
		// The click listener is set even when clickable is false; clickable only controls the
		// pressed highlight.
		parent.setOnClickListener(this);
		if (settingsLayout.getChildCount() > 0) {
			settingsLayout.addView(newLineView());
		}
		settingsLayout.addView(parent);
		return parent;
	}
	
	public final View newLineView(){
		return LayoutInflater.from(getActivity()).inflate(R.layout.line, settingsLayout, false);
	}

	public final void initViews() {
		backButton = (ImageView) rootView.findViewById(R.id.img_back);
		titleView = (TextView) rootView.findViewById(R.id.txt_title);
		settingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_settings);
		titleView.setText(FunSDK.TS("Device_Update_Type"));
		backButton.setOnClickListener(this);
		// Highlights the row whose number equals the stored value; with nothing stored, the
		// default 1 marks the Wi-Fi row.
		addSettingItem(DownloadType.NEVER_DOWNLOAD, FunSDK.TS("Device_Update_Never"), true, null, PreferenceUtils.getInstance(getActivity()).getInt("auto_dl_upgrade_type", 1) == 0);
		addSettingItem(DownloadType.WIFI_DOWNLOAD, FunSDK.TS("Device_Update_Wifi"), true, null, PreferenceUtils.getInstance(getActivity()).getInt("auto_dl_upgrade_type", 1) == 1);
		addSettingItem(DownloadType.AUTO_DOWNLOAD, FunSDK.TS("Device_Update_Auto"), true, null, PreferenceUtils.getInstance(getActivity()).getInt("auto_dl_upgrade_type", 1) == 2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			getFragmentManager().beginTransaction().remove(this).commit();
		} else {
			Object tag = v.getTag();
			// Clicks on views without a DownloadType tag are ignored; instanceof is already false
			// for null.
			if (tag == null || !(tag instanceof DownloadType)) {
				return;
			}
			DownloadType dType = (DownloadType) tag;
			switch (dType) {
			case NEVER_DOWNLOAD:
				PreferenceUtils.getInstance(getActivity()).putInt("auto_dl_upgrade_type", 0);
				getFragmentManager().beginTransaction().remove(this).commit();
				break;
				
			case WIFI_DOWNLOAD:
				PreferenceUtils.getInstance(getActivity()).putInt("auto_dl_upgrade_type", 1);
				getFragmentManager().beginTransaction().remove(this).commit();
				break;
				
			case AUTO_DOWNLOAD:
				PreferenceUtils.getInstance(getActivity()).putInt("auto_dl_upgrade_type", 2);
				getFragmentManager().beginTransaction().remove(this).commit();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_general_setting, container, false);
		initViews();
		return rootView;
	}

}
