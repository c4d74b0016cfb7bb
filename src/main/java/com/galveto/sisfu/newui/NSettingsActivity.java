/*
 * Settings screen that links each row of its layout to another screen and returns a result to
 * whoever opened it. Clicks go through one onClick that matches the clicked view against the
 * stored row views. The password-update and purchase screens are opened for a result, and a
 * successful result from either finishes this screen with RESULT_OK. A language change goes from
 * the bottom dialog set up in onResume, to updateResources, to a confirmation dialog. Confirming
 * changes the app locale and saves the choice under "current_lang".
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.MyPreference;

import java.util.Locale;

public class NSettingsActivity extends BaseActivity implements View.OnClickListener {

    private View layoutProfileUpdate;
    private View layoutNotifySettings;
    private View layoutPackageInfo;
    private View layoutUpdatePassword;
    private View layoutEndMembership;
    private View layoutExit;
    private View btnBack;

    /**
     * Shared bottom dialog holding the language choices. It is assigned in onResume, which runs
     * before any click on btnChangeLanguage can be handled.
     */
    private NDialogBottom nDialog;
    private TextView btnChangeLanguage;
    /**
     * Both request codes are handled the same way in onActivityResult, so adding another code
     * there also makes that screen close this one when it succeeds.
     */
    private static final int PASSWORD_UPDATE_REQUEST_CODE = 0;
    private static final int PURCHASE_REQUEST_CODE = 1;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsettings);
        init();
    }
    private void init() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.settings_title));

        layoutProfileUpdate = findViewById(R.id.layoutProfileUpdate);
        layoutProfileUpdate.setOnClickListener(this);

        layoutNotifySettings = findViewById(R.id.layoutNotifySettings);
        layoutNotifySettings.setOnClickListener(this);

        layoutPackageInfo = findViewById(R.id.layoutPackageInfo);
        layoutPackageInfo.setOnClickListener(this);

        layoutUpdatePassword = findViewById(R.id.layoutUpdatePassword);
        layoutUpdatePassword.setOnClickListener(this);

        layoutEndMembership = findViewById(R.id.layoutEndMembership);
        layoutEndMembership.setOnClickListener(this);

        layoutExit = findViewById(R.id.layoutExit);
        layoutExit.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnChangeLanguage = (TextView) findViewById(R.id.btnChangeLanguage);
        btnChangeLanguage.setOnClickListener(this);

        // The password row is hidden for accounts whose auth data says the password cannot be
        // updated, so its click branch is then unreachable.
        if(!NUserData.getInstance().getAuth().isPasswordUpdateability())
            layoutUpdatePassword.setVisibility(View.GONE);

        String currLang = Locale.getDefault().getLanguage();
        // The hint shows the current language, and any language other than "tr" shows "English".
        // For example, a default locale of "de" shows "English".
        btnChangeLanguage.setHint(currLang.equals("tr") ? "Türkçe" : "English");
    }

    @Override
    public void onClick(View v) {

        if(v == layoutProfileUpdate)
            startActivity(NUpdateProfileActivity.class);

        else if(v == layoutNotifySettings)
            startActivity(NNotificationSettings.class);

        else if(v == layoutPackageInfo) {
            // Subscribers see their package details. Everyone else goes to the purchase screen for
            // a result, so a successful purchase closes settings as well.
            if (NUserData.getInstance().getFinance().isSubscription())
                startActivity(NPackageInfo.class);
            else
                startActivityForResult(new Intent(instance, NPurchaseActivity.class), PURCHASE_REQUEST_CODE);
        }
        else if(v == layoutEndMembership)
            startActivity(NEndMembership.class);

        else if(v == layoutUpdatePassword)
            startActivityForResult(new Intent(this, NUpdatePasswordActivity.class), PASSWORD_UPDATE_REQUEST_CODE);

        else if(v == btnChangeLanguage) {
            // The dialog is shown only when it reports it is ready, so a tap at another moment
            // does nothing.
            if(nDialog.isShowReady())
                nDialog.show(this);
        }
        else if(v == btnBack)
            finish();

        else if(v == layoutExit) {
            // The logout runs in the callback given to the Yes/Cancel dialog.
            NDialog.show(getString(R.string.app_exit), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
                @Override
                public void Invoke() {
                    AppUtil.logOut(NSettingsActivity.this);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK is passed back to the caller before finishing, so the caller can react to a
        // changed password or a new purchase. Other result codes, or other request codes, leave
        // this screen open.
        if(requestCode == PASSWORD_UPDATE_REQUEST_CODE || requestCode == PURCHASE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Does nothing when the chosen language already matches the default locale's language. For
     * example, picking "tr" on a "tr" device shows no dialog.
     */
    private void updateResources(final String language) {
        String currLang = Locale.getDefault().getLanguage();
        if(!currLang.equals(language)) {
            NDialog.show(getString(R.string.settings_change_lang), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
                @Override
                public void Invoke() {
                    Locale locale = new Locale(language);
                    // Both the JVM default locale and the resources configuration are updated. The
                    // default locale is what init and this method compare against later.
                    Locale.setDefault(locale);

                    Resources resources = getResources();
                    Configuration configuration = resources.getConfiguration();
                    configuration.locale = locale;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    // The saved "current_lang" is read back into the app's current language at
                    // splash startup.
                    MyPreference.getInstance().setString(NSettingsActivity.this, "current_lang", language);
                    AppUtil.onChangeLang(NSettingsActivity.this);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The list and listener are set again on every resume. Item id 0 maps to "tr" and id 1
        // maps to "en". The cancel entry (id 2) falls through both checks and changes nothing.
        nDialog = NDialogBottom.getInstance();
        nDialog.addList(new String[]{"Türkçe", "English", getString(R.string.cancel) });
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(id == 0)
                    updateResources("tr");
                else if(id == 1)
                    updateResources("en");
            }
        });
        // super.onResume runs only after the dialog has been set up.
        super.onResume();
    }
}
