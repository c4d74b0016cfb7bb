/*
 * Shows a full-screen welcome screen with an image pager whose four indicator dots follow the
 * selected page, plus buttons for Facebook, Google and Twitter sign-in, phone or email
 * registration, the member login screen and the terms and privacy pages. Each social path gets a
 * credential from its provider, through the superclass helpers or the TwitterLoginButton, and
 * sends it to LoginProcess.loginUserByLoginType under its login type. The reply callback loads the
 * JSON into the shared NUserData singleton and then runs the same branch for all three providers:
 * it either goes to PagingLoginActivity or stores the user in MatDB and opens NMainActivity.
 * onCreate must run before any click, because init wires the listeners and matDB and nUser are
 * assigned there.
 */
package com.galveto.sisfu.newui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.LoginImageSlider;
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

public class NLoginActivitySlider extends SocialManagerActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Indicator dots, one per slider page; onPageSelected gives the selected drawable to the dot
     * at the current position.
     */
    ImageView imgPoint1, imgPoint2, imgPoint3, imgPoint4;
    NTextView txtAlreadyMember;
    ImageButton btnFacebook, btnGoogle, btnTwiter, btnRegisterPhone, btnRegisterMail;
    NTextView txtTermOfUse, txtPrivacyPolicies;
    TextView txtSubHeader;

    /**
     * Local database handle and user singleton, both assigned in onCreate and used by every login
     * callback to read the loaded user and store its row.
     */
    MatDB matDB;
    NUserData nUser;
    /**
     * Twitter SDK button; the Twitter image button clicks it programmatically, and
     * onActivityResult must be forwarded to it for sign-in to complete.
     */
    TwitterLoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nlogin_slider);

        imgPoint1 = (ImageView) findViewById(R.id.imgPoint1);
        imgPoint2 = (ImageView) findViewById(R.id.imgPoint2);
        imgPoint3 = (ImageView) findViewById(R.id.imgPoint3);
        imgPoint4 = (ImageView) findViewById(R.id.imgPoint4);

        // The LoginImageSlider instance is not kept; this activity then registers itself on the
        // same pager so the dots follow page changes.
        new LoginImageSlider(findViewById(R.id.root));
        ((ViewPager) findViewById(R.id.pager)).addOnPageChangeListener(this);

        View imgLogo = findViewById(R.id.imgLogo);
        // Transition names exist only from API 21; for a shared-element transition the other
        // screen must use the same name for its logo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            imgLogo.setTransitionName("imgTransition");

        matDB = MatDB.getInstance(this);
        nUser = NUserData.getInstance();

        init();
    }

    /**
     * Looks up each clickable view and routes its clicks to onClick, which tells them apart by
     * reference, so these fields must be set before any click arrives.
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

        txtTermOfUse = (NTextView) findViewById(R.id.txtTermOfUse);
        txtTermOfUse.setOnClickListener(this);
        // Keeps the view's current typeface and only adds the bold italic style; the same is done
        // for the privacy link.
        txtTermOfUse.setTypeface(txtTermOfUse.getTypeface(), Typeface.BOLD_ITALIC);

        txtPrivacyPolicies = (NTextView) findViewById(R.id.txtPrivacyPolicies);
        txtPrivacyPolicies.setOnClickListener(this);
        txtPrivacyPolicies.setTypeface(txtPrivacyPolicies.getTypeface(), Typeface.BOLD_ITALIC);

        txtSubHeader = (TextView) findViewById(R.id.txtSubHeader);

        txtAlreadyMember = (NTextView) findViewById(R.id.txtAlreadyMember);
        txtAlreadyMember.setOnClickListener(this);

        // Applies the named font file to the subheader through AppUtil, with BaseActivity.instance
        // as the context rather than this activity.
        AppUtil.setFontToView(BaseActivity.instance, "goudsabi.TTF", txtSubHeader);


        //Twitter LOGIN
        loginButton = (TwitterLoginButton) findViewById(R.id.login_button);
        // On success it builds OAuth Echo headers for verify-credentials, prints only their key
        // names, then passes the session to loginWithTwitter. The failure handler is empty, so a
        // cancelled or failed Twitter sign-in leaves this screen unchanged.
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
                TwitterAuthToken authToken = result.data.getAuthToken();
                OAuthSigning oauthSigning = new OAuthSigning(authConfig, authToken);
                Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
                System.out.println("authHeaders = " + authHeaders.keySet());

                loginWithTwitter(result);
            }

            @Override
            public void failure(TwitterException exception) {
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding lets the TwitterLoginButton receive the authorization result; without it the
        // callback set in init is never called.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference against the fields set in init; a click from any other
        // view matches no branch and does nothing.
        if (v == txtTermOfUse) {
            openTermOfUse();
        } else if (v == txtAlreadyMember) {
            startActivity(NAlreadyMemberActivity.class);
        } else if (v == txtPrivacyPolicies) {
            openPrivacy();
        } else if (v == btnRegisterPhone) {
            // Phone and email registration open the same activity, told apart only by the
            // "register_type" extra holding the enum constant's string.
            Bundle extra = new Bundle();
            extra.putString("register_type", NAppParameters.RegisterType.phone.toString());
            startActivity(NRegisterPhoneOrEmailActivity.class, extra);
        } else if (v == btnRegisterMail) {
            Bundle extra = new Bundle();
            extra.putString("register_type", NAppParameters.RegisterType.email.toString());
            startActivity(NRegisterPhoneOrEmailActivity.class, extra);
        } else if (v == btnFacebook) {
            // The Facebook access token is sent to the server under the key "accessToken";
            // everything after that happens in the LoginProcess callback.
            loginWithFacebook(loginResult -> {

                String accessToken = loginResult.getAccessToken().getToken();
                Map<String, String> requestDict = new HashMap<>();
                requestDict.put("accessToken", accessToken);
                LoginProcess.loginUserByLoginType(NAppParameters.LoginType.facebook, requestDict, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {
                        // Loading the reply into the singleton comes first, since the profile
                        // check and the token check below both read the freshly loaded auth data.
                        nUser.loadUserInfo(arg);

                        // A user with an incomplete profile is stored (when a token came back)
                        // and goes to PagingLoginActivity. A complete profile is stored and opens
                        // the main screen only when the token is non-empty; with an empty token
                        // nothing happens and the user stays here.
                        if (!nUser.getAuth().isProfileComplete()) {
                            storeNewUser();
                            Bundle extra = new Bundle();
                            extra.putString("register_type", "twitter");
                            startActivity(PagingLoginActivity.class, extra);
                        } else {
                            if (!StringUtils.isEmpty(NUserData.getInstance().getAuth().getToken())) {
                                // Column names come from the FieldUser enum and values from the
                                // user just loaded. If any step throws, the error is printed and
                                // the remaining steps are skipped, so a failed insert keeps the
                                // user on this screen.
                                ContentValues cv = new ContentValues();
                                try {
                                    cv.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
                                    cv.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
                                    cv.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
                                    cv.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());
                                    matDB.insertTable("user", cv);
                                    startActivity(NMainActivity.class);
                                    // Runs only after the main screen has been started, so the
                                    // activities tracked by ActivityTail are closed once the next
                                    // screen is already requested.
                                    ActivityTail.getInstance().closeAllinTail();
                                } catch (Exception e) {
                                    AppUtil.printError(e);
                                }
                            }
                        }

                    }
                });
            });
        } else if (v == btnGoogle) {
            loginWithGoogle(acct -> {
                // authCode starts empty, so if reading the account throws, the request is still
                // sent with "code" set to an empty string.
                String authCode = "";
                try {
                    acct.getDisplayName();
                    acct.getEmail();
                    acct.getId();
                    acct.getIdToken();
                    // Of the account values read here, only the server auth code is used, and it
                    // is sent under "code".
                    authCode = acct.getServerAuthCode();
                } catch (Exception e) {
                    AppUtil.printError(e);
                }

                Map<String, String> requestDict = new HashMap<>();
                requestDict.put("code", authCode);
                LoginProcess.loginUserByLoginType(NAppParameters.LoginType.google, requestDict, new CallBackWithArgument<JSONObject>() {
                    @Override
                    public void Invoke(JSONObject arg) {

                        System.out.println("GOOGLE AUT");

                        nUser.loadUserInfo(arg);

                        // Same outcome handling as the Facebook callback: an incomplete profile
                        // goes to PagingLoginActivity, and a complete one with a token is stored
                        // before the main screen opens.
                        if (!nUser.getAuth().isProfileComplete()) {
                            storeNewUser();
                            Bundle extra = new Bundle();
                            extra.putString("register_type", "twitter");
                            startActivity(PagingLoginActivity.class, extra);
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

            });
        } else if (v == btnTwiter) {
            // The image button only forwards the click to the SDK button; the result comes back
            // through onActivityResult and the callback set in init.
            loginButton.performClick();
        }
    }

    @Override
    public void loginWithTwitter(Result<TwitterSession> result) {
        // The Twitter token and secret are both sent, under "access_token" and
        // "access_token_secret", with the twitter login type.
        Map<String, String> requestDict = new HashMap<>();
        requestDict.put("access_token", result.data.getAuthToken().token);
        requestDict.put("access_token_secret", result.data.getAuthToken().secret);
        LoginProcess.loginUserByLoginType(NAppParameters.LoginType.twitter, requestDict, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // Uses the same branch as the Facebook and Google callbacks, again reading the
                // singleton right after it is loaded.
                nUser.loadUserInfo(arg);

                if (!nUser.getAuth().isProfileComplete()) {
                    storeNewUser();
                    Bundle extra = new Bundle();
                    extra.putString("register_type", "twitter");
                    startActivity(PagingLoginActivity.class, extra);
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

    /** Stores a new social member's row, as NVerifyActivity does before the same pages, so the next start finds it. */
    private void storeNewUser() {
        // With an empty token no row is written, but the caller still opens PagingLoginActivity
        // afterwards.
        if (!StringUtils.isEmpty(nUser.getAuth().getToken())) {
            ContentValues cv = new ContentValues();
            cv.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
            cv.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
            cv.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
            cv.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());
            matDB.insertTable("user", cv);
        }
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume runs, so the superclass's resume logic already
        // sees the value false.
        setNecessaryTokenInClass(false);
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All four dots are first reset to the unselected drawable, then only the one for the
        // position is marked. For example, position 2 gives imgPoint3 slider_nokta_2. A position
        // outside 0 to 3 leaves every dot unselected.
        imgPoint1.setImageResource(R.drawable.slider_nokta_1);
        imgPoint2.setImageResource(R.drawable.slider_nokta_1);
        imgPoint3.setImageResource(R.drawable.slider_nokta_1);
        imgPoint4.setImageResource(R.drawable.slider_nokta_1);
        if (position == 0) {
            imgPoint1.setImageResource(R.drawable.slider_nokta_2);
        } else if (position == 1) {
            imgPoint2.setImageResource(R.drawable.slider_nokta_2);
        } else if (position == 2) {
            imgPoint3.setImageResource(R.drawable.slider_nokta_2);
        } else if (position == 3) {
            imgPoint4.setImageResource(R.drawable.slider_nokta_2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
