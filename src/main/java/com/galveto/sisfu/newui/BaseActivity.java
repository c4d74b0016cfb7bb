/*
 * Abstract base for the app's screens. It records the current screen in the static instance and
 * AppControl.ActiveActivity, adds each resumed screen to ActivityTail, and removes it when the
 * screen is destroyed. On resume, unless a subclass has cleared the flag, it reconciles the
 * session token between NUserData and AppControl.Token. When both tokens are empty, it sends the
 * user to the splash screen. Results for codes 99 and 90 are handled here, and every other code is
 * forwarded to BaseFragment.instance. It also holds helpers for launching screens, requesting
 * permissions, updating message and notification counts, and placing calls through OpenTokConfig.
 */
package com.galveto.sisfu.newui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.models.NUser;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.CallProcess;
import com.galveto.sisfu.newui.services.ConfigProcess;
import com.galveto.sisfu.newui.services.NewServiceList;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.OpenTokConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request codes recognised by onActivityResult below; callers pass them to
     * startActivityForResult.
     */
    public static final int TURN_USER_LIST_REQUEST_CODE = 99;
    public static final int TURN_USER_LIST_SEARCH_CODE = 90;
    public static final String TAG = "SisfuLogs";
    /**
     * Set in both onCreate and onResume, so it points at the most recently created or resumed
     * screen. Callbacks use it to start screens and to reach NMainActivity.
     */
    public static BaseActivity instance;
    private View currentBackButton;
    /**
     * Reset to true in every onCreate. A subclass turns the token check off by clearing it in its
     * own onResume before calling super.
     */
    private boolean isNecessaryToken;
    /**
     * Run once at the end of onCreate, and only if it has already been set on this object by then.
     */
    private CallBack onChangedCallback;

    /**
     * A single slot, so a second checkPermission call made before the first result arrives
     * replaces the earlier callback.
     */
    private CallBack onPermissionGranted;
    private static final int PERMISSIONS_REQUEST = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        instance = this;

        isNecessaryToken = true;
        AppControl.ActiveActivity = this;
        if (onChangedCallback != null) onChangedCallback.Invoke();
    }


    public boolean isNecessaryToken() {
        return isNecessaryToken;
    }

    public void setNecessaryTokenInClass(boolean necessaryToken) {
        this.isNecessaryToken = necessaryToken;
    }

    public void startActivity(Class<?> tClass) {
        Intent i = new Intent(this, tClass);
        startActivity(i);
    }

    public void startActivity(Class<?> tClass, Bundle bundle) {
        Intent i = new Intent(this, tClass);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * The view is matched in onClick to finish the screen. A subclass that overrides onClick
     * without calling super loses this behaviour.
     */
    public void setCurrentBackButton(View view) {
        currentBackButton = view;
        currentBackButton.setOnClickListener(this);
    }

    public void addOnChangeActivity(CallBack onChangedCallback) {
        this.onChangedCallback = onChangedCallback;
    }

    @Override
    public void onClick(View v) {
        if (v == currentBackButton) finish();
    }


    /**
     * 99: returning from the user list goes back; 90: search filters are passed on to the user list.
     * param requestCode
     * param resultCode
     * param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK triggers onBackPressed; any other result from the user list is ignored.
        if (requestCode == TURN_USER_LIST_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK)
                onBackPressed();
        } else if (requestCode == TURN_USER_LIST_SEARCH_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // Missing extras fall back to defaults: minage 18, maxage 55, photo 3, maxdistance
                // 5000, and the user's own gender preference.
                String userName = data.getStringExtra("user_name");
                int minage = data.getIntExtra("minage", 18);
                int maxage = data.getIntExtra("maxage", 55);
                int gender = data.getIntExtra("gender", NUserData.getInstance().getInfo().getGenderPref());
                int photo = data.getIntExtra("photo", 3);
                int maxdistance = data.getIntExtra("maxdistance", 5000);
                String sorter = data.getStringExtra("sorter");
                String relation_type = data.getStringExtra("relation_type");
                Bundle bundle = new Bundle();
                bundle.putString("user_name", userName);
                bundle.putInt("minage", minage);
                bundle.putInt("maxage", maxage);
                bundle.putInt("gender", gender);
                bundle.putInt("photo", photo);
                bundle.putInt("maxdistance", maxdistance);
                bundle.putString("sorter", sorter);
                bundle.putString("relation_type", relation_type);

                // The bundle reaches the user list only when the current instance is
                // NMainActivity; otherwise it is dropped.
                if (BaseActivity.instance instanceof NMainActivity) ((NMainActivity) BaseActivity.instance).goToUserList(bundle);

            }
        } else {
            // Any other request code goes to the last registered fragment, if there is one.
            if (BaseFragment.instance != null)
                BaseFragment.instance.onActivityResult(requestCode, resultCode, data);
        }
        // super runs after the custom handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        // This reads the flag of the screen being resumed; a screen that clears the flag in its
        // own onResume before calling super is therefore skipped.
        if (isNecessaryToken()) {
            // If both tokens are empty, go to splash and close the tail. If only AppControl.Token
            // is empty, copy the user token into it. If only the user token is empty, copy
            // AppControl.Token back. If both are set, neither is touched, even when they differ.
            if (StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken()) &&
                    StringUtils.isEmpty(AppControl.Token)) {
                // Both flags are necessarily true in this branch; they are computed only for the
                // log line.
                boolean noUserToken = StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken()),noAppToken =  StringUtils.isEmpty(AppControl.Token);
                Log.e(TAG, "There is no token -> "+noUserToken+" - "+noAppToken);
                // The splash screen is started before the tail is closed, so a screen remains
                // after the others are finished.
                startActivity(NSplashActivity.class);
                ActivityTail.getInstance().closeAllinTail();
            } else if (StringUtils.isEmpty(AppControl.Token) &&
                    !StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken()))
                AppControl.Token = NUserData.getInstance().getAuth().getToken();
            else if (!StringUtils.isEmpty(AppControl.Token) &&
                    StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken()))
                NUserData.getInstance().getAuth().setToken(AppControl.Token);

        }

        // Repeated on resume so that returning to an existing screen makes it current again.
        instance = this;
        AppControl.ActiveActivity = this;
        ActivityTail.getInstance().addToTail(this);

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ActivityTail.getInstance().removeFromTail(this);
        super.onDestroy();
    }

    /**
     * If the permission is already granted, the callback runs synchronously. Otherwise it runs
     * later from onRequestPermissionsResult, and only if the user grants the permission.
     */
    public void checkPermission(String permission, CallBack onPermissionGranted) {
        this.onPermissionGranted = onPermissionGranted;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            this.onPermissionGranted.Invoke();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // Only the first result is checked, because checkPermission always requests a
                // single permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted.Invoke();
                }
            }
            break;
            default: {

            }
        }

    }

    /**
     * Acts as a guard so that only one message-count request is in flight. It returns to true only
     * when the reply callback runs.
     */
    boolean isFinishMessageRequest = true;

    public void addToCountOfMessage() {
        if (instance != null && isFinishMessageRequest) {
            isFinishMessageRequest = false;
            // The request is started on the UI thread, so this method can be called from a
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfigProcess.getMessageCount(new CallBackWithArgument<JSONObject>() {
                        @Override
                        public void Invoke(JSONObject object) {
                            isFinishMessageRequest = true;
                            // The reply is loaded into the shared user data first, so the toolbar
                            // refresh reads the new counts.
                            NUserData.getInstance().loadUserInfo(object);
                            if (BaseActivity.instance instanceof NMainActivity) ((NMainActivity) BaseActivity.instance).updateToolbarViews();
                        }
                    });
                }
            });
        }

    }

    public void addToCountOfNotification() {
        if (instance != null) {
            // The count is incremented locally with no server call; for example, 4 becomes 5, and
            // the NMainActivity toolbar is then redrawn.
            int count = NUserData.getInstance().getCount().getNotification();
            NUserData.getInstance().getCount().setNotification(++count);
            if (instance instanceof NMainActivity) ((NMainActivity) instance).updateToolbarViews();
        }
    }

    /**
     * openTermOfUse and openPrivacy both pass type, url and title to NPrivacyActivity; only the
     * values differ.
     */
    public void openTermOfUse() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "terms");
        bundle.putString("url", NewServiceList.termsOfUse);
        bundle.putString("title", getString(R.string.terms_of_use));
        startActivity(NPrivacyActivity.class, bundle);

    }

    public void openPrivacy() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "privacy");
        bundle.putString("url", NewServiceList.privacy);
        bundle.putString("title", getString(R.string.privacy_policy));
        startActivity(NPrivacyActivity.class, bundle);

    }

    /**
     * A null user does nothing. The server reply's callInfo fills the OpenTokConfig statics that
     * the call screens read, so they must be set before that screen is started.
     */
    public void callToUser(final NUser user, final String callType) {
        if (user != null) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("id", user.id);

            CallProcess.callToUser(param, callType, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        JSONObject object = arg.getJSONObject("callInfo");

                        OpenTokConfig.SESSION_ID = object.getString("session_id");
                        OpenTokConfig.TOKEN = object.getString("call_token");
                        OpenTokConfig.CALL_KEY = object.getString("call_key");

                        OpenTokConfig.otherUserId = user.id;
                        OpenTokConfig.otherUsername = user.name;
                        OpenTokConfig.otherUserPhoto = user.photoUrl;

                        // Any call type other than "video" opens the voice call screen.
                        if(callType.equals("video")){

                            // The call screen is started from whichever screen is current when the
                            // reply arrives, not necessarily the one that placed the call.
                            BaseActivity.instance.startActivity(NVideoCallActivity.class);

                        }else{

                            BaseActivity.instance.startActivity(NVoiceCallActivity.class);
                        }

                    } catch (JSONException e) {
                        // A reply that lacks one of the keys is logged, and no call screen opens.
                        AppUtil.printError(e);
                    }

                }
            });

        }


    }
}
