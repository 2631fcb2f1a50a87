/*
 * An Android screen that lets the user pick two security questions from a list the device
 * supplies, enter and confirm an answer for each, and optionally give an email or phone contact,
 * then writes them to the device's password-safety config. initLayout reads a per-device mode from
 * preferences and sets up the views. It then requests either the questions already set on the
 * device or the offered list. The replies arrive in OnFunSDKResult: the already-set reply always
 * triggers the list request, and the list reply fills both question spinners and preselects
 * existing choices. onViewClick validates input, hashes the answers and sends the config, and the
 * save reply closes the screen on success.
 */
package com.mobile.myeye.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.bean.GeneralPwdSafety;
import com.lib.bean.HandleConfigData;
import com.lib.bean.PwdReset;
import com.mobile.optimus.connect.R;

import app.player.core.utils.StringUtils2;
import app.common.ReceiverUtils;
import app.player.util.PreferenceUtils;
import app.player.DeviceManager;
import app.player.base.BaseActivity;
import app.data.DataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSafetyQuestionActivity extends BaseActivity {
    /**
     * Question texts from the QuestionDelivery reply; each spinner value is a position in this
     * array, and saving does nothing while it is still null or empty because the list has not
     * arrived.
     */
    public String[] questionItems;
    public EditText answerEdit1;
    public EditText confirmAnswerEdit1;
    public EditText answerEdit2;
    public EditText confirmAnswerEdit2;
    /**
     * Read per device from preferences, -1 when absent. Values 1 and 4 fetch the existing
     * questions first, 0 and 3 hide the question block, and 3 or more show the contact block.
     */
    public int verifyMode;
    public EditText contactWayEdit;
    public RadioButton contactWayRadio;
    /**
     * Filled from the GetSafetyQuestion reply. It stays null when that reply failed or was never
     * requested, and then no spinner is preselected.
     */
    public List<String> safetyQuestions;
    @Override
    public void onViewClick(int view) {
        switch (view) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.tv_save:
                if (questionItems==null||questionItems.length==0){
                    return;
                }
                // A spinner value of 0, which is the first entry of the delivered list, is
                // rejected here as if no question had been chosen.
                if (getViewValue(R.id.sp_question1)==0||getViewValue(R.id.sp_question2)==0){
                    Toast.makeText(this,FunSDK.TS("pls_complete_the_answer"),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same index in both spinners would store one question twice, so it is
                // refused.
                if (getViewValue(R.id.sp_question1)==getViewValue(R.id.sp_question2)){
                    Toast.makeText(this,FunSDK.TS("pls_choose_different_question"),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Answers are trimmed, so leading and trailing spaces are ignored both in the
                // confirm check and in the stored hash.
                String answer1=answerEdit1.getText().toString().trim();
                String confirmAnswer1=confirmAnswerEdit1.getText().toString().trim();
                String answer2 = answerEdit2.getText().toString().trim();
String confirmAnswer2=confirmAnswerEdit2.getText().toString().trim();
                if (StringUtils2.isEmpty(answer1)||StringUtils2.isEmpty(answer2)||StringUtils2.isEmpty(confirmAnswer1)||StringUtils2.isEmpty(confirmAnswer2)){
                    Toast.makeText(this,FunSDK.TS("pls_complete_the_answer"),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!answer1.equals(confirmAnswer1)){
                    Toast.makeText(this,FunSDK.TS("answer_different"),Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!answer2.equals(confirmAnswer2)){
                    Toast.makeText(this,FunSDK.TS("answer_different"),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Contact checks run only when the mode is 3 or more and the contact radio is
                // checked. Contact spinner value 0 means email and 1 means phone, matching the
                // items given to initSpinner in initViews.
                if (verifyMode>2&&contactWayRadio.isChecked()){
                    if (StringUtils2.isEmpty(contactWayEdit.getText().toString().trim())){
                        Toast.makeText(this,FunSDK.TS("contact_information_is_empty"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getViewValue(R.id.sp_contact)==0&&!ReceiverUtils.isEmail(contactWayEdit.getText().toString().trim())){
                        Toast.makeText(this,FunSDK.TS("EE_ACCOUNT_EMAIL_FORMATE_NOT_CORRECT"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getViewValue(R.id.sp_contact)==1&&!ReceiverUtils.isPhoneNumber(contactWayEdit.getText().toString().trim())){
                        Toast.makeText(this,FunSDK.TS("PhoneOrEmailError"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
// Builds one PwdReset per question with an empty custom question. The answer is stored as
// DevMD5Encrypt of the trimmed text, and the index is the spinner value, i.e. the position in
// questionItems.
List<PwdReset> list=new ArrayList<>();
                list.add(new PwdReset());
                list.add(new PwdReset());
                list.get(0).setCustomQuestion("");
                list.get(0).setQuestionAnswer(FunSDK.DevMD5Encrypt(answer1));
                list.get(0).setQuestionIndex(getViewValue(R.id.sp_question1));
                list.get(1).setCustomQuestion("");
                list.get(1).setQuestionAnswer(FunSDK.DevMD5Encrypt(answer2));
                list.get(1).setQuestionIndex(getViewValue(R.id.sp_question2));
                GeneralPwdSafety generalSafety=new GeneralPwdSafety();
                generalSafety.setPwdReset(list);
                // The restore type follows only the radio, 1 when checked and 0 otherwise,
                // whatever the mode.
                generalSafety.setVerifyCodeRestorePwdType(contactWayRadio.isChecked()? 1:0);
                // Exactly one contact is kept: the chosen field is set and the other is cleared to
                // an empty string. When this block is skipped, neither setter runs.
                if (verifyMode>2&&contactWayRadio.isChecked()){
                    if (getViewValue(R.id.sp_contact)==0) {
                        String contactWayEmail = contactWayEdit.getText().toString().trim();
                        if (!ReceiverUtils.isEmail(contactWayEmail)){
                            Toast.makeText(this,FunSDK.TS("EE_ACCOUNT_EMAIL_FORMATE_NOT_CORRECT"),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        generalSafety.setSecurityEmail(contactWayEmail);
                        generalSafety.setSecurityPhone("");
                    } else {
                        String contactWayPhone = contactWayEdit.getText().toString().trim();
                        if (!ReceiverUtils.isPhoneNumber(contactWayPhone)){
                            Toast.makeText(this,FunSDK.TS("PhoneOrEmailError"),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        generalSafety.setSecurityEmail("");
                        generalSafety.setSecurityPhone(contactWayPhone);
                    }
                }
                String outString=HandleConfigData.getSendData("General.PwdSafety", "0x1", generalSafety);
// The reply to this write is handled in the 5129 case of OnFunSDKResult, with a 5000 timeout.
FunSDK.DevSetConfigByJson(getUserId(), DeviceManager.getInstance().currentDevId, "General.PwdSafety", outString, -1, 5000, 0);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(final Message msg, final MsgContent msgContent) {
        switch (msg.what) {
            // Questions already set on the device
            case 5150:
                // The question list is requested whatever this reply holds, so it always comes
                // after safetyQuestions has had its chance to be filled, which lets the 5131 case
                // preselect.
                FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId, 1360, "QuestionDelivery", 0, 5000, null, -1, 0);
                if ("GetSafetyQuestion".equals(msgContent.str)){
                    if (msg.arg1>=0){
                        try {
                            if (msgContent.pData!=null&&msgContent.pData.length>0){
// Expects an object GetSafetyQuestion holding a Question array. If either is missing,
// safetyQuestions is left as an empty list.
JSONObject safetyObj = new JSONObject(DataConverter.bytesToString(msgContent.pData)).optJSONObject("GetSafetyQuestion");
                                JSONArray array = safetyObj != null ? safetyObj.optJSONArray("Question") : null;
                                safetyQuestions = new ArrayList<>();
                                for (int i=0;array!=null&&i<array.length();i++){
                                    safetyQuestions.add((String) array.get(i));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
            case 5128:
                FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId, 1360, "QuestionDelivery", 0, 5000, null, -1, 0);
                if ("General.PwdSafety".equals(msgContent.str)) {
                    int arg1 = msg.arg1;
                }
                break;
            // List of questions the device offers
            case 5131:
               if ("QuestionDelivery".equals(msgContent.str)){
                   // Without a question list nothing can be chosen, so a failed fetch closes the
                   // screen.
                   if (msg.arg1<0){
                       Toast.makeText(this,FunSDK.TS("Get_F"),Toast.LENGTH_SHORT).show();
                       finish();
                   }else {
                       if (msgContent.pData!=null&&msgContent.pData.length>0){
                           try {
                               JSONObject  jsonObject=new JSONObject(DataConverter.bytesToString(msgContent.pData));
                               JSONArray array = jsonObject.getJSONArray("QuestionDelivery");
                               // items[i] is i, so a spinner's value equals its array position;
                               // for example, three questions give values 0, 1 and 2.
                               questionItems=new String[array.length()];
                               int[] items=new int[array.length()];
                               for (int i=0;i<array.length();i++){
                                   questionItems[i]=(String) array.get(i);
                                   items[i]=i;
                               }
                               initSpinner(R.id.sp_question1,questionItems,items);
                               initSpinner(R.id.sp_question2,questionItems,items);
                               // Pre-select the questions already configured on the device
                               if (safetyQuestions!=null){
                                   // count records whether sp_question1 is taken: the first stored
                                   // question found in the list goes there, and later matches go
                                   // to sp_question2. Stored ["B","C"] with list ["A","B","C"]
                                   // gives question1 = 1 and question2 = 2.
                                   int count=0;
                                   for (int i=0;i<safetyQuestions.size();i++){
                                       if (safetyQuestions.get(i)==null){
                                           continue;
                                       }
                                       for (int j=0;j<questionItems.length;j++){
                                           if (count==0&&questionItems[j].equals(safetyQuestions.get(i))){
                                               setViewValue(R.id.sp_question1,j);
                                               count++;
                                           }else if (questionItems[j].equals(safetyQuestions.get(i))){
                                               setViewValue(R.id.sp_question2,j);
                                               break;
                                           }
                                       }
                                   }
                               }
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }

                   }
               }
                break;
            // Result of saving the safety questions
            case 5129:
                if ("General.PwdSafety".equals(msgContent.str)) {
                    // A negative arg1 means the write failed; the screen stays open so the user
                    // can retry.
                    if (msg.arg1<0){
                       Toast.makeText(getApplicationContext(),FunSDK.TS("Save_Failed"),Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(),FunSDK.TS("Save_Success"),Toast.LENGTH_SHORT).show();
                        // Result code 1000 tells the caller the questions were saved.
                        setResult(1000);
                        finish();
                    }
                }
                break;
        }
        return 0;
    }
    public final void initViews(){
        Spinner questionSp1 = (Spinner) findViewById(R.id.sp_question1);
        Spinner questionSp2 = (Spinner) findViewById(R.id.sp_question2);
        answerEdit1 = (EditText) findViewById(R.id.et_answer1);
        answerEdit2 = (EditText) findViewById(R.id.et_answer2);
        confirmAnswerEdit1 = (EditText) findViewById(R.id.et_confirm_answer1);
        confirmAnswerEdit2 = (EditText) findViewById(R.id.et_confirm_answer2);
        // Modes 0 and 3 hide the question block; 3 and above show the contact block, so mode 3
        // shows only contact and mode 4 shows both.
        if (verifyMode==0||verifyMode==3){
            findViewById(R.id.ll_question).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_question).setVisibility(View.VISIBLE);
        }
        if (verifyMode<3){
            findViewById(R.id.ll_contact_way).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_contact_way).setVisibility(View.VISIBLE);
        }
        DeviceManager.getInstance().getCurrentDevice().refresh();
        Spinner contactSp = (Spinner) findViewById(R.id.sp_contact);
        contactWayEdit = (EditText) findViewById(R.id.et_contact_way);
        contactWayRadio = (RadioButton) findViewById(R.id.rb_contact_way);
        RadioButton phoneRb = (RadioButton) findViewById(R.id.rb_phone);


        // Phone contact is only offered for a Chinese locale or auto language
        String language=Locale.getDefault().getLanguage();
        // The phone entry is added when the auto-language preference is 1, or when it is 0 and the
        // locale language is zh. Otherwise only Email is offered, so the contact spinner value can
        // only be 0.
        if (PreferenceUtils.getInstance(this).getInt("is_language_auto", 0) ==1
                ||(language.compareToIgnoreCase("zh")==0&&PreferenceUtils.getInstance(this).getInt("is_language_auto", 0) ==0)){
            initSpinner(R.id.sp_contact,new String[]{FunSDK.TS("Email"),FunSDK.TS("phone")},new int[]{0,1});

        }else {
            initSpinner(R.id.sp_contact,new String[]{FunSDK.TS("Email")},new int[]{0});
        }
    }
    @Override
    public void initLayout(Bundle conf) {
        setContentView(R.layout.activity_set_safety_question);
        // The key is the current device id followed by QuestionORVerifyQRCode. It must be read
        // before initViews, because the view visibility depends on it.
        verifyMode=PreferenceUtils.getInstance(getApplicationContext()).getInt(DeviceManager.getInstance().currentDevId+"QuestionORVerifyQRCode",-1);
        initViews();
        // Modes 1 and 4 ask the device for its current questions first; the list request then
        // follows from that reply. Other modes go straight to the list.
        if (verifyMode==1||verifyMode==4){
            FunSDK.DevConfigJsonNotLogin(getUserId(), DeviceManager.getInstance().currentDevId, "GetSafetyQuestion", "", 1650, -1, 0, 5000, 0);
        }else {
            FunSDK.DevCmdGeneral(getUserId(), DeviceManager.getInstance().currentDevId  , 1360, "QuestionDelivery", 0, 5000, null, -1, 0);
        }
    }
}
