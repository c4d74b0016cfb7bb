/*
 * Login and registration screen with Facebook, Google and Twitter sign-in, phone and email
 * registration, and links to the terms and privacy pages. Each social path turns the provider's
 * result into a login-type-specific argument map and passes it to
 * LoginProcess.loginUserByLoginType. The JSON reply is loaded into the shared NUserData singleton.
 * An incomplete profile sends the user to PagingLoginActivity. Otherwise, when a token is present,
 * the user's id, nickname, gender and token go into the "user" table of MatDB, NMainActivity is
 * opened and the activities tracked by ActivityTail are closed.
 */
package com.galveto.sisfu.newui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NTextView;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.SocialManagerActivity;
import com.galveto.sisfu.newui.services.LoginProcess;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.NAppParameters;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Click handling is done by this class itself; the Facebook, Google and Twitter entry points and
 * the class-based startActivity helpers come from its superclass chain.
 */
public class NLoginActivity extends SocialManagerActivity implements View.OnClickListener {

    ImageButton btnFacebook;
    ImageButton btnGoogle;
    ImageButton btnTwiter;
    ImageButton btnRegisterPhone;
    ImageButton btnRegisterMail;
    NTextView txtAlreadyMember;
    NTextView txtTermOfUse;
    NTextView txtPrivacyPolicies;
    TextView txtSubHeader;
    /**
     * This is the Twitter SDK's own login button; the custom Twitter image button only forwards
     * clicks to it, and it owns the Twitter sign-in flow.
     */
    TwitterLoginButton loginButton;

    /**
     * Process-wide user singleton; every successful social login overwrites its contents with the
     * server reply before the profile check.
     */
    NUserData nUser;
    /**
     * Local database where a completed login is stored as a row in the "user" table.
     */
    MatDB matDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Remove the status bar */
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN , android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_nlogin);

        // The logo view gets a transition name so it can take part in a shared-element transition;
        // the API only exists from Lollipop, hence the version check.
        View v = findViewById(R.id.imgLogo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setTransitionName("imgTransition");
        }

        matDB = MatDB.getInstance(this);

        nUser = NUserData.getInstance();

        init();
    }

    /**
     * Binds each clickable view to this activity's onClick, sets the sub-header font, and
     * registers the Twitter callback that receives the session once sign-in succeeds.
     */
    void init() {

        btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(this);

        btnGoogle = (ImageButton) findViewById(R.id.btnGoogle);
        btnGoogle.setOnClickListener(this);

        btnTwiter = (ImageButton) findViewById(R.id.btnTwitter);
        btnTwiter.setOnClickListener(this);


        btnRegisterPhone = (ImageButton) findViewById(R.id.btnRegisterPhone);
        btnRegisterPhone.setOnClickListener(this);

        btnRegisterMail = (ImageButton) findViewById(R.id.btnRegisterMail);
        btnRegisterMail.setOnClickListener(this);

        txtAlreadyMember = (NTextView) findViewById(R.id.txtAlreadyMember);
        txtAlreadyMember.setOnClickListener(this);

        txtTermOfUse = (NTextView) findViewById(R.id.txtTermOfUse);
        txtTermOfUse.setOnClickListener(this);

        txtPrivacyPolicies = (NTextView) findViewById(R.id.txtPrivacyPolicies);
        txtPrivacyPolicies.setOnClickListener(this);

        txtSubHeader = (TextView) findViewById(R.id.txtSubHeader);
        // The font is loaded through BaseActivity.instance as the context, not through this
        // activity.
        AppUtil.setFontToView(BaseActivity.instance ,"goudsabi.TTF" , txtSubHeader);

        loginButton = (TwitterLoginButton) findViewById(R.id.login_button);

        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

                // Get the Twitter Authentication config and set up a OAuthSigning object
                TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
                TwitterAuthToken authToken = result.data.getAuthToken();
                OAuthSigning oauthSigning = new OAuthSigning(authConfig, authToken);

                // Get the authHeader from the OAuthSigning object
                Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();

                // The Twitter session is handed to loginWithTwitter, which builds the server
                // request from its token and secret.
                loginWithTwitter(result);
            }

            @Override
            public void failure(TwitterException exception) {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Twitter button must receive the activity result; without this forwarding the
        // callback registered in init never fires after the Twitter sign-in screen returns.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        if(v == txtAlreadyMember) {

            startActivity(NAlreadyMemberActivity.class);

        } else if(v == txtTermOfUse) {

            openTermOfUse();

        } else if (v == txtPrivacyPolicies) {

            openPrivacy();

        } else if(v == btnRegisterPhone) {

            // The phone and email options open the same registration activity, and the
            // "register_type" extra tells it which mode to use.
            Bundle bundle = new Bundle();
            bundle.putString("register_type" ,
                    NAppParameters.RegisterType.phone.toString());

            startActivity(NRegisterPhoneOrEmailActivity.class , bundle);

        } else if(v == btnRegisterMail) {

            Bundle bundle = new Bundle();
            bundle.putString("register_type" ,
                    NAppParameters.RegisterType.email.toString());


            startActivity(NRegisterPhoneOrEmailActivity.class , bundle);

        } else if(v == btnFacebook) {

            // Facebook path: only the access token string from the LoginResult is sent, under the
            // key "accessToken".
            loginWithFacebook(new CallBackWithArgument<LoginResult>() {
                @Override
                public void Invoke(LoginResult arg) {
                    String accessToken = arg.getAccessToken().getToken();

                    Map<String, String> args = new HashMap<>();
                    args.put("accessToken", accessToken);

                    LoginProcess.loginUserByLoginType(NAppParameters.LoginType.facebook, args, new CallBackWithArgument<JSONObject>() {
                        @Override
                        public void Invoke(JSONObject arg) {
                            nUser.loadUserInfo(arg);

                            // With an incomplete profile the login is not saved locally and the
                            // tracked activities are not closed, so the user can still return here
                            // from the profile screens.
                            if (!nUser.getAuth().isProfileComplete()) {
                                startActivity(PagingLoginActivity.class);
                            } else {
                                // An empty token ends the flow silently; nothing is stored and
                                // this screen stays open.
                                if (!StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken())) {

                                    ContentValues cv = new ContentValues();

                                    // Any exception while reading the user fields or inserting the
                                    // row is logged, and the steps after it are skipped, so
                                    // NMainActivity opens only after a successful insert.
                                    try {
                                        cv.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
                                        cv.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
                                        cv.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
                                        cv.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());

                                        matDB.insertTable("user", cv);

                                        startActivity(NMainActivity.class);

                                        // Closing the tracked activities only after NMainActivity
                                        // has started keeps the user from landing back on the
                                        // login flow.
                                        ActivityTail.getInstance().closeAllinTail();
                                    } catch (Exception e) {
                                        AppUtil.printError(e);
                                    }
                                }
                            }
                        }
                    });
                }
            });

        } else if(v == btnGoogle) {

            loginWithGoogle(new CallBackWithArgument<GoogleSignInAccount>() {
                @Override
                public void Invoke(GoogleSignInAccount arg) {


                    // authCode starts empty, so if reading the account throws, the request is
                    // still sent with an empty "code" value.
                    String authCode = "";

                    try {

                        arg.getDisplayName();
                        arg.getEmail();
                        arg.getId();
                        arg.getIdToken();
                        authCode = arg.getServerAuthCode();
                    } catch (Exception e) {
                        AppUtil.printError(e);
                    }

                    Map<String, String> args = new HashMap<>();
                    args.put("code", authCode);

                    // Google path: the server auth code goes under "code", and the reply is
                    // handled exactly as in the Facebook branch.
                    LoginProcess.loginUserByLoginType(NAppParameters.LoginType.google, args, new CallBackWithArgument<JSONObject>() {
                        @Override
                        public void Invoke(JSONObject arg) {
                            nUser.loadUserInfo(arg);

                            if (!nUser.getAuth().isProfileComplete()) {
                                startActivity(PagingLoginActivity.class);
                            } else {
                                if (!StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken())) {

                                    ContentValues cv = new ContentValues();

                                    try {
                                        cv.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
                                        cv.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
                                        cv.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
                                        cv.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());

                                        matDB.insertTable("user", cv);

                                        startActivity(NMainActivity.class);

                                        ActivityTail.getInstance().closeAllinTail();
                                    } catch (Exception e) {
                                        AppUtil.printError(e);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else if(v == btnTwiter) {
            // for login with custom button
            loginButton.performClick();

        }
    }

    /**
     * Twitter path: the session token and secret are sent as "access_token" and
     * "access_token_secret", then the reply follows the same profile check and local save as the
     * other providers.
     */
    @Override
    public void loginWithTwitter(Result<TwitterSession> result) {

        Map<String, String> args = new HashMap<>();
        args.put("access_token", result.data.getAuthToken().token);
        args.put("access_token_secret", result.data.getAuthToken().secret);

        LoginProcess.loginUserByLoginType(NAppParameters.LoginType.twitter, args, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                nUser.loadUserInfo(arg);

                if (!nUser.getAuth().isProfileComplete()) {
                    startActivity(PagingLoginActivity.class);
                } else {
                    if (!StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken())) {

                        ContentValues cv = new ContentValues();

                        try {
                            cv.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
                            cv.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
                            cv.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
                            cv.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());

                            matDB.insertTable("user", cv);

                            startActivity(NMainActivity.class);

                            ActivityTail.getInstance().closeAllinTail();
                        } catch (Exception e) {
                            AppUtil.printError(e);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // This call runs before super.onResume, so its effect is in place before the superclass's
        // resume handling.
        setNecessaryTokenInClass(false);
        super.onResume();
    }


}
