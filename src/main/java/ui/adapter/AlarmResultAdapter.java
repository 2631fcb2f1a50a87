/*
 * Shows a device's alarm records as rows, each with id, start time, event, status and a thumbnail.
 * The thumbnail comes from a cached jpg under MyEyeApplication.tempDir when that file is present
 * and non-empty. Otherwise, if the alarm reports a picture size, getView shows a placeholder and
 * asks MpsClient to download the picture to that same path. The SDK then answers through
 * OnFunSDKResult on the handle registered in the constructor. The row position sent with the
 * request comes back as msgContent.seq, and the alarm id set as the ImageView tag lets the
 * callback find the row again inside listView.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.entity.AlarmInfo;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.player.core.utils.StringUtils2;
import app.data.DataConverter;

import java.io.File;
import java.util.List;

public class AlarmResultAdapter extends BaseAdapter implements IFunSDKResult {
    public Context context;
    public LayoutInflater inflater;
    public List<AlarmInfo> alarms;
	/**
	 * Handle returned by FunSDK.RegUser(this); passing it to DownloadAlarmImage routes the
	 * download result back to OnFunSDKResult.
	 */
	public int sdkHandle;
    public String deviceId;
    public XPMS_SEARCH_ALARMPIC_REQ requestParams;

    /**
     * Searched by tag when a download finishes; only rows currently attached to the list can be
     * found.
     */
    public MyListView listView;

    public class AlarmResultHolder{
        public RelativeLayout root;
        public ImageView checkedImage;
        public TextView idText, timeText, eventText, statusText;
    }

    public AlarmResultAdapter(Context context, List<AlarmInfo> list, String devId, MyListView listView) {
        this.context = context;
        deviceId = devId;
		requestParams = new XPMS_SEARCH_ALARMPIC_REQ();
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        alarms = list;		

        BitmapFactory.decodeResource(context.getResources(), R.drawable.bg);
		
		// From here on, SDK messages for this handle arrive at OnFunSDKResult.
		sdkHandle = FunSDK.RegUser(this);
    }
	
	@Override
    public int OnFunSDKResult(Message msg,MsgContent msgContent) {
		// Only messages with what 6004 are handled, and a negative arg1 is skipped. msgContent.str
		// is read as the downloaded file path.
		if (msg.what == 6004) {
			int res = msg.arg1;
			if (res >= 0) {
				// seq is the row position passed as the last argument of DownloadAlarmImage; the
				// bound check stops a stale position from indexing past a list that has since
				// shrunk.
				if (msgContent.seq < alarms.size()) {
					// Matches the alarm id tag set on checkedImage in getView. If the row was
					// recycled for another alarm, nothing matches and the picture is not shown
					// now, but the file stays on disk, so the next bind takes the cached-file
					// branch.
					ImageView imageView = (ImageView) listView.findViewWithTag(alarms.get(msgContent.seq).getId());
					Log.d("TTT","TTT-------->" + msgContent.str);
					if(imageView !=null) {
						// Same Picasso request as the cached-file branch in getView: placeholder,
						// 128 by 80 dp, centre crop.
						RequestCreator imageRequest = Picasso.with(context).load(new File(msgContent.str));
						imageRequest.placeholder(R.drawable.bg);
						imageRequest.resize(StringUtils2.dpToPx(context, 128f), StringUtils2.dpToPx(context, 80f));
						imageRequest.centerCrop();
						imageRequest.into(imageView);
					}
				}
			}
		}
		return 0;
	}

	@Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int arg0) {
        return alarms.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id.
        return arg0;
    }

    @Override
    public View getView(final int arg0, View convertView, ViewGroup arg2) {
        AlarmResultHolder viewHolder;
        AlarmInfo alarm = alarms.get(arg0);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_push_result, arg2, false);
            viewHolder = new AlarmResultHolder();
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);
            viewHolder.checkedImage = (ImageView) convertView.findViewById(R.id.iv_push_result_checked);
            viewHolder.idText = (TextView) convertView.findViewById(R.id.tv_push_result_id);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_push_result_time);
            viewHolder.eventText = (TextView) convertView.findViewById(R.id.tv_push_result_event);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_push_result_status);
			convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlarmResultHolder) convertView.getTag();
        }
        // A null entry keeps its row but makes it INVISIBLE, so the row still takes up its height.
        if (alarm != null) {
			viewHolder.root.setVisibility(View.VISIBLE);
            String time = "";
            if (StringUtils2.isNotEmpty(alarm.getStartTime()) && alarm.getStartTime().split(" ").length > 0) {
                time = alarm.getStartTime();

            }
            viewHolder.timeText.setText(time);
            viewHolder.idText.setText(String.valueOf(alarm.getId()));
			
			// Tagging with the alarm id lets OnFunSDKResult locate this view, and re-tagging on
			// every bind stops a late result for an earlier alarm from landing on a recycled row.
			viewHolder.checkedImage.setTag(alarm.getId());
			
            if (StringUtils2.isEmpty(alarm.getEvent())) {
                viewHolder.eventText.setVisibility(View.GONE);
            } else {
                viewHolder.eventText.setVisibility(View.VISIBLE);
                viewHolder.eventText.setText(alarm.getEvent());
            }
            if (StringUtils2.isEmpty(alarm.getStatus())) {
                viewHolder.statusText.setVisibility(View.GONE);
            } else {
                viewHolder.statusText.setVisibility(View.VISIBLE);
                // Only "Start" and "Stop" go through FunSDK.TS; any other status is shown as
                // received.
                if (alarm.getStatus().equals("Start")) {
                    viewHolder.statusText.setText(FunSDK.TS("Start"));
                } else if (alarm.getStatus().equals("Stop")) {
                    viewHolder.statusText.setText(FunSDK.TS("Stop"));
                } else {
                    viewHolder.statusText.setText(alarm.getStatus());
                }
            }

			// Cache path is tempDir/<id>.jpg, for example id 42 gives tempDir/42.jpg; the download
			// below writes to the same path, so a finished download is found here on later binds.
			String fileName = MyEyeApplication.tempDir + "/" + alarm.getId() + '.' + "jpg";
            // A zero-length file counts as missing and falls through to the download branch.
            if(new File(fileName).exists() && new File(fileName).length() > 0) {
                RequestCreator imageRequest = Picasso.with(context).load(new File(fileName));
                imageRequest.placeholder(R.drawable.bg);
                imageRequest.resize(StringUtils2.dpToPx(context, 128f), StringUtils2.dpToPx(context, 80f));
                imageRequest.centerCrop();
                imageRequest.into(viewHolder.checkedImage);
            }else if(alarm.getPicSize() > 0) {
				viewHolder.checkedImage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(R.drawable.bg).into(viewHolder.checkedImage);
				DataConverter.setValue(requestParams.st_0_Uuid, deviceId);
				// Long.parseLong throws NumberFormatException for an id that is not numeric.
				requestParams.st_2_ID = Long.parseLong(alarm.getId());
                // arg0, the row position, is returned as msgContent.seq in OnFunSDKResult.
                MpsClient.DownloadAlarmImage(sdkHandle, deviceId, MyEyeApplication.tempDir + "/" + alarm.getId() + '.' + "jpg",
                                                alarm.getOriginJson(), 0, 0, arg0);
            }else {
				// Alarm without a picture: the placeholder is shown and no download is requested.
				viewHolder.checkedImage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(R.drawable.bg).into(viewHolder.checkedImage);
            }
        } else {
            viewHolder.root.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
