/*
 * Full-screen screen for changing the user's password. The three text fields are read when
 * onUpdateClick fires and sent as a map to UserProcess.updatePassword. If the reply's "result" is
 * true, the activity returns RESULT_OK, closes and shows a confirmation toast.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NUpdatePasswordActivity extends BaseActivity {

    private EditText editOldPassword,editNewPassword,editNewAgainPassword;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_nupdate_password);
        init();
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    private void init(){
        setCurrentBackButton(findViewById(R.id.backButton));
        toolbar=(Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        TextView txtHeader=(TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.password_update_title));

        editOldPassword=(EditText)findViewById(R.id.editOldPassword);
        editNewPassword=(EditText)findViewById(R.id.editNewPassword);
        editNewAgainPassword=(EditText)findViewById(R.id.editNewAgainPassword);

    }

    /**
     * Public with a single View argument, the signature an XML onClick handler needs.
     */
    public void onUpdateClick(View view) {
        updatePassword();
    }

    private void updatePassword() {
        // Nothing is checked here, so empty or mismatched new passwords are sent unchanged under
        // the keys old, new and new2.
        Map<String, String> map = new HashMap<>();
        map.put("old", editOldPassword.getText().toString());
        map.put("new", editNewPassword.getText().toString());
        map.put("new2", editNewAgainPassword.getText().toString());
        UserProcess.updatePassword(map, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                try{
                    // A false result does nothing and shows no message. A missing or non-boolean
                    // "result" makes getBoolean throw, which is only logged.
                    if(arg.getBoolean("result")){
                        setResult(RESULT_OK);
                        finish();
                        // The toast still shows after finish(), since finish() only schedules the
                        // close and the context is still usable.
                        AppUtil.toast(NUpdatePasswordActivity.this,getString(R.string.password_updated));
                    }
                }catch (JSONException e){
                    AppUtil.printError(e);
                }
            }
        });
    }
}
