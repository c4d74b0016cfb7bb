/*
 * Launch screen that decides where the app goes at startup and reports the install referrer to a
 * tracking page in a hidden WebView. onCreate registers app-wide error-code handlers and reads a
 * user id from any deep link. It then either refreshes the config variables, whose loader resumes
 * startup through Invoke, or goes straight to init. init loads the stored user on a background
 * thread. Users with a token go to the main screen. Others fetch config and then go to login.
 * Login waits until the tracking page has loaded once, or until a 5 s timer runs out. The flags
 * isApptrackedBefore and isReadyToChangeActivity are shared by the config callback, the page-load
 * callback and the timer, so login opens after whichever of them comes last.
 */
package com.galveto.sisfu.newui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.halilozdemr.apptracking.DataCache;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.callback.CallBackWithResult;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.ConfigProcess;
import com.galveto.sisfu.newui.utility.AppControl;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyPreference;
import com.galveto.sisfu.newui.utility.ThreadOperator;
import com.galveto.sisfu.newui.utility.Variables;

import io.fabric.sdk.android.Fabric;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallBack so the config variables loader can continue startup through Invoke once it
 * has finished.
 */
public class NSplashActivity extends BaseActivity implements CallBack {

    private static final String TAG = "Sisfu";
    /**
     * The launching intent's action, forwarded unchanged to the main screen for logged-in users.
     */
    private String action = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private boolean isReferrerDetected;
    /**
     * True once the tracking page has loaded, or once the timer has given up on it. It is saved as
     * "is_app_tracking_first_open" == 1 and re-read in onCreate and onResume.
     */
    private boolean isApptrackedBefore = false;
    /**
     * Set when config has finished but the tracking page has not loaded yet. onPageFinished then
     * knows it should open login.
     */
    private boolean isReadyToChangeActivity = false;
    MatDB matDB;
    WebView webView;
    /**
     * Stays empty unless a deep link contains a numeric path segment. It is passed to the main
     * screen as the "userId" extra.
     */
    String userId ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics and crash reporting are started before anything else runs.
        Fabric.with(this, new Answers(), new Crashlytics());
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nsplash);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        checkDeepLinked();

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation_infinity);
        ImageView imgLoading = (ImageView) findViewById(R.id.imgLoading);
        imgLoading.setAnimation(rotate);

        action = getIntent().getAction();
        Log.e("SisfuLogs", "Splash action : " +action);
        // getStringExtra returns null when the launching intent has no "userID" extra, so the
        // shared push user id can become null.
        AppParameters.PushFromUserID = getIntent().getStringExtra("userID");

        try {
            // Opening the app clears every notification. A failure here is only logged, so startup
            // goes on.
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if(nMgr != null) nMgr.cancelAll();
        }
        catch (Exception ex) {
            AppUtil.printError(ex);
        }
        // The error handlers are registered before any config or user request starts.
        applicationLoad();

        matDB = MatDB.getInstance(NSplashActivity.this);
        isApptrackedBefore = MyPreference.getInstance().getInt(NSplashActivity.this, "is_app_tracking_first_open") == 1;
        isReadyToChangeActivity = false;
        // When the tracking page finishes loading, the flag is saved. If config has already
        // finished and login was not opened yet (by the 5 s timer or an earlier page load),
        // navigation happens here, so login starts once after whichever of page load or config
        // comes last.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                isApptrackedBefore = true;
                MyPreference.getInstance().setInt(NSplashActivity.this, "is_app_tracking_first_open", 1);
                if (isReadyToChangeActivity && !isFinishing()){
                    startActivity(NLoginActivitySlider.class);
                    finish();
                }
            }
        });
        String lastVersion = MyPreference.getInstance().getString(NSplashActivity.this, "last_app_version");
        // The stored value defaults to "0" and must parse as a decimal integer.
        int lastDBVersion = Integer.parseInt(MyPreference.getInstance().getString(NSplashActivity.this, "last_db_version", "0"));
        // Variables are refreshed on a first launch (no stored version), after an app version
        // change, or while the stored DB version is below 1. For example, a stored DB version of
        // "0" with a matching app version still refreshes. Only when all three checks pass does
        // init run directly.
        if (StringUtils.isEmpty(lastVersion)){
            loadVariablesOnDatabase();
        }else if (!lastVersion.equals(AppControl.getVersionCode())){
            loadVariablesOnDatabase();
        }else if (lastDBVersion < 1){
            loadVariablesOnDatabase();
        }else{
            init();
        }


    }

    /**
     * Called back by the Variables loader started in loadVariablesOnDatabase, so the refresh path
     * ends in init too.
     */
    @Override
    public void Invoke() {
        init();
    }

    private void checkDeepLinked() {
        Intent intent  = getIntent();
        intent.getAction();
        Uri data = intent.getData();
        System.out.println("dataDeepLink = " + data);

        if (data != null) {
            String dataDeepLink = data.toString();
            String[] parts = dataDeepLink.split("/");
            // the first numeric path segment is taken as the user id
            for(int i=0;i<parts.length;i++) {
                try {
                    int num = Integer.parseInt(parts[i]);
                    userId = String.valueOf(num);
                    break;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            System.out.println("dataDeepLinkuserId = " + userId);
        }
    }
    void init() {
        // The DB read runs off the main thread. A stored user fills the shared user data only when
        // its token is not empty. The "1" result is ignored by the second callback.
        ThreadOperator.RunInBackground(null, new CallBackWithResult() {
            @Override
            public Object Result() {
                DBModel.User user =matDB.getUser();

                if (user!=null && !StringUtils.isEmpty(user.token)){
                    NUserData.getInstance().getInfo().setId(user.id);
                    NUserData.getInstance().getInfo().setUserName(user.nickName);
                    NUserData.getInstance().getInfo().setGender(((byte)user.gender));
                    NUserData.getInstance().getAuth().setToken(user.token);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    AppUtil.printError(e);
                }
                return "1";
            }
        }, new CallBackWithArgument() {
            @Override
            public void Invoke(Object arg) {



                // An empty token means no logged-in user was restored, so config is fetched before
                // going to login.
                if (NUserData.getInstance().getAuth().getToken().isEmpty()){
                    ConfigProcess.init(new CallBackWithArgument() {
                        @Override
                        public void Invoke(Object arg) {
                            JSONObject jsonObject = (JSONObject) arg;
                            try {
                                // A missing "country_id" throws JSONException. The catch block
                                // navigates exactly as the success path does, so bad config never
                                // blocks startup.
                                NUserData.getInstance().getInfo().setCountryId(jsonObject.getInt("country_id"));

                                // If the tracking page loaded on an earlier launch, login opens at
                                // once. Otherwise this marks config as done and starts the
                                // fallback timer.
                                if (isApptrackedBefore){
                                    startActivity(NLoginActivitySlider.class);
                                    finish();
                                }else{
                                    isReadyToChangeActivity = true;
                                    startTimer();
                                }
                            } catch (JSONException e) {
                                AppUtil.printError(e);
                                if (isApptrackedBefore){
                                    startActivity(NLoginActivitySlider.class);
                                    finish();
                                }else{
                                    isReadyToChangeActivity = true;
                                    startTimer();
                                }
                            }
                        }
                    });

                }else{
                    // Logged-in users skip login. The deep-link user id and the original action
                    // are forwarded to the main screen.
                    Intent intent = new Intent(NSplashActivity.this, NMainActivity.class);

                    intent.putExtra("userId", userId);
                    intent.setAction(action);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * After 5000 ms, login opens only if the tracking page still hasn't loaded, and the flag is
     * saved so later launches don't wait. If the page did load in time, onPageFinished has already
     * opened login because isReadyToChangeActivity was set, and the timer does nothing.
     */
    private void startTimer(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isApptrackedBefore){
                    MyPreference.getInstance().setInt(NSplashActivity.this, "is_app_tracking_first_open", 1);
                    startActivity(NLoginActivitySlider.class);
                    finish();
                }

            }
        }, 5000);
    }
    /**
     * Registered in onResume for the local "ACTION_UPDATE_DATA" broadcast. It retries the referrer
     * report when the referrer data changes.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };
    /**
     * Runs only until tracking is recorded. "Undefined" means no referrer data yet, so nothing is
     * loaded and the broadcast receiver tries again later.
     */
    private void updateData() {
        if (!isApptrackedBefore){
            isReferrerDetected = DataCache.isReferrerDetected(getApplicationContext());
            DataCache.getFirstLaunch(getApplicationContext());
            DataCache.getReferrerDate(getApplicationContext());
            String referrerDataRaw = DataCache.getReferrerDataRaw(getApplicationContext());
            if (!referrerDataRaw.equals("Undefined")){
                System.out.println("referrerDataRaw1 = " + referrerDataRaw);
                // Only '=' and '&' are escaped, so the whole referrer stays one query value. For
                // example, "a=1&b=2" becomes "a%3D1%26b%3D2".
                referrerDataRaw = referrerDataRaw.replace("=","%3D");
                System.out.println("referrerDataRaw2 = " + referrerDataRaw);

                referrerDataRaw = referrerDataRaw.replace("&","%26");
                System.out.println("referrerDataRaw3 = " + referrerDataRaw);
                String adid = AppControl.GetDeviceID();
                String packagename = getPackageName();
                String appVersion = AppControl.getVersionCode();
                // The request carries the device id, package name, version code and escaped
                // referrer. When the page finishes loading, the WebViewClient set in onCreate
                // records tracking.
                String url = "https://t.tracker.example/fo?adid="+adid+"&package_name="+packagename+"&app_version="+appVersion+"&platform=android&referrer="+referrerDataRaw;
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For a recoverable error it first shows
     * the resolution dialog with request code 9000. Every other case logs and returns false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void loadVariablesOnDatabase() {
        ConfigProcess.variables(new CallBackWithArgument() {
            @Override
            public void Invoke(Object arg) {
                // The loader receives this activity as its callback and is started here. Its
                // completion runs Invoke, which runs init.
                new Variables(NSplashActivity.this,NSplashActivity.this).setJsonObject((JSONObject) arg).start();
            }
        });
    }

    /**
     * Puts handlers keyed by server error code into the shared AppControl.CustomizedErrors map.
     * Several of them send the user to the purchase screen. They run against whatever activity is
     * current at the time.
     */
    private void applicationLoad() {

        AppControl.CustomizedErrors.put("300302", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // Acts only when the current activity is the already-member screen. Elsewhere this
                // code is ignored.
                if(instance instanceof NAlreadyMemberActivity) {
                    ((NAlreadyMemberActivity)instance).setActivetedMembership();
                }
            }
        });

        AppControl.CustomizedErrors.put("6001003", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                startActivity(NPurchaseActivity.class);
            }
        });
        AppControl.CustomizedErrors.put("1012005", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                startActivity(NPurchaseActivity.class);
            }
        });
        AppControl.CustomizedErrors.put("1012006", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                startActivity(NPurchaseActivity.class);
            }
        });
        AppControl.CustomizedErrors.put("600101", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                try {
                    // The server's "errormsg" is shown before the purchase screen opens. If the
                    // field is missing, the purchase screen opens without the dialog.
                    String warnMessage = arg.getString("errormsg");
                    NDialog.show(warnMessage, NDialog.DialogTypeMultiOptions.OK, new CallBack() {
                        @Override
                        public void Invoke() {
                            startActivity(NPurchaseActivity.class);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    startActivity(NPurchaseActivity.class);
                }
            }
        });

        AppControl.CustomizedErrors.put("1009001", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                AppUtil.logOut(instance);
            }
        });

        AppControl.CustomizedErrors.put("1004009", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                NDialog.show(getString(R.string.gift_not_enough_coins), NDialog.DialogTypeMultiOptions.OK, new CallBack() {
                    @Override
                    public void Invoke() {
                        // After the message, the purchase screen is skipped during video or voice
                        // calls, so a call is not interrupted.
                        if(!(instance instanceof NVideoCallActivity || instance instanceof NVoiceCallActivity))
                            startActivity(NPurchaseActivity.class);
                    }
                });
            }
        });

        AppControl.CustomizedErrors.put("token_empty", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // The callback is empty, so confirming only closes the message.
                NDialog.show(getString(R.string.tokenError), NDialog.DialogTypeMultiOptions.OK, new CallBack() {
                    @Override
                    public void Invoke() {
                    }
                });
            }
        });
        AppControl.CustomizedErrors.put("1001002", new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                startActivity(NPurchaseActivity.class);
            }
        });
        // Reads the language saved by the settings screen. It is empty or default if the user
        // never changed it.
        AppControl.CurrentLanguage = MyPreference.getInstance().getString(NSplashActivity.this, "current_lang");

        System.out.println("TAG = " + TAG);
    }
    public void goToLogin(View view) {
        Intent intent = new Intent(instance, NLoginActivitySlider.class);

        // On API 21 and above, login opens with a shared-element transition on the given view,
        // named "imgTransition".
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(instance, view, "imgTransition");
            instance.startActivity(intent, options.toBundle());
        } else {
            instance.startActivity(intent);
        }

        // The splash finishes 1000 ms later rather than at once, so it is still present while the
        // transition starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NSplashActivity.this.finish();
            }
        }, 1000);
    }




    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is only
        // active while the screen is in the foreground.
        LocalBroadcastManager.getInstance(NSplashActivity.this).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        setNecessaryTokenInClass(false);
        String deviceId = AppControl.GetDeviceID();
        // The device id is passed to the attribution SDK only when it is non-null and non-empty.
        if (deviceId!=null&&!deviceId.isEmpty()){
            AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
        }
        // Re-read on every resume, because the timer or the page load may have saved the flag
        // since onCreate.
        isApptrackedBefore = MyPreference.getInstance().getInt(NSplashActivity.this, "is_app_tracking_first_open") == 1;

        LocalBroadcastManager.getInstance(NSplashActivity.this).
                registerReceiver(mUpdateReceiver,
                        new IntentFilter("ACTION_UPDATE_DATA")
                );
        super.onResume();
        // updateData runs after super.onResume on every resume, so the referrer report is retried
        // each time until tracking is recorded.
        updateData();
    }
}
