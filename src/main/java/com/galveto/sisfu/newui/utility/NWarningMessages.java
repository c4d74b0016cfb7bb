/*
 * Static getters for user-facing message strings and dialog button labels. Each one reads its
 * string resource on every call through AppControl.ActiveActivity, so the text follows that
 * activity's resources and locale, and the field must be set before any getter is used. Nothing is
 * cached, so a change of active activity affects the next call.
 */
package com.galveto.sisfu.newui.utility;

import com.galveto.sisfu.R;

/**
 * Uyarı mesajlarının tutlan static classdır.
 */
public class NWarningMessages {
    public static String getServerError() {
        return AppControl.ActiveActivity.getString(R.string.NotifyServerError);
    }
    public static String getApplicationError() {
        return AppControl.ActiveActivity.getString(R.string.NotifyApplicationError);
    }
    public static String getServerResultError() {
        return AppControl.ActiveActivity.getString(R.string.NotifyServerResultError);
    }
    public static String getMessageTitle() {
        return AppControl.ActiveActivity.getString(R.string.NotifyMessageTitle);
    }
    public static String getInternetConnectionAvaible() {
        return AppControl.ActiveActivity.getString(R.string.NotifyInternetConnectionAvaible);
    }
    public static String getInternetConnectionError() {
        return AppControl.ActiveActivity.getString(R.string.NotifyInternetConnectionError);
    }
    public static String getWaitMessage() {
        return AppControl.ActiveActivity.getString(R.string.NotifyWaitMessage);
    }
    public static String getInternetConnectionWait() {
        return AppControl.ActiveActivity.getString(R.string.NotifyInternetConnectionWait);
    }
    /**
     * From here on the getters return button labels (okay, cancel, yes, no), not messages.
     */
    public static String getInputOkay() {
        return AppControl.ActiveActivity.getString(R.string.input_okey);
    }
    public static String getInputCancel() {
        return AppControl.ActiveActivity.getString(R.string.input_cancel);
    }
    public static String getInputYes() {
        return AppControl.ActiveActivity.getString(R.string.input_yes);
    }
    public static String getInputNo() {
        return AppControl.ActiveActivity.getString(R.string.input_no);
    }
    /**
     * Text for the case where no data was found.
     */
    public static String getNotFoundData() {
        return AppControl.ActiveActivity.getString(R.string.NotifyNotFoundData);
    }

}
