/*
 * Shows a verification screen for a phone or email registration, reading the identity and profile
 * fields from the launching intent. The user types a code and confirms it; verifyRegister sends it
 * through UserProcess and, once the response holds a token, writes the user row to MatDB and opens
 * PagingLoginActivity. A Handler-driven countdown of remainingTime seconds keeps the resend link
 * disabled until it reaches zero. sendAgain repeats the registration call and, on success,
 * restarts the count by resetting curTime and isTimerContinue, the fields the still-running tick
 * reads every second.
 */
package com.galveto.sisfu.newui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NTextView;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.NAppParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NVerifyActivity extends BaseActivity implements View.OnClickListener {

    private NTextView txtRemainingTimeToSendAgain, txtMessage, txtSendAgain, txtEnterId;
    private EditText editCode;
    private Button btnConfirm;
    private ImageButton btnBack;
    private Toolbar toolbar;
    /**
     * Only the fields for the chosen register type are filled in onCreate, so msisdn and countryId
     * stay null for email and email stays null for phone.
     */
    private String msisdn, countryId, user_name, gender, birthdate, email;

    // for timer
    int curTime = 0;
    /**
     * Countdown length in seconds; curTime counts the seconds elapsed since the last start or
     * restart.
     */
    int remainingTime = 3 * 60;
    /**
     * Milliseconds left, recomputed on every tick and clamped at zero; zero marks the end of the
     * countdown.
     */
    long maxMilliSecond = 0;
    /**
     * When false, the tick still runs and redraws but curTime stops advancing, so the shown time
     * freezes.
     */
    boolean isTimerContinue;

    private NAppParameters.RegisterType registerType;

    private MatDB matDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nverify);

        // The register_type extra must name a RegisterType constant; it decides which extras are
        // read below and which parameters the later calls send.
        registerType = NAppParameters.RegisterType.valueOf(getIntent().getStringExtra("register_type"));
        if (registerType == null) {
            finish();
        }
        txtRemainingTimeToSendAgain = (NTextView) findViewById(R.id.txtRemainingTimeToSendAgain);
        txtMessage = (NTextView) findViewById(R.id.txtMessage);
        txtEnterId = (NTextView) findViewById(R.id.txtEnterId);
        user_name = getIntent().getStringExtra("user_name");
        gender = getIntent().getStringExtra("gender");
        birthdate = getIntent().getStringExtra("birthdate");
        if (registerType == NAppParameters.RegisterType.phone) {
            countryId = getIntent().getStringExtra("country_id");
            msisdn = getIntent().getStringExtra("msisdn");
            txtMessage.setText(getString(R.string.verify_title_phone));
            // The phone number is shown as a plus sign, the country code and the number joined
            // together, e.g. country 44 and msisdn 7700 give "+447700".
            txtEnterId.setText("+" + countryId + msisdn);
        } else if (registerType == NAppParameters.RegisterType.email) {
            email = getIntent().getStringExtra("email");
            txtMessage.setText(getString(R.string.verify_title_mail));
            txtEnterId.setText(email);
        }

        matDB = MatDB.getInstance(this);
        init();
    }

    private void init() {
        editCode = (EditText) findViewById(R.id.editCode);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnBack = (ImageButton) findViewById(R.id.btnBackMain);
        btnBack.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        editCode.requestFocus();
        txtSendAgain = (NTextView) findViewById(R.id.txtSendAgain);
        txtSendAgain.setOnClickListener(this);
        txtSendAgain.addUnderLine();
        // Resend starts disabled and dimmed, and stays that way until the countdown first reaches
        // zero.
        txtSendAgain.setEnabled(false);
        txtSendAgain.setAlpha(0.5f);

        editCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the hardware Enter key (on its key-down) or the keyboard's Done action
                // submits the code. Returning false still lets the editor run its default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    btnConfirm.performClick();
                }
                return false;
            }
        });

        // Set before startTimer so the first tick already advances curTime.
        isTimerContinue = true;
        startTimer();
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnConfirm) {
            verifyRegister();
        } else if (v == txtSendAgain) {
            sendAgain();
        }
    }

    private void startTimer() {
        curTime = 0;
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // With remainingTime 180 and curTime 75 this gives 105000 ms, which the next line
                // formats as 01:45.
                maxMilliSecond = (remainingTime - curTime) * 1000;
                if (maxMilliSecond < 0) {
                    maxMilliSecond = 0;
                }
                // Minutes and seconds are taken from the total, minus whole hours and whole
                // minutes, as mm:ss; 180000 ms gives 03:00.
                final String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(maxMilliSecond) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(maxMilliSecond)), TimeUnit.MILLISECONDS.toSeconds(maxMilliSecond) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(maxMilliSecond)));
                instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtRemainingTimeToSendAgain.setText(hms);
                    }
                });
                if (isTimerContinue) {
                    curTime++;
                }
                // At zero the resend link is enabled and the timer text is dimmed; later ticks
                // keep showing 00:00.
                if (maxMilliSecond == 0) {
                    txtSendAgain.setEnabled(true);
                    txtSendAgain.setAlpha(1f);
                    txtRemainingTimeToSendAgain.setAlpha(0.5f);
                    isTimerContinue = false;
                }
                // The runnable reposts itself every second until the screen is destroyed.
                if (!isDestroyed()) handler.postDelayed(this, 1000);
            }
        };
        // The first tick runs right away, so the full time is shown at once.
        handler.postDelayed(r, 0);
    }

    private void verifyRegister() {
        // An empty code sends nothing and shows no message.
        if (!StringUtils.isEmpty(editCode.getText().toString())) {
            Map<String, String> params = new HashMap<>();
            if (registerType == NAppParameters.RegisterType.phone) {
                params.put("country_id", countryId);
                params.put("msisdn", msisdn);
                params.put("code", editCode.getText().toString());
            } else if (registerType == NAppParameters.RegisterType.email) {
                params.put("email", email);
                params.put("code", editCode.getText().toString());
            }

            UserProcess.verifyRegisterByRegisterType(registerType, params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    NUserData nUser = NUserData.getInstance();
                    // The stored user row is replaced only once the response holds a token. A
                    // response without a token leaves the table and the screen as they were.
                    nUser.loadUserInfo(arg);
                    if (!StringUtils.isEmpty(nUser.getAuth().getToken())) {
                        matDB.resetTable("user");
                        // Stops the countdown once verification has succeeded.
                        isTimerContinue = false;
                        ContentValues values = new ContentValues();
                        try {
                            values.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
                            values.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
                            values.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
                            values.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());
                            matDB.insertTable("user", values);
                            Intent in = new Intent(NVerifyActivity.this, PagingLoginActivity.class);
                            in.putExtra("selected_gender", gender);
                            in.putExtra("register_type", registerType.toString());
                            startActivity(in);
                            ActivityTail.getInstance().closeAllinTail();
                        } catch (Exception e) {
                            AppUtil.printError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the same registration fields again, the profile plus either the phone or the email
     * fields, so the server can issue a new code.
     */
    private void sendAgain() {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", user_name);
        params.put("gender", gender);
        params.put("birthdate", birthdate);
        if (registerType == NAppParameters.RegisterType.phone) {
            params.put("country_id", countryId);
            params.put("msisdn", msisdn);
        } else if (registerType == NAppParameters.RegisterType.email) {
            params.put("email", email);
        }
        UserProcess.registerUserByRegisterType(registerType, params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                try {
                    // getBoolean throws JSONException if "result" is missing or not a boolean; the
                    // exception is caught and logged. A false result changes nothing, and resend
                    // stays enabled.
                    if (arg.getBoolean("result")) {
                        txtSendAgain.setEnabled(false);
                        txtSendAgain.setAlpha(0.5f);
                        txtRemainingTimeToSendAgain.setAlpha(1f);
                        // The tick runnable never stops posting itself, so resetting curTime and
                        // resuming counting restarts the display from the full remainingTime. The
                        // zeroed maxMilliSecond is recomputed on the next tick.
                        curTime = 0;
                        maxMilliSecond = 0;
                        isTimerContinue = true;
                    }
                } catch (JSONException e) {
                    AppUtil.printError(e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops counting; the posted runnable sees the screen destroyed and posts no more.
        isTimerContinue = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
