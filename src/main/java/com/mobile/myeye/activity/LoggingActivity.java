/*
 * Shows the entries of LoggingService's log queue in a pull-to-refresh list and offers actions on
 * them. The list is a copy: itemList is refilled from the queue in onResume and on each pull
 * refresh, and the adapter built over that same list is notified after each change. Clicks on the
 * title bar and buttons go through onViewClick. There, a double tap on the title scrolls to the
 * top, the end button scrolls to the bottom, the clear button empties both the service queue and
 * the copy, and the upload case shares logging.log from the application directory.
 */
package com.mobile.myeye.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.player.base.BaseActivity;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.Logging;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.service.LoggingService;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import ui.adapter.LogListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class LoggingActivity extends BaseActivity {

	public RelativeLayout mRlTitle;
	public ImageView mIvBack;
	public TextView mTvSetting;
	public MyListView mListView;
	public TextView mTvClearLog;

	public BaseAdapter adapter;
	public List<Logging> itemList;

	/**
	 * Time of the first tap in the current tap pair, from System.currentTimeMillis. Together with
	 * mClickCount it detects a double tap on the title bar.
	 */
	public long mCurClickTime;
	public int mClickCount;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		Log.e(TAG, "LoggingActivity MyOnCreate");
		setContentView(R.layout.activity_logging);
		mRlTitle = (RelativeLayout) findViewById(R.id.rl_logging_title);
		mIvBack = (ImageView) findViewById(R.id.iv_logging_back);
		mTvSetting = (TextView) findViewById(R.id.tv_logging_setting);
		mListView = (MyListView) findViewById(R.id.lv_logging_content);
		mTvClearLog = (TextView) findViewById(R.id.tv_logging_clear);
		TextView mTvUploadLog = (TextView) findViewById(R.id.tv_logging_upload);

		// The adapter is built over this list object, so later code refills it in place with clear
		// and addAll rather than assigning a new list.
		itemList = new ArrayList<Logging>();
		adapter = new LogListAdapter(this, itemList);
		mListView.setAdapter(adapter);
		// Only pull-down refresh is enabled; load-more is off and onLoadMore below is empty.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		bindListener();
	}

	public final void bindListener() {
		mRlTitle.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mTvSetting.setOnClickListener(this);
		mTvClearLog.setOnClickListener(this);
		// The end button has no field; its click reaches onViewClick by id.
		findViewById(R.id.tv_logging_end).setOnClickListener(this);

		mListView.setXListViewListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list is cleared before the snapshot is added, so entries are not duplicated
				// across refreshes.
				itemList.clear();
				Queue<Logging> qList = LoggingService.getLogQueue();
				itemList.addAll(qList);
				adapter.notifyDataSetChanged();
				// The spinner is stopped only while a refresh is running, such as one started by a
				// pull gesture.
				if (mListView.isRefreshing()) {
					mListView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {

			}
		});
	}




	//分享文件
	public void shareLogFile(Context context, File file) {
	    // The file is shared through the system chooser when it exists; a null or missing file
	    // only shows a toast.
	    if (file!=null && file.exists()) {
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        Uri fileUri;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//这里Build.VERSION_CODES.N为7.0
				fileUri = FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getPackageName() + ".provider",file);
	            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        } else {
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            fileUri = Uri.fromFile(file);
	        }
	        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
	        intent.setType("text/plain");// 分享文件
	        // This read grant is added on both branches; on the older branch it is the only grant
	        // flag.
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        context.startActivity(Intent.createChooser(intent, FunSDK.TS("Shared")));
	    }else {
			Toast.makeText(context,"No Files !!!",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The copy is reloaded each time the screen returns, so entries added while away appear
		// without a pull.
		itemList.clear();
		itemList.addAll(LoggingService.getLogQueue());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
	
	@Override
	public void onViewClick(int id) {
		switch (id) {
		case R.id.iv_logging_back:
			finish();
			break;

		case R.id.tv_logging_setting:
			startActivity(new Intent(this, LoggingSettingActivity.class));
			break;

		case R.id.rl_logging_title:
			long interval = 500;
			// Example: a tap at t=1000 is more than 500 ms after the last pair start, so
			// mCurClickTime=1000 and count=1. A tap at t=1300 (300 ms later) raises count to 2,
			// which scrolls to the top and resets count to 0.
			if (System.currentTimeMillis() - mCurClickTime > interval) {
				mCurClickTime = System.currentTimeMillis();
				mClickCount = 1;
			} else {
				mClickCount++;
				if (mClickCount == 2) {// 双击
					mClickCount = 0;
					mListView.setSelection(0);
				}
			}
			break;

		case R.id.tv_logging_clear:
			// Both the queue object returned by LoggingService and this copy are emptied.
			Queue<Logging> qList = LoggingService.getLogQueue();
			qList.clear();
			itemList.clear();
			adapter.notifyDataSetChanged();
			break;

		case R.id.tv_logging_end:
			// Selecting index size, one past the last item, scrolls to the bottom of the list.
			mListView.setSelection(itemList.size());
			break;

		case R.id.tv_logging_upload:
			// The path is appDir with logging.log appended directly, so appDir has to end with a
			// separator.
			shareLogFile(this,new File(MyEyeApplication.appDir+"logging.log"));
			break;
		default:
			break;
		}
	}
}
