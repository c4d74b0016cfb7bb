// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics); no crash service is
// reached: the user details that would go with a crash report are written to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
        Log.i("Crashlytics", "user id " + identifier);
    }

    public static void setUserName(String name) {
        Log.i("Crashlytics", "user name " + name);
    }

    public static void setUserEmail(String email) {
        Log.i("Crashlytics", "user email " + email);
    }

    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + " " + value);
    }
}
