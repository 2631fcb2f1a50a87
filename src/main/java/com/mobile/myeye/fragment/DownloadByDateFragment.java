/*
 * Lets the user pick a date and time plus a window of minutes around it, then asks DownLoadService
 * to download that span and shows its progress. onAttach registers with FunSDK and builds the date
 * picker and percent style; onCreateView then binds the views and wires the listeners, so
 * percentStyle must exist before initProgressViews passes it on. Picking a date sets selectedDate
 * and enables the range bar, whose pins move startOffset and endOffset, both minutes added to
 * selectedDate by offsetDate. The download callbacks are filtered by isTaskForThisDevice before
 * they touch the progress views.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.entity.DownloadInfo;
import com.mobile.myeye.rangebar.RangeBar;
import com.mobile.myeye.service.DownLoadService;
import com.ui.controls.SquareProgressBar;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.mobile.optimus.connect.R;

import app.ui.dialog.ErrorHandler;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.player.image.ImageManager;
import app.player.core.picker.DateTimeListener;
import app.player.core.picker.DateTimePicker;
import app.player.core.util.PercentStyle;
import app.player.core.utils.StringUtils2;

import java.util.Calendar;
import java.util.Date;

public class DownloadByDateFragment extends DownloadFragment implements View.OnClickListener {
	public Date selectedDate;
	public DateTimeListener dateListener;
	public TextView timeView;
	public TextView downloadView;
	public RelativeLayout devDownloadLayout;
	public RangeBar rangeBar;
	public DateTimePicker picker;
	/**
	 * Offsets are minutes from selectedDate; the defaults give the 30 minutes up to the chosen
	 * time, e.g. 10:00 selected shows 09:30 ~ 10:00.
	 */
	public int startOffset = -30;
	public int endOffset = 0;

	/**
	 * 进度条
	 */
	public SquareProgressBar progressBar;
	public ImageView checkedImage;
	public TextView dateView;
	/**
	 * 文件下载时百分比样式对象
	 */
	public PercentStyle percentStyle;
	public RelativeLayout resultLayout;

	/**
	 * -1 marks that no FunSDK user is registered; onAttach sets it and onDetach clears it again.
	 */
	public int funSdkHandle2 = -1;

	public final Date offsetDate(Date date, int minutes) {
	    // Minutes become milliseconds and are added to the date's time, e.g. -30 becomes -1800000
	    // ms.
	    return new Date(date.getTime() + minutes * 60000);
	}

	public final String formatTime(Date time, int offset) {
		// A null date gives an empty label rather than an exception, so the range listener can run
		// before any date is picked.
		if (time == null) {
			return "";
		}
		return StringUtils2.formatDate("MM-dd HH:mm", offsetDate(time, offset));
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Negative arg1 values are passed to ErrorHandler; every result returns 0.
		if (msg.arg1 < 0) {
			ErrorHandler.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
		}
		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The guard stops a repeated onAttach from registering a second handle.
		if (funSdkHandle2 == -1) {
			funSdkHandle2 = FunSDK.RegUser(this);
		}
		dateListener = new DateTimeListener() {

			@Override
			public void onDateTimeSet(Date date) {
				selectedDate = date;
				// The label shows the current window relative to the chosen time.
				timeView.setText(formatTime(selectedDate, startOffset) + " ~ " + formatTime(selectedDate, endOffset));
				rangeBar.setEnabled(true);
				// Reopening the picker then starts at the last chosen time instead of the time of
				// attach.
				picker.setInitialDate(date);
			}
		};
		DateTimePicker.Builder builder = new DateTimePicker.Builder(getFragmentManager());
		builder.setListener(dateListener);
		builder.setInitialDate(new Date()); // 设置初始日期
		builder.setShowTime(true);
		picker = builder.build();

		percentStyle = new PercentStyle(Paint.Align.CENTER, 80, true);
	}

	@Override
	public void onDetach() {
		if (funSdkHandle2 != -1) {
			FunSDK.UnRegUser(funSdkHandle2);
			funSdkHandle2 = -1;
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_download_by_date, container, false);

		devDownloadLayout = (RelativeLayout) rootView.findViewById(R.id.rl_dev_download);
		timeView = (TextView) rootView.findViewById(R.id.tv_time);
		downloadView = (TextView) rootView.findViewById(R.id.tv_download);
		rangeBar = (RangeBar) rootView.findViewById(R.id.rangebar);

		resultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_result);
		progressBar = (SquareProgressBar) rootView.findViewById(R.id.iv_file_list_image);
		dateView = (TextView) rootView.findViewById(R.id.tv_file_list_date);
		checkedImage = (ImageView) rootView.findViewById(R.id.iv_file_list_checked);

		initProgressViews();
		initListeners();
		BaseActivity.adjustLayout(findLayoutRoot(rootView));
		return rootView;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onEvent() {
	}

	public final void initProgressViews() {
		// The range bar stays disabled until a date is chosen, and onClick uses that state to tell
		// whether a date exists.
		rangeBar.setEnabled(false);
		progressBar.setImage(R.drawable.bg);
		progressBar.setWidth(8);
		progressBar.setClearOnHundred(true);
		progressBar.setColor("#C9C9C9");
		progressBar.setOpacity(true);
		progressBar.setPercentStyle(percentStyle);
		progressBar.showProgress(false);
		checkedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_downloading));
	}

	public final void initListeners() {
		rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

				// A pin index minus 30 is the offset in minutes, so index 0 means -30 and index 30
				// means 0. The left pin is checked first, and the right pin is only read when the
				// left offset is unchanged.
				if (leftPinIndex - 30 != startOffset) {
					startOffset = leftPinIndex - 30;
				} else if (rightPinIndex - 30 != endOffset) {
					endOffset = rightPinIndex - 30;
				}
				timeView.setText(formatTime(selectedDate, startOffset) + " ~ " + formatTime(selectedDate, endOffset));
			}

		});
		timeView.setOnClickListener(this);
		downloadView.setOnClickListener(this);
		devDownloadLayout.setOnClickListener(this);
		resultLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_dev_download:
			// Before any date is chosen, tapping this area opens the picker; afterwards only the
			// time label does.
			if (!rangeBar.isEnabled()) {
				picker.show();
			}
			break;
		case R.id.tv_download:
			// Start and end are compared as formatted text at minute precision, so a window such
			// as 10:00 ~ 10:00 is refused. The toast shown depends on whether a date was already
			// chosen, since the range bar is enabled only then.
			if (selectedDate == null || formatTime(selectedDate, startOffset).equals(formatTime(selectedDate, endOffset))) {
				if (rangeBar.isEnabled()) {
					Toast.makeText(activity, FunSDK.TS("Time_Not_Equal"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, FunSDK.TS("seleceted_time_for_download"), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			startDownload();
			break;
		case R.id.tv_time:
			picker.show();
			break;
		case R.id.rl_download_result:
			new SweetAlertDialog(activity).setTitleText(FunSDK.TS("Stop_Download")) //
					.setContentText(FunSDK.TS("Stop_Download_confirm")) //
					.setConfirmText(FunSDK.TS("OK")) //
					.setCancelText(FunSDK.TS("Cancel"))
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							progressBar.showProgress(false);
							progressBar.setProgress(0);
							resultLayout.setVisibility(View.GONE);
							// The stop request uses the same device id and findInfo as the start
							// request, with download_stop set to true.
							DownloadInfo info = new DownloadInfo<>(-1, DeviceManager.getInstance().currentDevId, findInfo);
							Intent intent = new Intent(activity, DownLoadService.class);
							intent.putExtra("download_info", info);
							intent.putExtra("download_stop", true);
							activity.startService(intent);
							sweetAlertDialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	public final void startDownload() {
		// selectedDate is non-null here because onClick checks it before calling.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(offsetDate(selectedDate, startOffset));
		Calendar stopCalendar = Calendar.getInstance();
		stopCalendar.setTime(offsetDate(selectedDate, endOffset));
		// Calendar.MONTH is zero-based, hence the +1 on both months; seconds come from
		// selectedDate, since the offsets are whole minutes.
		setQueryRange(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH),
				startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), startCalendar.get(Calendar.SECOND),
				stopCalendar.get(Calendar.YEAR), stopCalendar.get(Calendar.MONTH) + 1, stopCalendar.get(Calendar.DAY_OF_MONTH),
				stopCalendar.get(Calendar.HOUR_OF_DAY), stopCalendar.get(Calendar.MINUTE), stopCalendar.get(Calendar.SECOND));
		// findInfo is read after setQueryRange, and the same object goes into the DownloadInfo
		// sent to the service.
		String date = StringUtils2.getFileTimeText(findInfo);
		dateView.setText(date);
		resultLayout.setVisibility(View.VISIBLE);
		DownloadInfo info = new DownloadInfo<>(-1, DeviceManager.getInstance().currentDevId, findInfo);
		Intent intent = new Intent(activity, DownLoadService.class);
		intent.putExtra("download_info", info);
		activity.startService(intent);
	}

	@Override
	public void onDownloadStarted(String serialnumber) {
		if (!isTaskForThisDevice(serialnumber)) {
			return;
		}
		progressBar.showProgress(true);
		progressBar.setProgress(0);
		checkedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
	}

	@Override
	public void onDownloadStopped(String serialnumber) {
		if (!isTaskForThisDevice(serialnumber)) {
			return;
		}
		resultLayout.setVisibility(View.GONE);
	}

	@Override
	public void onDownloadProgress(String serialnumber, String fileName, double progress) {
		if (!isTaskForThisDevice(serialnumber)) {
			return;
		}
		// A negative progress value is treated as a stop and hides the result area.
		if (progress < 0) {
			onDownloadStopped(serialnumber);
		} else {
			resultLayout.setVisibility(View.VISIBLE);
			checkedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
			progressBar.showProgress(true);
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onDownloadFinished(String serialnumber, String fileName) {
		if (!isTaskForThisDevice(serialnumber)) {
			return;
		}
		progressBar.setProgress(100);
		progressBar.showProgress(false);
		Toast.makeText(activity, FunSDK.TS("Done"), Toast.LENGTH_SHORT).show();
		// The finished file's path is built from "n-", the current device id and findInfo, then
		// passed to ImageManager.
		String path = StringUtils2.getFindInfoPath("n-" + DeviceManager.getInstance().currentDevId, findInfo);
		ImageManager.getInstance().sendMessage(1, path);
		resultLayout.setVisibility(View.GONE);
	}

	/**
	 * A task key is the current device id, "_" and findInfo's text. Events for any other download
	 * are ignored.
	 */
	public boolean isTaskForThisDevice(String serialnumber) {
		// The key uses findInfo as it is when the event arrives, so events keyed with an earlier
		// findInfo no longer match.
		String xml = DeviceManager.getInstance().currentDevId + "_" + findInfo.toString();
		return xml.equals(serialnumber);
	}

}
