/*
 * Shows an incoming-call screen over the lock screen, plays the ringtone and polls the server
 * through CallProcess.poke until a call is confirmed. Each successful poke stores the call key and
 * caller in OpenTokConfig, draws the caller once and sets isAvailableCalling, which unlocks the
 * accept and reject buttons. Accept sends the call key to CallProcess.acceptCall, stores the
 * session id and token, then opens the video or voice call screen. Reject, or the back key, sends
 * a reject action through updateCall and closes. Stopping the screen silences the ringtone, and
 * destroying it releases the wake lock taken in onCreate.
 */
package com.galveto.sisfu.newui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.RingToneManager;
import com.galveto.sisfu.newui.services.CallProcess;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.OpenTokConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NCallActivity extends BaseActivity {

    /**
     * Set only after a poke reports a call; the buttons and onResume both check it, so taps before
     * the first reply do nothing, and a later resume does not start a second poke chain.
     */
    private boolean isAvailableCalling;
    /**
     * Set when accept is tapped, which ends the repeating poke loop in makeRequest.
     */
    private boolean isAccept;
    /**
     * Makes updateViews draw only once, and stops the poke callback from reloading user info after
     * the caller is shown.
     */
    private boolean isUpdateViews;
    /**
     * Lets only the first tap of accept or reject (back included) act, so a double tap sends one
     * request.
     */
    private boolean isClickSomeButton;

    private MediaPlayer mediaPlayer;
    private ImageView imgPhoto;
    private TextView txtUserName;
    private Button btnAccept, btnReject;

    /**
     * calltype starts from the intent and is replaced by each poke's call_type; acceptCall uses it
     * to choose the video or voice screen.
     */
    private String id, userName, photo, calltype;

    /**
     * Acquired in onCreate and released only in onDestroy.
     */
    protected PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags, with those set below, let the call show full screen over the
        // keyguard and turn the display on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ncall);
        Log.e("SisfuLogs", "NCallActivity");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        mWakeLock.acquire();
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        init();
        // The ringtone starts before any poke reply, so it rings even while the caller is still
        // unknown.
        RingToneManager.getInstance().playCalling(this);

        isAccept = false;
        isUpdateViews = false;
        isClickSomeButton = false;
        isAvailableCalling = false;

        // equals is called on this extra directly, so the intent must carry call_type; any value
        // other than "video" gets the voice icons.
        calltype = getIntent().getStringExtra("call_type");

        if (calltype.equals("video")) {
            btnAccept.setBackgroundResource(R.mipmap.ic_call_video_accept);
            btnReject.setBackgroundResource(R.mipmap.ic_call_video_reject);
        } else {
            btnAccept.setBackgroundResource(R.mipmap.ic_call_voice_accept);
            btnReject.setBackgroundResource(R.mipmap.ic_call_voice_reject);
        }

        // If a push already filled otherUsername, the caller is drawn at once instead of after the
        // first poke.
        if (!StringUtils.isEmpty(OpenTokConfig.otherUsername)) {
            updateViews();
        }
    }

    private void init() {
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnReject = (Button) findViewById(R.id.btnReject);
    }

    @Override
    protected void onResume() {
        // Polling starts on resume only while no call has been confirmed yet.
        if (!isAvailableCalling) makeRequest();
        super.onResume();
    }

    private void makeRequest() {
        System.out.println("CALL_STATUS_LOG : make request");
        if (!isAccept) {
            // With no token in AppControl, the stored user is copied into NUserData; with no
            // stored user the app logs out, yet the poke below is still sent.
            if (StringUtils.isEmpty(AppControl.Token)) {
                DBModel.User user = MatDB.getInstance(this).getUser();
                if (user != null) {
                    Log.e("SisfuLogs", "token : " + (StringUtils.isEmpty(user.token) ? "empty" : "loaded"));
                    NUserData.getInstance().getInfo().setId(user.id);
                    NUserData.getInstance().getInfo().setUserName(user.nickName);
                    NUserData.getInstance().getInfo().setGender((byte) user.gender);
                    NUserData.getInstance().getAuth().setToken(user.token);
                } else {
                    AppUtil.logOut(NCallActivity.this);
                }
            }
            // On result true the call data is stored, and makeRequest runs again, so polling
            // repeats while the server keeps reporting the call and accept has not been tapped.
            // Result false closes the screen. A JSON error is logged and ends the loop.
            CallProcess.poke(null, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        if (!isUpdateViews)
                            NUserData.getInstance().loadUserInfo(arg);
                        System.out.println("CALL_STATUS_LOG (ring tone) : " + arg);
                        if (arg.getBoolean("result")) {
                            JSONObject jCallInfo = arg.getJSONObject("callInfo");
                            OpenTokConfig.CALL_KEY = jCallInfo.getString("call_key");
                            calltype = jCallInfo.getString("call_type");
                            JSONObject jUserInf = jCallInfo.getJSONObject("userInfo");
                            id = jUserInf.getString("id");
                            userName = jUserInf.getString("user_name");
                            photo = jUserInf.getString("photo");
                            OpenTokConfig.otherUserId = id;
                            OpenTokConfig.otherUsername = userName;
                            OpenTokConfig.otherUserPhoto = photo;
                            isAvailableCalling = true;
                            updateViews();
                            makeRequest();
                        } else {
                            finish();
                            // Without a live main activity, closing would leave the user outside
                            // the app, so the splash screen is opened instead.
                            if (NMainActivity.instance == null) {
                                Log.e("SisfuLogs", "Go Splash Screen if there is no main activity on poke");
                                startActivity(NSplashActivity.class);
                            }
                        }
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });
        }
    }

    public void acceptCall(View v) {
        System.out.println("CALL_STATUS_LOG : click accept");
        // isAccept is set before the request so that poke replies still in flight return early
        // from makeRequest.
        if (isAvailableCalling && !isClickSomeButton) {
            isClickSomeButton = true;
            RingToneManager.getInstance().closeRingtone();
            isAccept = true;
            System.out.println("CALL_STATUS_LOG : isAvailableCalling");
            Map<String, String> params = new HashMap<String, String>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            CallProcess.acceptCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        System.out.println("CALL_STATUS_LOG (accept call) : " + arg);
                        if (arg.getBoolean("result")) {
                            JSONObject jCallInfo = arg.getJSONObject("callInfo");
                            OpenTokConfig.SESSION_ID = jCallInfo.getString("session_id");
                            OpenTokConfig.TOKEN = jCallInfo.getString("call_token");
                            // photo was filled by the poke that set isAvailableCalling, so the
                            // call screen gets the same image shown here.
                            OpenTokConfig.otherUserPhoto = photo;
                            if (calltype.equals("video"))
                                startActivity(NVideoCallActivity.class);
                            else startActivity(NVoiceCallActivity.class);
                        }
                        // Runs whatever the result is, so a refused accept just closes the screen.
                        finish();
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });
        }
    }

    public void rejectCall(View v) {
        System.out.println("CALL_STATUS_LOG : click reject");
        if (isAvailableCalling && !isClickSomeButton) {
            isClickSomeButton = true;
            RingToneManager.getInstance().closeRingtone();
            Map<String, String> params = new HashMap<String, String>();
            params.put("call_key", OpenTokConfig.CALL_KEY);
            params.put("action", AppParameters.CallActionTypes.reject.toString());
            // The reply is only parsed for result and otherwise ignored; the screen closes below
            // without waiting for it.
            CallProcess.updateCall(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        arg.getBoolean("result");
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });
            finish();

            if(NMainActivity.instance==null){
                Log.e("SisfuLogs","Go Splash Screen if there is no main activity on reject");
                startActivity(NSplashActivity.class);
            }
        }
    }

    private void updateViews() {
        // Reads the caller from OpenTokConfig rather than the local fields, so it works both from
        // onCreate after a push and from the poke callback.
        if (!isUpdateViews) {
            txtUserName.setText(OpenTokConfig.otherUsername);
            // The photo comes from OpenTokConfig.otherUserPhoto, set by the push or by the poke
            // before this runs.
            Glide.with(this).load(OpenTokConfig.otherUserPhoto).into(imgPhoto);
            isUpdateViews = true;
        }
    }

    @Override
    protected void onStop() {
        // closeRingtone is also called by both buttons and onDestroy; stopping here silences the
        // ring as soon as the screen is hidden.
        RingToneManager.getInstance().closeRingtone();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        RingToneManager.getInstance().closeRingtone();
        // Pairs with the acquire in onCreate.
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back acts as reject, so it is ignored until a poke has confirmed the call.
        rejectCall(null);
    }
}
