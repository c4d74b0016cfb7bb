/*
 * A singleton that stores strings and ints in one private SharedPreferences file and defines the
 * keys used for stored settings. Each call opens the file from the Context it is given, so the
 * instance itself holds no state. Writes use apply, which updates memory at once and saves to disk
 * in the background.
 */
package com.galveto.sisfu.newui.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
    private static final String PREFS_FILE = "MyPrefs";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MyPreference ourInstance = new MyPreference();

    public static MyPreference getInstance() {
        return ourInstance;
    }

    private MyPreference() {
    }

    //Keys
    public static final String USER_PROFILE_IMAGE_URL = "user_profile_image_url";
    public static final String LAST_APP_VERSION = "last_app_version";
    public static final String LAST_DB_VERSION = "last_db_version";
    public static final String CURRENT_FILTER_KEY = "filter_key";
    public static final String COUNT_SHORTCUT_BADGER = "count_shortcut_badger";
    public static final String LAST_LOCATION_SEND_TIME = "last_location_send_time";

    public static final String FCM_TOKEN = "fcm_token";
    public static final String IS_SHOWN_POPUP_QUESTION = "is_open_popup_question";

    public static final String IS_APP_TRACKING_FIRST_OPEN = "is_app_tracking_first_open";

    //location keep
    public static final String KEEP_USER_LOCATION = "keep_user_location";
    public static final String KEEP_USER_LOCATION_LATITUDE = "keep_user_location_latitude";
    public static final String KEEP_USER_LOCATION_LONGITUDE = "keep_user_location_longitude";

    //settings
    public static final String SEARCH_DISTANCE = "search_distance";
    public static final String SEARCH_MAX_AGE = "search_max_age";
    public static final String SEARCH_MIN_AGE = "search_min_age";

    public static final String CURRENT_LANG = "current_lang";

    // Set String
    public void setString(Context context, String key, String value) {
        SharedPreferences MSP = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = MSP.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // get String
    public String getString(Context context, String key) {
        SharedPreferences MSP = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // A missing key returns an empty string, so an unset key looks the same as one stored as
        // empty.
        return MSP.getString(key, "");
    }

    public String getString(Context context, String key, String defKey) {
        SharedPreferences MSP = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        return MSP.getString(key, defKey);
    }

    // Set Int
    public void setInt(Context context, String key, int value) {
        SharedPreferences MSP = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = MSP.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // get Int
    public int getInt(Context context, String key) {
        // A missing key returns -1, which cannot be told apart from a stored -1.
        return getInt(context, key, -1);
    }

    public int getInt(Context context, String key, int defKey) {
        SharedPreferences MSP = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return MSP.getInt(key, defKey);
    }

}
