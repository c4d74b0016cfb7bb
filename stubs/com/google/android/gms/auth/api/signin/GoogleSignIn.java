// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In); Google is not
// reached. The signed-in account is the one set with setTestAccount (none at first).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static synchronized void setTestAccount(GoogleSignInAccount testAccount) {
        account = testAccount;
    }

    /** The signed-in account, or null when there is none. */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }
}
