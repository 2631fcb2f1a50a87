/*
 * Shows a list of alarm voice tips passed in under the data argument, lets the user pick one, and
 * on save hands the chosen VoiceEnum to the host IPCAlarmActivity. The list is copied into
 * voiceTips, so selection changes don't touch the argument objects. selectedIndex points at the
 * entry treated as selected, and onItemClick, selectVoiceEnum and the save button keep it and the
 * adapter in step. Without arguments the fragment hides itself.
 */
package com.mobile.myeye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import android.app.FragmentTransaction;

import com.lib.FunSDK;
import com.lib.bean.AbilityVoiceTip.VoiceTip;
import com.mobile.myeye.setting.CustomRecordingActivity;
import com.mobile.myeye.setting.IPCAlarmActivity;
import com.mobile.optimus.connect.R;

import ui.adapter.VoiceTipAdapter;
import app.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

//报警提示音列表的fragment
public class AlarmVoiceFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        VoiceTipAdapter.OnCustomRecordListener, View.OnClickListener {

    public ListView listView;
    //所有的音频数据
    public List<VoiceTip> voiceTips;
    //arguments里面取出来的音频数据
    public List<VoiceTip> argumentTips;
    public VoiceTipAdapter voiceAdapter;
    //选择了的音频的下标
    public int selectedIndex;


    @Override
    public void onEvent() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alarm_voice, container, false);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // With no arguments there is nothing to show, so the fragment hides itself and no adapter
        // is set.
        if (getArguments() == null) {
            if (getFragmentManager() != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(this);
                transaction.commit();
            }
            return rootView;
        }
        argumentTips = getArguments().getParcelableArrayList("data");

        voiceTips = new ArrayList<>();

        // Only VoiceEnum, selected and VoiceText are copied, so changing selected here leaves the
        // argument list unchanged.
        for (int i = 0; i < argumentTips.size(); i++) {
            VoiceTip voiceTip = new VoiceTip();
            voiceTip.VoiceEnum = argumentTips.get(i).VoiceEnum;
            voiceTip.selected = argumentTips.get(i).selected;
            voiceTip.VoiceText = argumentTips.get(i).VoiceText;
            voiceTips.add(voiceTip);
        }
        //对音频tips的初始化
        voiceAdapter = new VoiceTipAdapter(activity, voiceTips);

        // If several entries arrive selected the last one wins; if none does, selectedIndex stays
        // 0.
        for (int i = 0; i < voiceTips.size(); i++) {
            if (voiceTips.get(i).selected)
                selectedIndex = i;
        }
        voiceAdapter.setOnCustomRecordListener(this);

        listView.setAdapter(voiceAdapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    //选中了tip中的item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VoiceTip voiceTip = voiceTips.get(position);
        // The previous selection is cleared before the new one is marked, so one entry stays
        // selected.
        voiceTips.get(selectedIndex).selected = false;
        selectedIndex = position;
        voiceTip.selected = true;
        // 没有音频内容时跳转到录音界面
        if (voiceTip.VoiceEnum == 550) {
            if (voiceTip.VoiceText == null || voiceTip.VoiceText.length() == 0) {
                startActivity(new Intent(getContext(), CustomRecordingActivity.class));
            }
        }
        voiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCustomRecord() {
        startActivity(new Intent(getContext(), CustomRecordingActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Save acts only while the tracked entry is selected. The host must be an
                // IPCAlarmActivity, because activity is cast to that type.
                if (voiceTips.get(selectedIndex).selected) {
                    LoadingDialog.show(FunSDK.TS("Saving"));
                    ((IPCAlarmActivity) activity).setVoiceType(voiceTips.get(selectedIndex).VoiceEnum);
                }
                break;
            case R.id.back_btn://点了close按钮
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.hide(this);
                    transaction.commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects the entry whose VoiceEnum equals arg and clears all others. Example: with enums 1, 2
     * and 550 and arg 2, index 1 is selected. If nothing matches, every entry is cleared and
     * selectedIndex keeps its old value.
     */
    public void selectVoiceEnum(int arg) {
        if (voiceTips != null) {
            for (int i = 0; i < voiceTips.size(); i++) {
                VoiceTip tip = voiceTips.get(i);
                if (tip.VoiceEnum == arg) {
                    selectedIndex = i;
                    tip.selected = true;
                } else {
                    tip.selected = false;
                }
            }
            if (voiceAdapter != null) {
                voiceAdapter.notifyDataSetChanged();
            }
        }
    }
}
