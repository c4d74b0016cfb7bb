// Stand-in for com.facebook.login.LoginManager (Facebook SDK); Facebook is not reached. A sign-in
// succeeds with the current access token (a test account's, see AccessToken) and is cancelled
// when there is none, on the main thread.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback is passed in directly, where the SDK registers it through a CallbackManager.
     */
    public void logIn(Activity activity, Collection<String> permissions, final FacebookCallback<LoginResult> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null)
                    callback.onSuccess(new LoginResult(token));
                else
                    callback.onCancel();
            }
        });
    }
}
