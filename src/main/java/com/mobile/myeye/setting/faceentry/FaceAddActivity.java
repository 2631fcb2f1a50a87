/*
 * Collects a name, sex and birth year for a new face and passes them to CameraActivity, together
 * with the device serial and channel this screen was started with. The next button checks the name
 * first. It then either launches the camera at once or asks for the camera permission, in which
 * case onRequestPermissionsResult launches it once the permission is granted. Both paths build the
 * same extras, so a change to one must be made in the other. When the camera screen returns result
 * 200 under request 100, this screen passes 200 on to its own caller and closes.
 */
package com.mobile.myeye.setting.faceentry;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.myeye.setting.faceentry.view.CameraActivity;
import com.mobile.optimus.connect.R;
import com.ui.controls.XCRoundRectImageView;

import app.player.base.BaseActivity;
import app.player.core.utils.StringUtils2;

import java.util.Calendar;

public class FaceAddActivity extends BaseActivity {

    public EditText nameEdit;
    public RadioButton maleRadio;
    public Spinner birthYearSpinner;
    public XCRoundRectImageView nextButton;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_face_add);
        initViews();
    }

    /**
     * The year list runs from 1900 through the current year, one entry per year, so index i holds
     * year 1900 + i.
     */
    public final void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_add_face_name);
        nameEdit.setFilters(new InputFilter[]{StringUtils2.createInputFilter(32)});
        maleRadio = (RadioButton) findViewById(R.id.rb_add_face_male);
        RadioButton femaleRadio = (RadioButton) findViewById(R.id.rb_add_face_female);
        birthYearSpinner = (Spinner) findViewById(R.id.sp_add_face_birth_year);
        nextButton = (XCRoundRectImageView) findViewById(R.id.iv_add_face_next);
        nextButton.setText(FunSDK.TS("next"));

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        for (int i = 1900; i <= year; i++) {
            yearAdapter.add("" + i);
        }
        birthYearSpinner.setAdapter(yearAdapter);
        // Index 90 preselects 1900 + 90 = 1990.
        birthYearSpinner.setSelection(90);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onViewClick(int id) {
        switch (id) {
            case R.id.iv_add_face_back:
                finish();
                break;
            case R.id.iv_add_face_next:
                String name = nameEdit.getText().toString().trim();
                // A name of only blanks trims to empty and is rejected here. The permission path
                // relies on this check having passed before the request was made.
                if (name.length() == 0) {
                    Toast.makeText(this, FunSDK.TS("pls_enter_name"), Toast.LENGTH_SHORT).show();
                    return;
                }
                int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.putExtra("devSn", getIntent().getStringExtra("devSn"));
                    // If this screen received no channel, -1 is passed on.
                    intent.putExtra("channel", getIntent().getIntExtra("channel", -1));
                    intent.putExtra("name", nameEdit.getText().toString().trim());
                    // Sex is sent as the string man or woman; with neither button checked, woman
                    // is sent.
                    intent.putExtra("sex", maleRadio.isChecked() ? "man" : "woman");
                    // Every spinner item is a decimal year string, so the parse yields, for
                    // example, 1990 for the default selection.
                    intent.putExtra("birth_year", Integer.parseInt((String) birthYearSpinner.getSelectedItem()));
                    startActivityForResult(intent, 100);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the camera launch. Forwarding its result 200 lets the list screen know a
        // face was added.
        if (requestCode == 100 && resultCode == 200) {
            setResult(200);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the camera request made in onViewClick, is handled. A denial
        // launches nothing and leaves the form as filled in.
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent1 = new Intent(this, CameraActivity.class);
            intent1.putExtra("devSn", getIntent().getStringExtra("devSn"));
            intent1.putExtra("channel", getIntent().getIntExtra("channel", -1));
            intent1.putExtra("name", nameEdit.getText().toString().trim());
            intent1.putExtra("sex", maleRadio.isChecked() ? "man" : "woman");
            intent1.putExtra("birth_year", Integer.parseInt((String) birthYearSpinner.getSelectedItem()));
            startActivityForResult(intent1, 100);
        }
    }
}
