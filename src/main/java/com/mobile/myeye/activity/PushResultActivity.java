/*
 * Lists the alarm records of one device for one day and opens a record's picture on tap. onCreate
 * reads the serial number from the intent, registers with FunSDK for the handle iSn, binds the
 * views, builds the adapter and sends the first search. sendSearchRequest fills a whole-day
 * request and hands it to MpsClient; the reply comes back asynchronously to OnFunSDKResult, which
 * replaces the list contents, sorts them and refreshes the adapter. Pull-to-refresh sends the
 * search again, at most once every two seconds, using lastRefreshTime. The static accessors let
 * the anonymous listeners read and write the activity's fields.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.entity.AlarmInfo;
import com.mobile.myeye.view.MyListView;
import com.mobile.optimus.connect.R;

import app.data.DataConverter;
import ui.adapter.AlarmResultAdapter;
import app.ui.dialog.LoadingDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 推送结果页面
 */

public class PushResultActivity extends FragmentActivity implements View.OnClickListener,IFunSDKResult {
    public String devSn;                            // 报警设备的序列号
    public TextView tv_title,                       // 标题栏 “查询结果”
                     tv_Open_Video;                 // 当前页面跳转到设备页面
    public ImageView iv_result_back;                // 结果页面返回
    public MyListView lv_Push_Result;               // 显示返回结果
    public List<AlarmInfo> alarmInfos;              // 返回的图片信息
    public BaseAdapter pictureAdapter;
    /**
     * Set to the current time in initAdapter, so searches cover the day on which the page was
     * created.
     */
    public Date date2Query;
    /**
     * Set to -1 in initAdapter and copied into the request's channel field.
     */
    public int chn2Query;
    /**
     * Search results for requests sent with this handle arrive in OnFunSDKResult; it is released
     * in onDestroy.
     */
    public int iSn;                                 // 句柄 依赖于usr(this)
    public XPMS_SEARCH_ALARMINFO_REQ  req;          // mps查询请求
    /**
     * Starts at 0, so the first pull-to-refresh always passes the two-second check.
     */
    public long lastRefreshTime;                    // 上次刷新数据的系统时间


    /**
     * 开启查询的方法
     * @param pushResultActivity 当前页面
     * @param date2Query 查询日期
     * @param chn2Query 查询通道号
     */
    public static void startSearch(PushResultActivity pushResultActivity,Date date2Query,int chn2Query)
    {
        // Static entry point used by the refresh listener; it only forwards to sendSearchRequest.
        pushResultActivity.sendSearchRequest(date2Query,chn2Query);
    }

    /**
     * 发送查询
     */
    public final void sendSearchRequest(Date date2Query, int chn2Query) {

        // 显示加载对话框
        LoadingDialog.show(PushResultActivity.this);
        // The dialog cannot be cancelled by the user; only OnFunSDKResult dismisses it when a
        // reply arrives.
        LoadingDialog.setCancelable(false);
        LoadingDialog.show(FunSDK.TS("Waiting2"));
        // 填充查询信息
        req = new XPMS_SEARCH_ALARMINFO_REQ();
        //填充设备id
        DataConverter.setValue(req.st_00_Uuid, devSn);
        //填充查询时间
        fillSearchTimeRange(req, this.date2Query, chn2Query);
        req.st_06_Number = 0;
        // The request struct is serialized to bytes; this call returns at once and the records
        // arrive later in OnFunSDKResult.
        MpsClient.SearchAlarmInfo(iSn, DataConverter.toBytes(req), 0);
    }

    /**
     * These static getters and the setter give the anonymous listeners in setListeners access to
     * the activity's fields.
     */
    public static MyListView getAlarmListView(PushResultActivity pushResultActivity) {
        return pushResultActivity.lv_Push_Result;
    }

    public static List getAlarmInfos(PushResultActivity pushResultActivity) {
        return pushResultActivity.alarmInfos;
    }

    public static String getDeviceSn(PushResultActivity pushResultActivity) {
        return pushResultActivity.devSn;
    }

    public static long getLastSearchTime(PushResultActivity pushResultActivity) {
        return pushResultActivity.lastRefreshTime;
    }

    public static long setLastSearchTime(PushResultActivity pushResultActivity, long lastSearchTime) {
        return pushResultActivity.lastRefreshTime = lastSearchTime;
    }

    public static Date getSearchDate(PushResultActivity pushResultActivity) {
        return pushResultActivity.date2Query;
    }

    public static int getSearchChannel(PushResultActivity pushResultActivity) {
        return pushResultActivity.chn2Query;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.iv_push_result_back_btn:

                finish();
                break;
            // Opens LoginPageActivity and closes this page, so Back does not return here.
            case R.id.tv_openvideo:
                startActivity(new Intent(this,LoginPageActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获得序列号
        devSn = getIntent().getCharSequenceExtra("sn_val").toString();
        // 待用功能
        XPMS_SEARCH_ALARMPIC_REQ  alarmChannel = new XPMS_SEARCH_ALARMPIC_REQ();
        int chn = getIntent().getIntExtra("channel_val", -1);
        // 注册UUID
        iSn = FunSDK.RegUser(this);

        // Order matters: the layout must be set before initViews, and initViews must run before
        // initAdapter because the adapter setup uses lv_Push_Result and tv_title.
        setContentView(R.layout.activity_push_result);
        initViews();
        initAdapter();
        setListeners();
        // The first search uses the date and channel that initAdapter has just set, today and -1.
        sendSearchRequest(date2Query,chn2Query);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent below returns the new extras rather than
        // those of the first launch.
        setIntent(intent);
        // 已经存在已栈内的实例上调用onNewIntent（）时，跳过onCreate过程
        devSn = getIntent().getCharSequenceExtra("sn_val").toString();
        int chn = getIntent().getIntExtra("channel_val", -1);
        // Re-runs the search for the new serial number with the date and channel already held in
        // the fields.
        sendSearchRequest(date2Query,chn2Query);
    }

    /**
     * 初始化Listview显示的数据适配器
     */
    public final void initAdapter() {
        date2Query = new Date();
        chn2Query = -1;
        //查询结果集合
        alarmInfos = new ArrayList();
        // 结果集适配器 ，传入当前
        pictureAdapter = new AlarmResultAdapter(PushResultActivity.this, alarmInfos, devSn, lv_Push_Result);
        // The adapter shares the alarmInfos list, so OnFunSDKResult changes the list in place and
        // then calls notifyDataSetChanged to redraw it.
        lv_Push_Result.setAdapter(pictureAdapter);
        tv_title.setText(FunSDK.TS("Push"));
        // Only pull-to-refresh is enabled; onLoadMore below does nothing.
        lv_Push_Result.setPullLoadEnable(false);
        lv_Push_Result.setPullRefreshEnable(true);
    }

    /**
     * 初始化视图
     */
    public final void initViews()
    {
        tv_Open_Video = (TextView) findViewById(R.id.tv_openvideo);
        tv_Open_Video.setOnClickListener(this);
        // When the page is opened with the "Notif" extra set to true, the button that opens the
        // login page is hidden.
        if (getIntent().getBooleanExtra("Notif",false))
        {
            tv_Open_Video.setVisibility(View.GONE);
        }
        iv_result_back = (ImageView) findViewById(R.id.iv_push_result_back_btn);
        lv_Push_Result = (MyListView) findViewById(R.id.lv_push_result);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * 为视图添加监听器
     */
    public final void setListeners()
    {
        iv_result_back.setOnClickListener(this);
        lv_Push_Result.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 列表位置比数据下标大1
                if (position >= 1 && position - 1 < getAlarmInfos(PushResultActivity.this).size())
                {
                    // 得到点击项信息
                    AlarmInfo alarmInfo = (AlarmInfo) getAlarmInfos(PushResultActivity.this).get(position - 1);
                    // Only records with a picture open the viewer; the others show a short toast.
                    if (alarmInfo.getPicSize() > 0)
                    {
                        Intent intent = new Intent(PushResultActivity.this, PushResultPictureActivity.class);
                        // The id string is parsed as a long; the viewer closes itself when it
                        // receives a negative id.
                        intent.putExtra("current", Long.parseLong(alarmInfo.getId()));
                        intent.putExtra("current_sn", getDeviceSn(PushResultActivity.this));
                        // The record's original JSON is passed on for the image download call.
                        intent.putExtra("infoJson", alarmInfo.getOriginJson());
                        startActivity(intent);
                    } else
                    {
                        Toast.makeText(PushResultActivity.this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // lv_Push_Result 设置刷新监听器 onRefresh():加载最新的日志列表
        lv_Push_Result.setXListViewListener(new MyListView.OnRefreshListener()
        {
            @Override
            public void onLoadMore() {/* 加载更多 */}

            @Override
            public void onRefresh()
            {
                // 加载最新数据
                long nTimeNow = System.currentTimeMillis();
                // Two-second throttle, for example: if the last search was sent at 10,000 ms and
                // now is 11,500 ms, the difference is 1,500, so no search is sent; at 12,001 ms
                // the difference is 2,001 and a search is sent.
                if(nTimeNow - getLastSearchTime(PushResultActivity.this) > 2*1000)
                {
                    startSearch(PushResultActivity.this,getSearchDate(PushResultActivity.this),getSearchChannel(PushResultActivity.this));
                    // The timestamp changes only when a search is actually sent, so rejected pulls
                    // do not extend the wait.
                    setLastSearchTime(PushResultActivity.this,nTimeNow);
                }
                else
                {
                    Toast.makeText(PushResultActivity.this,FunSDK.TS("Refresh_too_often"),Toast.LENGTH_SHORT).show();
                    // No reply will come for a rejected pull, so the spinner is stopped here or it
                    // would keep turning.
                    if(getAlarmListView(PushResultActivity.this).isRefreshing())
                    {
                        getAlarmListView(PushResultActivity.this).stopRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 服务器查询时间段
     *
     * @param req 请求传入的信息
     * @param date 从那一天开始搜索
     * @param chn 哪个通道
     */
    public final void fillSearchTimeRange(XPMS_SEARCH_ALARMINFO_REQ req, Date date, int chn)
    {
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(date);
        req.st_02_StarTime.st_0_year = calendarStart.get(calendarStart.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; January, stored as 0, becomes
        // 1.
        req.st_02_StarTime.st_1_month = calendarStart.get(calendarStart.MONTH)+1;
        req.st_02_StarTime.st_2_day = calendarStart.get(calendarStart.DAY_OF_MONTH);

        // Start is midnight and end is 23:59:59 of the same calendar day, in the device's default
        // time zone.
        req.st_02_StarTime.st_4_hour = 0;
        req.st_02_StarTime.st_5_minute = 0;
        req.st_02_StarTime.st_6_second = 0;

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(date);
        req.st_03_EndTime.st_0_year = calendarEnd.get(calendarEnd.YEAR);
        req.st_03_EndTime.st_1_month = calendarEnd.get(calendarEnd.MONTH)+1;
        req.st_03_EndTime.st_2_day = calendarEnd.get(calendarEnd.DAY_OF_MONTH);

        req.st_03_EndTime.st_4_hour = 23;
        req.st_03_EndTime.st_5_minute = 59;
        req.st_03_EndTime.st_6_second = 59;
        // Receives -1 when called from sendSearchRequest with the value set in initAdapter.
        req.st_04_Channel = chn;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what)
        {
            // The search reply: the refresh spinner is stopped on both success and failure.
            case 6003:
                if(lv_Push_Result.isRefreshing())
                {
                    lv_Push_Result.stopRefresh();
                }
                // The list is emptied on every reply, so each refresh replaces the old records
                // instead of adding to them.
                if(alarmInfos != null&& alarmInfos.size() >0)
                {
                    alarmInfos.clear();
                }
                // A negative arg1 is a failed search: a toast is shown, the now empty list is
                // redrawn and the dialog is closed.
                if(msg.arg1 < 0)
                {
                    Toast.makeText(PushResultActivity.this, FunSDK.TS("EE_NOT_FOUND_ALARM_INFO"), Toast.LENGTH_LONG).show();
                    pictureAdapter.notifyDataSetChanged();
                    LoadingDialog.dismiss();
                }
                else
                {
                    // len is an out-parameter for readString; msgContent.arg3 gives how many
                    // strings follow one another in pData.
                    int len[] = {0};
                    int offset = 0;
                    for(int i = 0;i<msgContent.arg3;i++)
                    {
                        // 返回数据解析
                        String strAlarmInfo = DataConverter.readString(msgContent.pData,offset,len);
                        // The value readString wrote into len[0] becomes the start offset of the
                        // next string.
                        offset = len[0];
                        AlarmInfo alarmInfo = new AlarmInfo();
                        alarmInfo.onParse(strAlarmInfo);
                        alarmInfos.add(alarmInfo);
                        pictureAdapter.notifyDataSetChanged();
                    }
                    // Sorts in descending order of getStartTime(), so the largest start time is
                    // shown first.
                    Collections.sort(alarmInfos, new Comparator<AlarmInfo>()
                    {
                        @Override
                        public int compare(AlarmInfo lhs, AlarmInfo rhs) {
                            return (rhs.getStartTime()).compareTo(lhs.getStartTime());
                        }
                    });

                    pictureAdapter.notifyDataSetChanged();
                    LoadingDialog.dismiss();
                }
                break;
            // Only closes the loading dialog; a negative arg1 returns early, with the same result
            // as the break.
            case 6004:
                LoadingDialog.dismiss();
                if(msg.arg1<0)
                {
                    return 0;
                }
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // The handle is released before the activity is torn down, so no more results are
        // delivered to this page.
        FunSDK.UnRegUser(iSn);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Redraws the list when the user comes back from another page, such as the picture viewer.
        pictureAdapter.notifyDataSetChanged();
    }
}
