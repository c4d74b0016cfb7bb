/*
 * Login screen for existing members. As the login ID changes, the screen switches between phone
 * login, which shows the country code button, and email login. signIn builds request parameters
 * for the chosen type and sends them through LoginProcess. When the reply contains a user, it
 * refills the local user table, opens the main screen and closes the other screens in the tail. A
 * round trip to the forgot-password screen can prefill the login ID and country.
 */
package com.galveto.sisfu.newui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.db.MatDBTables;
import com.galveto.sisfu.newui.objects.ActivityTail;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NTextView;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.objects.SearchableListDialog;
import com.galveto.sisfu.newui.services.LoginProcess;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.NAppParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

public class NAlreadyMemberActivity extends BaseActivity implements View.OnClickListener {

    //variable
    private MatDB matDB;
    /**
     * Shared user-data singleton, filled from the login reply before the local table is written.
     */
    private NUserData nUser;

    //components
    private Toolbar toolbar;
    private ImageButton btnBack;
    private NTextView txtForgotPassword, txtTermOfUse, txtPrivacyPolicies, txtReturnForgotPass;
    /**
     * Both country buttons start hidden; TextPhoneControl shows the country code button once the
     * login ID looks like a phone number.
     */
    private Button btnOpenCountry, btnOpenCountryCode, btnLogin;

    EditText editUserLoginID, editPassword;
    /**
     * Set to true only after the user confirms the dialog in setActivetedMembership. It then stays
     * true, so every later signIn on this screen sends login_mode=activate.
     */
    private boolean isActivetedLogin;

    SearchableListDialog searchableCountryList;
    /**
     * signIn requires a value here even for email login. It is set from the default country, from
     * a list pick, or from the forgot-password result.
     */
    DBModel.Country selectedCountry;
    /**
     * Stays null until the login ID text first changes. Until then, signIn sends neither msisdn
     * nor email.
     */
    private NAppParameters.LoginType loginype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is inflated into the fullscreen
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nalready_member);

        matDB = MatDB.getInstance(this);
        nUser = NUserData.getInstance();
        isActivetedLogin = false;

        init();
    }

    void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.already_member));

        editPassword = (EditText) findViewById(R.id.editPassword);
        editUserLoginID = (EditText) findViewById(R.id.editUserLoginID);

        txtForgotPassword = (NTextView) findViewById(R.id.txtForgotPassword);
        txtForgotPassword.addUnderLine();
        txtForgotPassword.setOnClickListener(this);

        txtTermOfUse = (NTextView) findViewById(R.id.txtTermOfUse);
        txtTermOfUse.setOnClickListener(this);
        txtTermOfUse.setTypeface(txtTermOfUse.getTypeface(), Typeface.BOLD_ITALIC);

        txtReturnForgotPass = (NTextView) findViewById(R.id.txtReturnForgotPass);
        txtReturnForgotPass.setVisibility(View.GONE);

        txtPrivacyPolicies = (NTextView) findViewById(R.id.txtPrivacyPolicies);
        txtPrivacyPolicies.setOnClickListener(this);
        txtPrivacyPolicies.setTypeface(txtTermOfUse.getTypeface(), Typeface.BOLD_ITALIC);

        btnOpenCountry = (Button) findViewById(R.id.btnOpenCountry);
        btnOpenCountry.setOnClickListener(this);
        btnOpenCountry.setVisibility(View.GONE);

        btnOpenCountryCode = (Button) findViewById(R.id.btnOpenCountryCode);
        btnOpenCountryCode.setOnClickListener(this);
        btnOpenCountryCode.setVisibility(View.GONE);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // loadCountry also chooses the default selectedCountry as a side effect, which is why the
        // null check below comes after it.
        searchableCountryList = SearchableListDialog.newInstance(loadCountry());
        searchableCountryList.setTitle(getString(R.string.select_country));
        searchableCountryList.setPositiveButton(getString(R.string.cancel));

        if (selectedCountry != null) {
            btnOpenCountry.setText(selectedCountry.name);
            btnOpenCountryCode.setText("+" + selectedCountry.code);
        }

        // A pick from the list updates both buttons and becomes the country sent by signIn.
        searchableCountryList.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {

                DBModel.Country country = (DBModel.Country) item;
                btnOpenCountry.setText(country.name);
                btnOpenCountryCode.setText("+" + country.code);

                selectedCountry = country;
            }
        });

        // The login type is re-evaluated on every edit, so the last change decides between phone
        // and email.
        editUserLoginID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                TextPhoneControl();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter (on its key-down) or the IME Done action submits the form.
                // Returning false leaves the editor's default action handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    // performClick goes through onClick, which leads to signIn.
                    btnLogin.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnOpenCountry || v == btnOpenCountryCode) {
            // Both country buttons open the same searchable dialog.
            searchableCountryList.show(getFragmentManager(), "TAG");
        } else if (v == txtTermOfUse) {
            openTermOfUse();
        } else if (v == txtPrivacyPolicies) {
            openPrivacy();
        } else if (v == btnLogin) {
            signIn();
        } else if (v == txtForgotPassword) {
            Intent intent = new Intent(NAlreadyMemberActivity.this, NForgotPassword.class);
            // Request code 0 is matched in onActivityResult to read back the login ID and country.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. BaseActivity forwards code 0 to BaseFragment.instance, if set, before
        // this screen handles it.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK) {
            String userLoginId = data.getStringExtra("user_login_id");
            // A missing extra leaves selectedCountry null. signIn then returns without sending
            // anything until a country is picked.
            selectedCountry = (DBModel.Country) data.getSerializableExtra("selected_country");
            if (selectedCountry != null) {
                btnOpenCountry.setText(selectedCountry.name);
                btnOpenCountryCode.setText("+" + selectedCountry.code);
            }

            if (!StringUtils.isEmpty(userLoginId)) {
                editUserLoginID.setText(userLoginId);
                editPassword.requestFocus();
                if (NumberUtils.isDigits(userLoginId))
                    txtReturnForgotPass.setText(getString(R.string.verify_title_phone));
                else
                    txtReturnForgotPass.setText(getString(R.string.verify_title_mail));
                txtReturnForgotPass.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setActivetedMembership(){
        // Confirming the dialog sets the activation flag and repeats the whole signIn.
        NDialog.show(getString(R.string.already_member_activeted_membership),
                NDialog.DialogTypeMultiOptions.YesCancel,
                new CallBack() {
                    @Override
                    public void Invoke() {
                        isActivetedLogin = true;
                        signIn();
                    }
                });
    }

    private void TextPhoneControl() {
        // For example, "123" (all digits, length 3) selects phone; "12" and "12a" select email.
        // Empty text is not digits, so it selects email.
        boolean allDigits = org.apache.commons.lang3.math.NumberUtils.isDigits(editUserLoginID.getText().toString());
        if (allDigits && editUserLoginID.getText().toString().length() > 2) {

            btnOpenCountryCode.setVisibility(View.VISIBLE);
            loginype = NAppParameters.LoginType.phone;
            AppUtil.removeStartAt(editUserLoginID, '0');
        } else {

            btnOpenCountryCode.setVisibility(View.GONE);
            loginype = NAppParameters.LoginType.email;
        }
    }

    private List<DBModel.Country> loadCountry() {

        List<DBModel.Country> strsCountry;

        try {
            // When several countries match defaultCountryCode, the last one wins. If the default
            // is null, no country is preselected.
            strsCountry = MatDB.getInstance(this).getCountries();

            for (DBModel.Country item : strsCountry
                    ) {
                if (AppParameters.defaultCountryCode != null)
                    if (AppParameters.defaultCountryCode.equals(item.code))
                        selectedCountry = item;
            }
        } catch (Exception e) {
            AppUtil.printError(e);
            // On any database error the dialog gets an empty list and no default country.
            strsCountry = new ArrayList<>();
        }
        return strsCountry;
    }

    public void signIn() {
        // Without a selected country, nothing is sent and no feedback is given.
        if (selectedCountry != null) {

            Map<String, String> param = new HashMap<String, String>();
            if (loginype == NAppParameters.LoginType.phone) {

                param.put("msisdn", editUserLoginID.getText().toString());
                // The country's code, not its name, is sent as country_id.
                param.put("country_id", selectedCountry.code);
            } else if (loginype == NAppParameters.LoginType.email) {
                param.put("email", editUserLoginID.getText().toString());
            }
            param.put("password", editPassword.getText().toString());
            if (isActivetedLogin) {
                param.put("login_mode", "activate");
            }
            LoginProcess.loginUserByLoginType(loginype, param, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    // User info is loaded and the user table is cleared even when the reply has no
                    // "user" key.
                    nUser.loadUserInfo(arg);
                    matDB.resetTable("user");
                    // Without a "user" key the table stays empty and the screen stays open.
                    if (arg.has("user")) {
                        ContentValues values = new ContentValues();
                        try {

                            // The row is built from nUser after loadUserInfo, so it holds the
                            // values from this reply.
                            values.put(MatDBTables.FieldUser.user_id.toString(), nUser.getInfo().getId());
                            values.put(MatDBTables.FieldUser.nick_name.toString(), nUser.getInfo().getUserName());
                            values.put(MatDBTables.FieldUser.gender.toString(), nUser.getInfo().getGender());
                            values.put(MatDBTables.FieldUser.token.toString(), nUser.getAuth().getToken());

                            matDB.insertTable("user", values);

                            // The main screen is opened before the tail is closed. Any exception
                            // while saving is logged, and the user stays on the login screen.
                            startActivity(NMainActivity.class);
                            ActivityTail.getInstance().closeAllinTail();
                        } catch (Exception e) {
                            AppUtil.printError(e);
                        }

                    }

                }
            });
        }
    }


    @Override
    protected void onResume() {
        // Cleared before super.onResume so that BaseActivity skips its token check. Without this,
        // an empty token would send this login screen to the splash screen.
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
