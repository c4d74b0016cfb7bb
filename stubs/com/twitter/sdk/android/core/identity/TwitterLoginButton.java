// Stand-in for com.twitter.sdk.android.core.identity.TwitterLoginButton (Twitter Kit); Twitter is
// not reached. A click signs in with TwitterCore's active session (a test account's) and calls the
// callback's success, or failure when there is none.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnClickListener replaces this sign-in listener in this stub, whereas Twitter
        // Kit's button still signs in and also calls it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null)
                    throw new IllegalStateException("Callback must not be null, did you call setCallback?");
                TwitterSession session = TwitterCore.getInstance().getActiveSession();
                if (session != null)
                    callback.success(new Result<>(session));
                else
                    callback.failure(new TwitterException("No Twitter account is signed in"));
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** The sign-in ends at the click, so there is no result to take here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
