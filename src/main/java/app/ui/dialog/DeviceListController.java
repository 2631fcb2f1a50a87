package app.ui.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.entity.PlayInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.myeye.activity.MonitorActivity;
import com.mobile.myeye.fragment.AddDeviceFragment;
import com.mobile.myeye.fragment.QuickConfigFragment;

import java.util.ArrayList;
import java.util.List;

import app.data.DataConverter;
import app.player.DeviceManager;

/**
 * The "DeviceList" page of the main screen: the account's devices (a tap opens live view of all
 * the device's channels) and the page that adds a device.
 */
public class DeviceListController implements IFunSDKResult {

    public interface DeviceListener {
        void onDeviceAdded(SDBDeviceInfo info);

        void onDeviceRemoved(SDBDeviceInfo info);

        void onDeviceSelected(SDBDeviceInfo info, SDBDeviceInfo oldInfo);

        void onTitleChanged(String title);

        void onRefresh();
    }

    public Activity activity;
    public DeviceListener listener;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    public FrameLayout addPage;
    public AddDeviceFragment addFragment;
    public QuickConfigFragment quickConfigFragment;
    public View addTabs;
    public FrameLayout addContainer;
    public SDBDeviceInfo selectedDevice;
    public boolean searchEnabled;
    public boolean filterShowing;
    public boolean sortShowing;
    public int userId;
    public Button addButton;

    public DeviceListController(Activity activity, View page) {
        this.activity = activity;
        userId = FunSDK.RegUser(this);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton = new Button(activity);
        addButton.setText(FunSDK.TS("Add_Device"));
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevice(position);
            }
        });
        layout.addView(addButton);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addPage = new FrameLayout(activity);
        addPage.setId(View.generateViewId());
        addPage.setVisibility(View.GONE);
        ((ViewGroup) page).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) page).addView(addPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        resume();
    }

    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the device list again as DeviceManager holds it, and asks for the devices' online state.
     */
    public void resume() {
        // The main screen gives every leaf view its own click listener once the pages are built,
        // so the add button's is set again here.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddDialogShowing(true);
            }
        });
        showList();
        StringBuilder ids = new StringBuilder();
        for (SDBDeviceInfo info : DeviceManager.getInstance().getDeviceList()) {
            ids.append(DataConverter.bytesToString(info.st_0_Devmac)).append(";");
        }
        if (ids.length() > 0) {
            FunSDK.SysGetDevState(userId, ids.toString(), 0);
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void showList() {
        adapter.clear();
        for (SDBDeviceInfo info : DeviceManager.getInstance().getDeviceList()) {
            adapter.add(DataConverter.bytesToString(info.st_1_Devname)
                    + (info.isOnline ? "" : " (" + FunSDK.TS("Device_not_online") + ")"));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 5009: one device's state, arg1 0 offline, otherwise online; str is its id.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == 5100 && msgContent.seq < DeviceManager.getInstance().getDeviceList().size()) {
            // The channels of the device being opened; without an answer it opens on one channel and is asked
            // again the next time.
            SDBDeviceInfo info = DeviceManager.getInstance().getDeviceList().get(msgContent.seq);
            SDK_ChannelNameConfigAll channels = msg.arg1 > 0 ? DeviceManager.getInstance().parseChannelNames(msgContent.pData) : null;
            if (channels != null) {
                channels.nChnCount = msg.arg1;
            }
            info.setChannel(channels != null ? channels : new SDK_ChannelNameConfigAll());
            openDevice(msgContent.seq);
            if (channels == null) {
                info.setChannel(null);
            }
        }
        if (msg.what == 5009 && msg.arg1 >= 0) {
            for (SDBDeviceInfo info : DeviceManager.getInstance().getDeviceList()) {
                if (DataConverter.bytesToString(info.st_0_Devmac).equals(msgContent.str)) {
                    info.isOnline = msg.arg1 != 0;
                }
            }
            showList();
        }
        return 0;
    }

    /**
     * Live view of every channel of the device at position.
     */
    public void openDevice(int position) {
        selectedDevice = DeviceManager.getInstance().selectDevice(position);
        if (selectedDevice == null) {
            return;
        }
        String devId = DataConverter.bytesToString(selectedDevice.st_0_Devmac);
        DeviceManager.getInstance().currentDevId = devId;
        DeviceManager.getInstance().currentChannel = 0;
        if (selectedDevice.getChannel() == null) {
            // The device is asked for its channels first; live view opens with the answer (5100).
            FunSDK.DevGetChnName(userId, devId, "", "", position);
            return;
        }
        int channels = selectedDevice.getChannel() != null ? Math.max(selectedDevice.getChannel().nChnCount, 1) : 1;
        List<PlayInfo> playInfos = new ArrayList<>();
        for (int i = 0; i < channels; i++) {
            playInfos.add(new PlayInfo(i, devId));
        }
        MonitorActivity.start(activity, playInfos);
    }

    /**
     * A device the add page (or the LAN search) added to the account.
     */
    public void addDevice(SDBDeviceInfo info) {
        DeviceManager.getInstance().getDeviceList().add(info);
        resume();
        if (listener != null) {
            listener.onDeviceAdded(info);
        }
    }

    /**
     * A device added or changed by another screen: listed once, a changed one in place of its old
     * entry.
     */
    public void addDeviceFromIntent(SDBDeviceInfo info) {
        String devId = DataConverter.bytesToString(info.st_0_Devmac);
        SDBDeviceInfo oldInfo = DeviceManager.getInstance().findDeviceByMac(devId);
        if (oldInfo == null) {
            addDevice(info);
        } else {
            List<SDBDeviceInfo> list = DeviceManager.getInstance().getDeviceList();
            list.set(list.indexOf(oldInfo), info);
            resume();
            if (listener != null) {
                listener.onDeviceSelected(info, oldInfo);
            }
        }
    }

    public void setTitle(String title) {
        if (listener != null) {
            listener.onTitleChanged(title);
        }
    }

    public boolean isAddDialogShowing() {
        return addPage.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or hides the page that adds a device. It has two tabs, as a pager would: by serial
     * number or address, and Wi-Fi quick configuration; it opens on the first.
     */
    public void setAddDialogShowing(boolean showing) {
        if (showing) {
            if (addFragment == null) {
                addFragment = new AddDeviceFragment(this, (FragmentActivity) activity);
                quickConfigFragment = new QuickConfigFragment();
                LinearLayout tabs = new LinearLayout(activity);
                String[] titles = {FunSDK.TS("Add_Device"), FunSDK.TS("Quick_Config")};
                for (int i = 0; i < titles.length; i++) {
                    final int tab = i;
                    Button button = new Button(activity);
                    button.setText(titles[i]);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAddTab(tab);
                        }
                    });
                    tabs.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                addTabs = tabs;
                addContainer = new FrameLayout(activity);
                addContainer.setId(View.generateViewId());
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(tabs);
                layout.addView(addContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                addPage.addView(layout);
                showAddTab(0);
            }
            addPage.setVisibility(View.VISIBLE);
            setTitle(FunSDK.TS("Add_Device"));
        } else {
            addPage.setVisibility(View.GONE);
            setTitle(FunSDK.TS("DeviceList"));
        }
    }

    /**
     * Shows tab 0 (add by serial or address) or 1 (Wi-Fi quick configuration), telling the
     * quick-configuration page when it becomes visible.
     */
    public void showAddTab(int tab) {
        Fragment fragment = tab == 0 ? addFragment : quickConfigFragment;
        activity.getFragmentManager().beginTransaction().replace(addContainer.getId(), fragment).commitNow();
        quickConfigFragment.setUserVisibleHint(tab == 1);
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * The LAN search setting, kept in step with the stored preference by the main screen.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    /**
     * The page has no filter or sort view of its own; these keep the state the back key asks
     * about.
     */
    public boolean isFilterShowing() {
        return filterShowing;
    }

    public void setFilterShowing(boolean filterShowing) {
        this.filterShowing = filterShowing;
    }

    public boolean isSortShowing() {
        return sortShowing;
    }

    public void setSortShowing(boolean sortShowing) {
        this.sortShowing = sortShowing;
    }

    public void release() {
        listener = null;
        FunSDK.UnRegUser(userId);
    }
}
