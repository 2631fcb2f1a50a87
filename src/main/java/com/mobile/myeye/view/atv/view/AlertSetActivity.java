/*
 * initLayout reads the list and rule type from the launching intent and closes at once if the list
 * is missing or empty or the type is outside 0 to 3. Only the first DetectAnalyze in the list is
 * read and written. isRuleEnabled and setRuleEnabled map each type to the same flag, and the
 * checkbox state is copied back into that flag only on save.
 */
package com.mobile.myeye.view.atv.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.bean.DetectAnalyze;
import com.mobile.optimus.connect.R;

import app.player.base.BaseActivity;

import java.util.ArrayList;

/**
 * Edits one rule of the video analysis config (extras "DetectAnalyze", the config list, and
 * "type": 0 tripwire, 1 perimeter, 2 stolen object, 3 abandoned object): switches the rule on
 * or off. Save returns the list as "DetectAnalyze" in the result's "bundle" extra.
 */
public class AlertSetActivity extends BaseActivity {
    /**
     * Indexed by type; each entry is the key passed to FunSDK.TS for the screen title.
     */
    public static final String[] TITLES = {"Alert_Line", "Alert_Area", "Stolen_Goods", "Goods_Article_Retention"};

    public ArrayList<DetectAnalyze> detectAnalyzeList;
    public int type;
    public CompoundButton enableCheck;

    @SuppressWarnings("unchecked")
    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alert_set);
        detectAnalyzeList = (ArrayList<DetectAnalyze>) getIntent().getSerializableExtra("DetectAnalyze");
        type = getIntent().getIntExtra("type", 0);
        // Checking the range here is what lets the switches below treat every type other than 0, 1
        // and 2 as 3.
        if (detectAnalyzeList == null || detectAnalyzeList.isEmpty() || type < 0 || type >= TITLES.length) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_alert_set_title)).setText(FunSDK.TS(TITLES[type]));
        enableCheck = (CompoundButton) findViewById(R.id.cb_alert_set_enable);
        enableCheck.setChecked(isRuleEnabled());
    }

    public final boolean isRuleEnabled() {
        DetectAnalyze analyze = detectAnalyzeList.get(0);
        switch (type) {
            case 0:
                // A flag counts as on only when it equals 1; any other value leaves the box
                // unchecked.
                return analyze.getRuleconfig().getPearule().getTripwireenable() == 1;
            case 1:
                return analyze.getRuleconfig().getPearule().getPerimeterenable() == 1;
            case 2:
                return analyze.getRuleconfig().getOscrule().getStolenenable() == 1;
            default:
                return analyze.getRuleconfig().getOscrule().getAbandumenable() == 1;
        }
    }

    public final void setRuleEnabled(boolean enabled) {
        DetectAnalyze analyze = detectAnalyzeList.get(0);
        int value = enabled ? 1 : 0;
        switch (type) {
            case 0:
                analyze.getRuleconfig().getPearule().setTripwireenable(value);
                break;
            case 1:
                analyze.getRuleconfig().getPearule().setPerimeterenable(value);
                break;
            case 2:
                analyze.getRuleconfig().getOscrule().setStolenenable(value);
                break;
            default:
                analyze.getRuleconfig().getOscrule().setAbandumenable(value);
                break;
        }
    }

    @Override
    public void onViewClick(int id) {
        if (id == R.id.iv_alert_set_back) {
            // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and
            // no data.
            finish();
        } else if (id == R.id.tv_alert_set_save) {
            // The checkbox is written into the first entry just before return; the whole list, not
            // only that entry, goes back in the bundle.
            setRuleEnabled(enableCheck.isChecked());
            Bundle bundle = new Bundle();
            bundle.putSerializable("DetectAnalyze", detectAnalyzeList);
            Intent data = new Intent();
            data.putExtra("bundle", bundle);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
