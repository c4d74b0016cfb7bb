/*
 * Final step of registration, where the user picks their own gender, the gender they are
 * interested in and a question. The question comes from NQuestionActivity, started for a result,
 * and its "question" extra fills the label and selectedQuestion. Completing without a question
 * blinks that label. With a question, onClickComplete sends the choices and any stored location to
 * UserProcess.profileUpdate. On a true "result" it loads the returned user info, opens the main
 * screen, logs an AppsFlyer registration event and finishes.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.objects.NTextView;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyPreference;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class NSelectionInterest extends BaseActivity implements View.OnClickListener {
    private RadioButton checkMale;
    private RadioButton checkFemale;
    private RadioButton checkMaleInterest;
    private RadioButton checkFemaleInterest;
    private RadioButton checkBothInterest;
    private NTextView txtTermOfUse;
    private NTextView txtPrivacyPolicies;
    /**
     * Read from the launching Intent and sent as the registration method in the tracking event.
     */
    private String registerType;
    private TextView txtChooseQuestion;
    private String selectedQuestion;

    /**
     * Request code for the question picker, matched again in onActivityResult.
     */
    private final static int SELECT_QUESTION = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nselection_interest);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        checkMale = (RadioButton) findViewById(R.id.checkMale);
        checkFemale = (RadioButton) findViewById(R.id.checkFemale);
        checkMaleInterest = (RadioButton) findViewById(R.id.checkMaleInterest);
        checkFemaleInterest = (RadioButton) findViewById(R.id.checkFemaleInterest);
        checkBothInterest = (RadioButton) findViewById(R.id.checkBothInterest);

        txtTermOfUse = (NTextView) findViewById(R.id.txtTermOfUse);
        txtTermOfUse.setOnClickListener(this);

        txtPrivacyPolicies  = (NTextView)findViewById(R.id.txtPrivacyPolicies);
        txtPrivacyPolicies.setOnClickListener(this);

        txtChooseQuestion = (TextView)findViewById(R.id.txtChooseQuestion);
        txtChooseQuestion.setOnClickListener(this);

        String selected_gender = getIntent().getStringExtra("selected_gender");
        registerType = getIntent().getStringExtra("register_type");

        // Only "1" and "2" preselect anything; any other value leaves every button unchecked.
        if (!StringUtils.isEmpty(selected_gender)) {
            // preselect the opposite gender as interest
            if (selected_gender.equals("1")) {
                checkMale.setChecked(true);
                checkFemaleInterest.setChecked(true);
            } else if (selected_gender.equals("2")) {
                checkFemale.setChecked(true);
                checkMaleInterest.setChecked(true);
            }
        }

    }

    /**
     * Handles this screen's three clickable texts, then passes every click on to BaseActivity as
     * well.
     */
    @Override
    public void onClick(View v) {
        if (v == txtChooseQuestion) {
            startActivityForResult(new Intent(NSelectionInterest.this, NQuestionActivity.class), SELECT_QUESTION);
        } else if (v == txtTermOfUse) {
            openTermOfUse();
        } else if (v == txtPrivacyPolicies) {
            openPrivacy();
        }
        super.onClick(v);
    }

    /**
     * Does nothing, without feedback, until one own gender and one interest are checked. The
     * gender is sent as 1 or 2, and the interest as 1, 2 or 3 for both.
     */
    public void onClickComplete(View view) {
        if ((checkMale.isChecked() || checkFemale.isChecked()) && (checkMaleInterest.isChecked() || checkFemaleInterest.isChecked() || checkBothInterest.isChecked())) {
            if (StringUtils.isEmpty(selectedQuestion)) {
                warningNoSelectQuestion();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("content", selectedQuestion);
                params.put("gender", checkMale.isChecked()? "1" : "2");
                params.put("interest_gender", checkMaleInterest.isChecked()? "1" : checkFemaleInterest.isChecked()? "2" : "3");

                // Location values come from stored preferences, with empty strings as defaults.
                String location = MyPreference.getInstance().getString(this, "keep_user_location", "");
                String latitude = MyPreference.getInstance().getString(this, "keep_user_location_latitude", "");
                String longitude = MyPreference.getInstance().getString(this, "keep_user_location_longitude", "");

                // All three location keys are sent only when the location text is non-empty;
                // latitude and longitude then go along even if they are empty.
                if (!StringUtils.isEmpty(location)) {
                    params.put("location", location);
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                }

                // A false "result" leaves the screen as it is, and an error while reading the
                // response, such as a missing "result" key, is only logged.
                UserProcess.profileUpdate(params, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        try {
                            if (arg.getBoolean("result")) {
                                // keep userdata
                                NUserData.getInstance().loadUserInfo(arg);
                                // Succesfully Registered
                                startActivity(NMainActivity.class);

                                // appsflyer tracking
                                Map<String, Object> eventValue = new HashMap<>();
                                eventValue.put("af_registration_method", registerType);
                                AppsFlyerLib.getInstance().trackEvent(NSelectionInterest.this, "af_complete_registration", eventValue);

                                // Closes this screen after the main screen has been started.
                                finish();
                            }
                        } catch (Exception e) {
                            AppUtil.printError(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Counter shared with the blink Runnable; each run advances it by one.
     */
    int blinkCount = 0;

    /**
     * Alternates the label background on a Handler. Runs at 0, 100, 200 and 300 ms with counts 0
     * to 3 give warning, normal, warning and normal. At count 4 it stops and leaves the normal
     * background, so the label flashes twice in about 300 ms.
     */
    private void warningNoSelectQuestion() {
        blinkCount=0;
        final Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(blinkCount%2==0) {
                    txtChooseQuestion.setBackgroundResource(R.drawable.menu_button_warning);
                } else {
                    txtChooseQuestion.setBackgroundResource(R.drawable.menu_button);
                }
                blinkCount++;
                if(blinkCount<4) {
                    h.postDelayed(this, 100);
                } else {
                    txtChooseQuestion.setBackgroundResource(R.drawable.menu_button);
                }
            }
        };
        h.postDelayed(r,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the question picker is used; a cancelled pick keeps the
        // previous question.
        if(requestCode == SELECT_QUESTION) {
            if (resultCode == RESULT_OK) {
                String question = data.getExtras().getString("question");
                txtChooseQuestion.setText(question);
                selectedQuestion = question;
            }
        }
    }
    @Override
    protected void onResume() {
        // The flag is set before super.onResume, so BaseActivity's resume already sees false.
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
