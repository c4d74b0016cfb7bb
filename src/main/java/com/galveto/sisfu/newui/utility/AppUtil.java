package com.galveto.sisfu.newui.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.NSplashActivity;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;

import org.apache.commons.lang3.StringUtils;

/**
 * Small helpers used all over the app.
 */
public class AppUtil {
    private static final String TAG = "SisfuLogs";
    private static final String APP_FONT = "goudsami.TTF";

    public static void printError(Exception e) {
        // The whole stack trace goes to the log as one text.
        printError(Log.getStackTraceString(e));
    }

    /**
     * Logs the text and hands it to the log screen while one is open.
     */
    public static void printError(final String error) {
        // String.valueOf lets a null text be logged as "null".
        Log.e(TAG, String.valueOf(error));
        // Read once into a local, so closing the log screen between the check and the post cannot
        // leave a null.
        final com.galveto.sisfu.newui.NLogActivity logActivity = Constants.logActivity;
        if (logActivity != null) {
            // Errors are also printed from worker threads, e.g. by ThreadOperator, so the log
            // screen is updated on its UI thread.
            logActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logActivity.addLog(error);
                }
            });
        }
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resource id of a drawable or mipmap with this name; 0 when there is none.
     */
    public static int getDrawableByName(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "drawable", context.getPackageName());
        // Names found among neither drawables nor mipmaps give 0.
        if (id == 0) id = resources.getIdentifier(name, "mipmap", context.getPackageName());
        return id;
    }

    public static int dp2px(float dp) {
        // Rounded to whole pixels: 10dp at density 1.5 gives 15, 1.3dp at density 2 gives 3.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Ends the session: the stored user and the session data are dropped and the app starts again
     * from the splash screen, which then shows the login.
     */
    public static void logOut(Activity activity) {
        // The stored user is removed before the restart, so the splash screen finds no one signed
        // in.
        MatDB.getInstance(activity).resetTable(MatDBTables.TAG_TABLE_USER);
        NUserData.getInstance().resetData();
        AppControl.Token = "";
        restartFromSplash(activity);
    }

    // Closes every screen and starts the app again from the splash screen
    private static void restartFromSplash(Activity activity) {
        Intent intent = new Intent(activity, NSplashActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; both drop the screens below the new
        // splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // The screens kept in ActivityTail are closed after the splash screen has been started.
        ActivityTail.getInstance().closeAllinTail();
    }

    public static void setFontToView(Context context, String fontFile, TextView textView) {
        // The file has to be under assets/fonts/; createFromAsset throws when it is not there.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile));
    }

    public static void setFontToView(Context context, TextView textView) {
        setFontToView(context, APP_FONT, textView);
    }

    /**
     * Drops the character when the text starts with it; the text watcher that calls this runs
     * again on the new text.
     */
    public static void removeStartAt(EditText editText, char c) {
        String text = editText.getText().toString();
        if (text.length() > 0 && text.charAt(0) == c) {
            // Only one character goes per call; "@@ab" becomes "@ab" and then, on the watcher's
            // next run, "ab".
            editText.setText(text.substring(1));
            // Puts the cursor at the end of the shortened text.
            editText.setSelection(editText.getText().length());
        }
    }

    public static void collapseKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Applies the language saved under "current_lang": requests carry it from now on and the app
     * starts again from the splash screen so every text follows.
     */
    public static void onChangeLang(Activity activity) {
        AppControl.CurrentLanguage = MyPreference.getInstance().getString(activity, MyPreference.CURRENT_LANG);
        restartFromSplash(activity);
    }

    /**
     * Null and "" count as empty, but blank text such as " " does not; no values at all give
     * false.
     */
    public static boolean isEmptyAnyone(String... values) {
        for (String value : values) {
            if (StringUtils.isEmpty(value)) return true;
        }
        return false;
    }

    /**
     * True, with a warning to the user, when any value is missing or empty.
     */
    public static boolean isEmptyAnyoneWithWarning(Object... values) {
        for (Object value : values) {
            // Only the first empty value shows the warning; AppControl.ActiveActivity must be set
            // for its text.
            if (value == null || StringUtils.isEmpty(value.toString())) {
                NDialog.show(AppControl.ActiveActivity.getString(R.string.register_empty_field), NDialog.DialogTypeMultiOptions.OK, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Mask template for the birthday field: year first when the stored date starts with the
     * year (the server's YYYY-MM-DD), otherwise day first.
     */
    public static String discoverDateFormatForBirthday(String birthDate) {
        // "1990-05-17" gives YYYYMMDD; "17.05.1990", "19900517" and null give DDMMYYYY, since a
        // non-digit must follow the four digits.
        if (birthDate != null && birthDate.matches("^\\d{4}\\D.*")) return "YYYYMMDD";
        return "DDMMYYYY";
    }
}
