/*
 * Lets a user ask for a password reset by email or by phone number, then returns the entered login
 * id and the chosen country to the caller. init wires the buttons, builds a searchable country
 * dialog from the local database and preselects the country whose code equals
 * AppParameters.defaultCountryCode. Each edit of the login field runs TextPhoneControl, which
 * decides from the text whether this is a phone or an email request and shows the country-code
 * button only for phone. Pressing send, or Done on the keyboard, calls resetPassword. It builds
 * the parameters for that type and finishes with RESULT_OK when the server answers with a true
 * result.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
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
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.SearchableListDialog;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppParameters;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.NAppParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NForgotPassword extends BaseActivity implements View.OnClickListener {

    private Button btnOpenCountry;
    private Button btnOpenCountryCode;
    EditText editUserLoginID;
    SearchableListDialog searchableCountryList;
    private Toolbar toolbar;
    /**
     * Null until the login field first changes, since only TextPhoneControl assigns it.
     */
    private NAppParameters.RegisterType registerType;
    private Button btnSend;
    /**
     * Set either by loadCountry from the default country code or by a pick in the country dialog;
     * it is sent as country_id for phone resets and returned to the caller.
     */
    DBModel.Country selectedCountry;
    private ImageButton btnBack;
    private MatDB matDB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The fullscreen flags are applied before setContentView, so the layout is first drawn in
        // a fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nforgot_password);
        matDB = MatDB.getInstance(this);
        init();
    }

    private void init(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);



        btnBack=(ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnSend=(Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        TextView txtHeader=(TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.signin_rememberpass));

        editUserLoginID=(EditText)findViewById(R.id.editUserLoginID);

        btnOpenCountry=(Button) findViewById(R.id.btnOpenCountry);
        btnOpenCountry.setOnClickListener(this);

        btnOpenCountryCode=(Button) findViewById(R.id.btnOpenCountryCode);
        btnOpenCountryCode.setOnClickListener(this);
        btnOpenCountryCode.setVisibility(View.GONE);


        // loadCountry runs here and may set selectedCountry as a side effect, which is why the
        // default-country check below comes after this line.
        searchableCountryList=SearchableListDialog.newInstance(loadCountry());
        searchableCountryList.setTitle(getString(R.string.select_country));
        searchableCountryList.setPositiveButton(getString(R.string.cancel));
        if(selectedCountry!=null){
            btnOpenCountry.setText(selectedCountry.name);
            // Both buttons show the preselected country; the code button stays hidden until the
            // text looks like a phone number.
            btnOpenCountryCode.setText("+"+selectedCountry.code);
        }
        searchableCountryList.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem(){
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // Items come from loadCountry's list, so each is a DBModel.Country; a pick
                // replaces any default country.
                DBModel.Country country= (DBModel.Country) item;
                btnOpenCountry.setText(country.name);
                btnOpenCountryCode.setText("+"+country.code);
                selectedCountry=country;
            }
        });

        editUserLoginID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every keystroke, so the register type can switch back and forth
                // as the user types.
                TextPhoneControl();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editUserLoginID.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The && binds tighter than ||, so IME_ACTION_DONE alone also submits; Enter counts
                // on its key-down only. Returning false lets the default editor handling still run.
                if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN||actionId==EditorInfo.IME_ACTION_DONE){
                    btnSend.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==btnBack){
            // Back returns RESULT_CANCELED so the caller gets no login id; both country buttons
            // open the same dialog.
            setResult(RESULT_CANCELED);
            finish();
        }else if(v==btnOpenCountry||v==btnOpenCountryCode) {
            searchableCountryList.show(getFragmentManager(), "TAG");
        }else if(v==btnSend){
            resetPassword();
        }
    }

    private void TextPhoneControl() {

        // isDigits is false for empty text, so an empty field counts as email.
        boolean allDigits= NumberUtils.isDigits(editUserLoginID.getText().toString());
        // Phone only when the text is all digits and longer than two characters: "053" is phone,
        // while "05" or "a@b" is email.
        if (allDigits==true & editUserLoginID.getText().toString().length()>2) {
            btnOpenCountryCode.setVisibility(View.VISIBLE);
            registerType= NAppParameters.RegisterType.phone;
            AppUtil.removeStartAt(editUserLoginID,'0');
        } else {
            registerType= NAppParameters.RegisterType.email;
            btnOpenCountryCode.setVisibility(View.GONE);

        }
    }
    private List<DBModel.Country> loadCountry() {
        List<DBModel.Country> countries;
        try{
            countries = MatDB.getInstance(this).getCountries();
            // If several countries share the default code, the last one in the list ends up
            // selected; with no match selectedCountry stays null.
            for(DBModel.Country country : countries){
                if(AppParameters.defaultCountryCode != null && AppParameters.defaultCountryCode.equals(country.code)){
                    selectedCountry = country;
                }
            }
        }catch( Exception e ){
            // Any database failure leaves an empty country list, so the dialog has nothing to pick
            // and no country is preselected.
            AppUtil.printError(e);
            countries = new ArrayList<>();
        }

        return countries;
    }

    private void resetPassword(){
        // The request goes out only when this check returns false for the type, the country and
        // the entered text; the country is passed even for email resets.
        if(AppUtil.isEmptyAnyoneWithWarning(registerType,selectedCountry,editUserLoginID.getText().toString()) == false){
            Map<String, String> params=new HashMap<>();
            // Phone resets send country_id and msisdn, email resets send only email; the text is
            // sent as it stands after any edits TextPhoneControl made.
            if(registerType== NAppParameters.RegisterType.phone){
                params.put("country_id",selectedCountry.code);
                params.put("msisdn",editUserLoginID.getText().toString());
            }else if(registerType== NAppParameters.RegisterType.email){
                params.put("email",editUserLoginID.getText().toString());
            }
            UserProcess.forgotPasswordByRegisterType(registerType, params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        // Only a true result finishes the screen; a false result leaves it open,
                        // and a missing result key is logged by the catch.
                        if (arg.getBoolean("result") == true) {
                            Intent intent = new Intent();
                            intent.putExtra("user_login_id", editUserLoginID.getText().toString());
                            // The caller receives the login id under user_login_id and the country
                            // under selected_country, together with RESULT_OK.
                            intent.putExtra("selected_country",selectedCountry);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        // Made before super.onResume(), so the base class resume runs with this setting.
        setNecessaryTokenInClass(false);
        super.onResume();
    }
}
