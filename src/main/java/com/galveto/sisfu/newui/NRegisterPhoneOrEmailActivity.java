/*
 * Collects either a phone number with a country code or an email address, chosen by the
 * register_type intent extra, and submits it through UserProcess.registerUserByRegisterType. init
 * hides the unused input and builds a searchable country dialog from MatDB, preselecting the
 * country whose code matches AppParameters.defaultCountryCode. It also calls AppUtil.removeStartAt
 * with '0' on the phone field whenever characters are inserted. On Continue, isEmptyAnyone checks
 * the active input. A response whose result is true opens NVerifyActivity with the same values and
 * register_type in a Bundle.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NTextView;
import com.galveto.sisfu.newui.objects.SearchableListDialog;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.NAppParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NRegisterPhoneOrEmailActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

    private LinearLayout layoutPhoneZone;
    private EditText editUserPhone;
    private EditText editUserEmail;
    private Button btnContinue;
    private ImageButton btnBack;
    private NTextView txtAlreadyMember;
    private Button btnOpenCountryCode;
    private TextView txtRegisterTitle;
    private NAppParameters.RegisterType registerType;
    SearchableListDialog searchableCountryList;
    DBModel.Country selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nregister_phone_or_email);
        // The extra must exactly match a RegisterType constant name; the same form is passed on to
        // NVerifyActivity through registerType.toString().
        registerType = NAppParameters.RegisterType.valueOf(getIntent().getStringExtra("register_type"));
        if(registerType == null) finish();
        init();
    }

    private void init(){
        txtRegisterTitle = (TextView)findViewById(R.id.txtRegisterTitle);
        txtAlreadyMember = (NTextView)findViewById(R.id.txtAlreadyMember);
        txtAlreadyMember.setOnClickListener(this);
        layoutPhoneZone = (LinearLayout)findViewById(R.id.layoutPhoneZone);
        btnOpenCountryCode = (Button)findViewById(R.id.btnOpenCountryCode);
        btnOpenCountryCode.setOnClickListener(this);
        btnOpenCountryCode.setOnTouchListener(this);
        editUserPhone = (EditText)findViewById(R.id.editUserPhone);
        editUserEmail = (EditText)findViewById(R.id.editUserEmail);
        btnContinue = (Button)findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        btnBack = (ImageButton)findViewById(R.id.imgBtnBack);
        btnBack.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        // Phone mode hides the email field; any other type hides the phone zone and focuses the
        // email field.
        if(registerType == NAppParameters.RegisterType.phone){
            editUserEmail.setVisibility(View.GONE);
            editUserPhone.requestFocus();
            txtRegisterTitle.setText(getString(R.string.register_number_title));
        }else {
            editUserEmail.requestFocus();
            layoutPhoneZone.setVisibility(View.GONE);
            txtRegisterTitle.setText(getString(R.string.register_email_title));
        }
        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.register_title));
        // loadCountry sets selectedCountry as a side effect, so it must run before the check below
        // that labels the button.
        searchableCountryList = SearchableListDialog.newInstance(loadCountry());
        searchableCountryList.setTitle(getString(R.string.select_country));
        searchableCountryList.setPositiveButton(getString(R.string.cancel));
        if(selectedCountry != null)
            btnOpenCountryCode.setText("+"+selectedCountry.code);
        // Picking a country replaces the default selection and updates the "+code" label.
        searchableCountryList.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                DBModel.Country country = (DBModel.Country)item;
                btnOpenCountryCode.setText("+"+country.code);
                selectedCountry = country;
            }
        });
        editUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of inserted characters, so deletions never trigger the call.
                if(count > 0){
                    AppUtil.removeStartAt(editUserPhone,'0');
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == btnBack)
            finish();
        else if(v == btnContinue)
            registerUser();
        else if(v == btnOpenCountryCode)
            searchableCountryList.show(getFragmentManager(), "TAG");
        else if(v == txtAlreadyMember) {
            // Finishing first means this screen does not remain behind NAlreadyMemberActivity.
            finish();
            startActivity(NAlreadyMemberActivity.class);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press is turned into a click on ACTION_DOWN, and returning true consumes every touch
        // event, so the click fires on press rather than on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.performClick();
                break;
            default:
                break;
        }
        return true;
    }

    private void registerUser(){
        if(isEmptyAnyone())
            NDialog.show(instance.getString(R.string.register_empty_field),NDialog.DialogTypeMultiOptions.OK, null);
        else {
            Map<String, String> params = new HashMap<String, String>();
            if(registerType == NAppParameters.RegisterType.phone) {
                // selectedCountry is non-null here because isEmptyAnyone requires it in phone
                // mode.
                params.put("country_id", selectedCountry.code);
                params.put("msisdn", editUserPhone.getText().toString());
            }else if(registerType == NAppParameters.RegisterType.email)
                params.put("email", editUserEmail.getText().toString());
            UserProcess.registerUserByRegisterType(registerType, params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        // Only a true result moves on; a false result leaves the user on this
                        // screen with no message from this callback.
                        if (arg.getBoolean("result")) {
                            Bundle b = new Bundle();
                            if (registerType == NAppParameters.RegisterType.phone) {
                                b.putString("country_id", selectedCountry.code);
                                // The values passed to the next screen are trimmed, whereas the
                                // request parameters above use the raw text.
                                b.putString("msisdn", editUserPhone.getText().toString().trim());
                            } else if (registerType == NAppParameters.RegisterType.email) {
                                b.putString("email", editUserEmail.getText().toString().trim());
                            }
                            b.putString("register_type", registerType.toString());
                            startActivity(NVerifyActivity.class, b);
                        }
                    }catch (Exception e){
                        AppUtil.printError(e);
                    }
                }
            });
        }
    }

    /**
     * Returns an empty list if the database read throws; when several countries match the default
     * code, the last match stays selected.
     */
    private List<DBModel.Country> loadCountry() {
        List<DBModel.Country> countries = null;
        try {
            countries = MatDB.getInstance(this).getCountries();
            for (DBModel.Country country : countries) {
                if(AppParameters.defaultCountryCode != null && AppParameters.defaultCountryCode.equals(country.code))
                    selectedCountry = country;
            }
        }catch (Exception e){
            AppUtil.printError(e);
            countries = new ArrayList<DBModel.Country>();
        }
        return countries;
    }

    private boolean isEmptyAnyone(){
        // Starts as true and becomes false only when the active field is non-empty and, in phone
        // mode, a country is also selected.
        boolean isEmpty = true;

        if(registerType == NAppParameters.RegisterType.phone){
            if(!AppUtil.isEmptyAnyone(editUserPhone.getText().toString()) && selectedCountry != null)
                isEmpty = false;
        } else if(registerType == NAppParameters.RegisterType.email){
            if(!AppUtil.isEmptyAnyone(editUserEmail.getText().toString()))
                isEmpty = false;
        }

        return isEmpty;
    }

    @Override
    protected void onResume() {
        // Called before super.onResume, so the value is already in place when BaseActivity's
        // resume code runs.
        setNecessaryTokenInClass (false);
        super.onResume();
    }
}
