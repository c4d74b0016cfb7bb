/*
 * Builder gathers the activity, rationale, title, button texts, negative listener and request
 * code, and build copies them into a dialog object whose fields never change. show makes a new
 * AlertDialog from those fields on each call, so one built object can be shown more than once.
 * Only the activity and rationale come through the Builder constructor; a setter left uncalled
 * leaves its value null, or 0 for the request code.
 */
package com.galveto.sisfu.newui.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dialog that explains why a permanently denied permission is needed; its positive button opens
 * this app's page in the system settings, started for a result under the given request code.
 */
public class AppSettingsDialog {

    private final Activity activity;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final DialogInterface.OnClickListener negativeListener;
    /**
     * Handed to startActivityForResult, so the activity's onActivityResult sees this code when the
     * user comes back from the settings page.
     */
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        activity = builder.activity;
        rationale = builder.rationale;
        title = builder.title;
        positiveButton = builder.positiveButton;
        negativeButton = builder.negativeButton;
        negativeListener = builder.negativeListener;
        requestCode = builder.requestCode;
    }

    public void show() {
        // With cancelable off, back presses and outside taps do not close the dialog; it closes
        // only through one of its two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, (dialog, which) -> {
                    // The uri names this app's package, so the details screen opens on this app.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The result of the settings screen comes back to this activity, not to the
                    // dialog.
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(negativeButton, negativeListener)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        private int requestCode;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        /**
         * The text and the listener are set together, and the listener is handed to the negative
         * button as it is.
         */
        public Builder setNegativeButton(String negativeButton, DialogInterface.OnClickListener negativeListener) {
            this.negativeButton = negativeButton;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
