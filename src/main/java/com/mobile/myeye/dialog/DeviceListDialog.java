/*
 * Lets the user tick channels across the known devices and start remote playback on one to four of
 * them. The device list comes from DeviceManager. The adapter keeps, for each device ID, a
 * PlayInformation map from channel index to checked state. DeviceInfoModel loads channel configs
 * asynchronously and answers through the listener callbacks, with awaitingResult marking a pending
 * request. The host activity must be a RemotePlayActivity, since its saved selection is restored
 * on open and written back in onDestroy. Opening and closing the dialog therefore keeps the ticks.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.PlayInformation;
import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.myeye.activity.RemotePlayActivity;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.optimus.connect.R;

import app.player.DeviceManager;
import common.app.base.adapter.PlayChannelAdapter;
import common.app.base.listener.OnDeviceRefreshListener;
import app.device.model.DeviceInfoModel;
import common.ui.widget.dialog.InputDialog;
import app.data.DataConverter;

import java.util.ArrayList;
import java.util.List;

public class DeviceListDialog extends DialogFragment implements View.OnClickListener , OnDeviceRefreshListener, ExpandableListView.OnGroupClickListener,
                                                        ExpandableListView.OnChildClickListener, PlayChannelAdapter.OnChannelActionListener
                                                    ,DeviceInfoModel.DeviceInfoListener
                                                    , MyExpandableListView.OnListRefreshListener, DeviceInfoModel.ChannelCallback{
    public com.mobile.myeye.view.MyExpandableListView deviceListView;
    public Activity activity;
    public PlayChannelAdapter adapter;
    public DeviceInfoModel presenter;
    public List<SDBDeviceInfo> devices;
    public Button backPlayButton;
    public ImageView backButton;

    /**
     * One flag covers every pending channel request. It is set after requestSystemInfo in
     * onGroupClick and onExpandRequested. It is cleared by the first onConfigError failure or
     * onChannelNameResult reply, and those callbacks ignore replies while it is false.
     */
    public boolean awaitingResult = false;
    /**
     * Time in milliseconds of the last accepted state query. Its initial value of 0 lets the first
     * refresh through.
     */
    public long lastRefreshTime;
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here because activity comes from onAttach and the views come from
        // onCreateView, and both must exist first.
        devices = DeviceManager.getInstance().getDeviceList();
        int currentChannelIndex = 0;
        adapter = new PlayChannelAdapter(activity, devices, DeviceListDialog.this, false);
        presenter = new DeviceInfoModel(activity ,devices);
        presenter.setDeviceInfoListener(this);
        presenter.setChannelCallback(this);
        // A non-null selection was saved by an earlier instance's onDestroy, so the previous ticks
        // are restored unchanged.
        if (((RemotePlayActivity) activity).getSavedPlayInfo() != null) {
            adapter.setPlayInfo(((RemotePlayActivity) activity).getSavedPlayInfo());
        } else {
            // no earlier selection: preselect the current device's channel
            PlayInformation information = new PlayInformation(DeviceManager.getInstance().currentDevId);
            information.getHashMap().put(DeviceManager.getInstance().currentChannel, true);
            adapter.getPlayInfoMap().put(DeviceManager.getInstance().currentDevId, information);
            // Device IDs are the st_0_Devmac bytes turned into strings. The last match wins, and
            // with no match the index stays 0, so the first device's group is updated.
            for (int i = 0; i < devices.size(); i++) {
                String devId = DataConverter.bytesToString(devices.get(i).st_0_Devmac);
                if (devId.equals(DeviceManager.getInstance().currentDevId)) {
                    currentChannelIndex = i;
                }
            }

            // Guards get(0) when there are no devices.
            if (!devices.isEmpty()) {
                adapter.updateGroup(currentChannelIndex, devices.get(currentChannelIndex));
                adapter.notifyDataSetChanged();
            }
        }
        backPlayButton.setOnClickListener(DeviceListDialog.this);
        backButton.setOnClickListener(DeviceListDialog.this);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnGroupClickListener(DeviceListDialog.this);
        deviceListView.setOnChildClickListener(DeviceListDialog.this);
        deviceListView.setGroupIndicator(null);
        adapter.setChannelListener(DeviceListDialog.this);
        // Connects pull-to-refresh to onRefresh and onLoadMore.
        deviceListView.setXListViewListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Runs for back presses and outside touches. dismiss() does not reach onCancel, so the back
     * button in onClick calls the listener itself.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
        // The checkbox and the stored state are both flipped, keyed by the group's device ID and
        // childPosition. The device must already have an entry in the play info map. For example,
        // ticking a third channel makes the button read start_playback followed by (3).
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.channelselect);
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            adapter.getPlayInfoMap().get(DataConverter.bytesToString(devices.get(groupPosition).st_0_Devmac)).getHashMap().put(childPosition, false);
        } else {
            checkBox.setChecked(true);
            adapter.getPlayInfoMap().get(DataConverter.bytesToString(devices.get(groupPosition).st_0_Devmac)).getHashMap().put(childPosition, true);
        }
        adapter.notifyDataSetChanged();
        if (adapter.getCheckedCount() > 0) {
            backPlayButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.top));
            backPlayButton.setText(FunSDK.TS("start_playback")
                    + "(" + adapter.getCheckedCount() + ")");
        } else {
            backPlayButton.setBackgroundColor(activity.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            backPlayButton.setText(FunSDK.TS("Please_check_channel"));
        }
        adapter.updateGroup(groupPosition, devices.get(groupPosition));
        // Returns false, so the click is not reported as consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                dismiss();
                break;
            case R.id.start_back_play:
                // playback accepts between 1 and 4 channels
                if (adapter.getCheckedCount()> 4 || adapter.getCheckedCount() <= 0 ) {
                    // With nothing checked the tap does nothing and shows no message. Only more
                    // than four checked channels shows a toast.
                    if (adapter.getCheckedCount()> 4) {
                        Toast.makeText(activity, FunSDK.TS("max_replay_count"), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    ((RemotePlayActivity) activity).switchWindowMode(getSelectedPlayInfos(), 0);
                    this.dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window animation must be set on the dialog's window before it is shown.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DeviceListDialog;
        View view =activity.getLayoutInflater().inflate(R.layout.device_list_dialog, null);
        backPlayButton = (Button) view.findViewById(R.id.start_back_play);
        deviceListView=(MyExpandableListView) view.findViewById(R.id.expand_list_view);
        backButton = (ImageView) view.findViewById(R.id.back);
        return view;
    }

    /**
     * Saving the map here is what the restore path in onActivityCreated reads the next time the
     * dialog opens.
     */
    @Override
    public void onDestroy() {
        ((RemotePlayActivity) activity).savePlayInfo(adapter.getPlayInfoMap());
        presenter.unregister();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean isCancelable() {
        return super.isCancelable();
    }

    /**
     * Consumes every group click (returns true) so the list never toggles a group by itself.
     * Offline devices only show a message. Known channels expand at once. Otherwise a cached
     * config is tried before asking the device, whose channel names then expand the group.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        SDBDeviceInfo sdDevice = devices.get(groupPosition);
        if(!deviceListView.isGroupExpanded(groupPosition)) {
            if (sdDevice.isOnline) {
                if (sdDevice.getChannel() != null) {
                    deviceListView.expandGroup(groupPosition, true);
                } else {
                    if (!presenter.restoreChannelConfig(groupPosition)) {
                        int channelCount = FunSDK.GetDevChannelCount(DataConverter.bytesToString(sdDevice.st_0_Devmac));
                        // The last argument is true when the SDK reports no channel count for the
                        // device. The group is expanded later by onChannelNameResult.
                        presenter.requestSystemInfo(sdDevice, groupPosition, true, channelCount <= 0);
                        awaitingResult = true;
                    } else{
                        deviceListView.expandGroup(groupPosition, true);
                    }
                }
            } else {
                Toast.makeText(activity, FunSDK.TS("Device_not_online"), Toast.LENGTH_SHORT).show();
            }
        } else{
            // Collapsing needs no request.
            deviceListView.collapseGroup(groupPosition);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the button label so it matches a selection restored in onActivityCreated.
        onSelectionChanged();
    }

    /**
     * msg.seq is used as the group position of the failed request, and that group's state is reset
     * to false.
     */
    @Override
    public void onConfigError(boolean result, MsgContent msg) {
        if (!result && awaitingResult) {
            adapter.setGroupState(msg.seq, false);
            awaitingResult=false;
        }
    }

    /**
     * Only the first reply while a request is pending changes anything. Success marks the group at
     * msg.seq and expands it, and failure marks it false.
     */
    @Override
    public void onChannelNameResult(boolean result, MsgContent msg) {
        if (result) {
            if (awaitingResult) {
                adapter.setGroupState(msg.seq, true);
                deviceListView.expandGroup(msg.seq);
                awaitingResult = false;
            }
        } else if (awaitingResult) {
            adapter.setGroupState(msg.seq, false);
            awaitingResult = false;
        }
    }

    /**
     * Follows the same cache-then-request flow as onGroupClick. On a cache hit it also sets the
     * group state to true, which onGroupClick does not.
     */
    @Override
    public void onExpandRequested(int index) {
        if (!presenter.restoreChannelConfig(index)) {
            SDBDeviceInfo sdDevice = devices.get(index);
            int channelCount = FunSDK.GetDevChannelCount(DataConverter.bytesToString(sdDevice.st_0_Devmac));
            presenter.requestSystemInfo(sdDevice, index, true, channelCount <= 0);
            awaitingResult = true;
        } else {
            deviceListView.expandGroup(index);
            adapter.setGroupState(index, true);
        }
    }

    /**
     * Asks for the device password. OK stores it locally for the device ID and login name and then
     * repeats the system info request for the same position. awaitingResult is not set here, so
     * the result callbacks act on this retry only if an earlier request is still pending.
     */
    @Override
    public void onDeviceError(final int position) {
        final SDBDeviceInfo sdDevice = devices.get(position);
        final InputDialog builder = InputDialog.create(activity);
        builder.setTitleAndMessage(DataConverter.bytesToString(sdDevice.st_1_Devname), FunSDK.TS("forget_password_error_dialog_tip"));
        builder.setInputText("");
        builder.setExtraButton(null, FunSDK.TS("resetPassword"));
        builder.setInputHint(FunSDK.TS("input_password"));
        builder.setNegativeText(FunSDK.TS("Cancel"));
        builder.setPositiveText(FunSDK.TS("OK"));
        builder.setOnNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.close(false);
            }
        });
        builder.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.close(true);
                String pwd = builder.getInputText();
                FunSDK.DevSetLocalPwd(DataConverter.bytesToString(sdDevice.st_0_Devmac), DataConverter.bytesToString(sdDevice.st_4_loginName), pwd);
                int channelCount = FunSDK.GetDevChannelCount(DataConverter.bytesToString(sdDevice.st_0_Devmac));
                presenter.requestSystemInfo(sdDevice, position, true, channelCount <= 0);
            }
        });

        builder.setOnCheckChangeListener(new InputDialog.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(DialogInterface dialog, boolean checked) {

            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Checks channels 0 to 31 of every device, so each device needs a map entry with a value for
     * each of those channels. For example, device A with channels 0 and 2 ticked gives PlayInfo(0,
     * A) and then PlayInfo(2, A).
     */
    public ArrayList<PlayInfo> getSelectedPlayInfos() {
        ArrayList<PlayInfo> infos = new ArrayList<PlayInfo>();
        for (int i = 0 ; i < devices.size(); i++) {
            for (int j = 0; j < 32; j++) {
                if (adapter.getPlayInfoMap().get(DataConverter.bytesToString(devices.get(i).st_0_Devmac))
                        .getHashMap().get(j)) {
                    infos.add(new PlayInfo(j, DataConverter.bytesToString(devices.get(i).st_0_Devmac)));
                }
            }
        }
        return infos;
    }

    @Override
    public void onSelectionChanged() {
        if (adapter.getCheckedCount() > 0) {
            backPlayButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.top));
            backPlayButton.setText(FunSDK.TS("start_playback")
                    + "("+adapter.getCheckedCount()+")");
        } else{
            backPlayButton.setBackgroundColor(activity.getResources().getColor(R.color.gray_btn_bg_pressed_color));
            backPlayButton.setText(FunSDK.TS("Please_check_channel"));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Called on cancel and on the back button, but not when playback starts from start_back_play.
     */
    public DeviceListDismissListener dismissListener;

    public void setDismissListener(DeviceListDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface DeviceListDismissListener {
        public void onDismiss();
    }

    @Override
    public void onRefresh() {
        // allow at most one device state query every 5 seconds
        if (System.currentTimeMillis() - lastRefreshTime > 5000) {
            // On success the refresh indicator stays up until onDeviceStatesQueried reports true.
            // On failure or within the 5 second window it is stopped at once.
            if(presenter.queryDeviceStates()) {
                lastRefreshTime = System.currentTimeMillis();
            } else{
                // A failed query does not update lastRefreshTime, so the next pull may try again
                // at once.
                deviceListView.stopRefresh();
            }
        } else{
            deviceListView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDeviceStatesQueried(boolean status) {
        // A false status leaves the indicator running.
        if (status) {
            deviceListView.stopRefresh();
        }
    }
}
