package com.galveto.sisfu.newui.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.galveto.sisfu.callback.CallBackWithArgument;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Application-wide state: the screen in front, the session token, the push token, the language
 * and the handlers for server error codes.
 */
public class AppControl {
    public static Activity ActiveActivity;
    /**
     * An empty token means there is no session; logOut sets it back to "".
     */
    public static String Token = "";
    public static String PushToken = "";
    public static String CurrentLanguage = "";
    /**
     * Handlers keyed by server errorcode; a reply whose errorcode has one runs it instead of the
     * default error dialog.
     */
    public static Map<String, CallBackWithArgument<JSONObject>> CustomizedErrors = new HashMap<String, CallBackWithArgument<JSONObject>>();
    public static String VersionInfo;
    public static String ApplicationServer = AppParameters.APP_NEW_SERVICE_TAG;

    public static boolean InternetConnectionListener(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String GetDeviceID() {
        // Null until a screen has been stored in ActiveActivity.
        if (ActiveActivity == null) return null;
        return Settings.Secure.getString(ActiveActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's version code; it is also kept in VersionInfo for the upload urls.
     */
    public static String getVersionCode() {
        // Kept after the first success; without a screen or after a failed lookup it stays null
        // and is tried again on the next call.
        if (VersionInfo == null && ActiveActivity != null) {
            try {
                VersionInfo = String.valueOf(ActiveActivity.getPackageManager()
                        .getPackageInfo(ActiveActivity.getPackageName(), 0).versionCode);
            } catch (Exception e) {
                AppUtil.printError(e);
            }
        }
        return VersionInfo;
    }
}
