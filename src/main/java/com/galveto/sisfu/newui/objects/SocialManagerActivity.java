package com.galveto.sisfu.newui.objects;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Arrays;

/**
 * Base of the login screens: runs the Facebook and Google sign-ins and hands the signed-in result
 * to the callback; a cancelled sign-in calls nothing. Twitter signs in through the subclass's own
 * TwitterLoginButton, whose success the subclass passes to loginWithTwitter.
 */
public abstract class SocialManagerActivity extends BaseActivity {

    public void loginWithFacebook(final CallBackWithArgument<LoginResult> callBack) {
        // The read permissions asked for are the public profile and the email.
        LoginManager.getInstance().logIn(this, Arrays.asList("public_profile", "email"), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callBack.Invoke(loginResult);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void loginWithGoogle(CallBackWithArgument<GoogleSignInAccount> callBack) {
        // The account carries the server auth code, which the callers send to the server.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // With no account already signed in on this device, the callback is not called.
        if (account != null) callBack.Invoke(account);
    }

    public abstract void loginWithTwitter(Result<TwitterSession> result);
}
