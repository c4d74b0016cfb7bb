// Stand-in for com.halilozdemr.apptracking.DataCache (install-referrer tracking); no store's
// install referrer is read. A referrer is kept with setReferrer, which also sends the local
// broadcast ACTION_UPDATE_DATA; until then the referrer reads "Undefined".
package com.halilozdemr.apptracking;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DataCache {
    private static final String UNDEFINED = "Undefined";

    private DataCache() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("apptracking", Context.MODE_PRIVATE);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isReferrerDetected(Context context) {
        return prefs(context).contains("referrer");
    }

    /** The time of the first launch, kept on the first call. */
    public static String getFirstLaunch(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("first_launch"))
            prefs.edit().putString("first_launch", now()).apply();
        return prefs.getString("first_launch", UNDEFINED);
    }

    public static String getReferrerDate(Context context) {
        return prefs(context).getString("referrer_date", UNDEFINED);
    }

    public static String getReferrerDataRaw(Context context) {
        return prefs(context).getString("referrer", UNDEFINED);
    }

    public static void setReferrer(Context context, String referrerDataRaw) {
        prefs(context).edit().putString("referrer", referrerDataRaw).putString("referrer_date", now()).apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_UPDATE_DATA"));
    }
}
