/*
 * Lets a user close their account by choosing a cancellation reason read from MatDB, with one
 * radio button per reason and a free-text comment for the reason whose id is "99". Continue asks
 * for confirmation through NDialog and then sends the chosen reason id, plus the comment when
 * needed, to UserProcess.deleteAccount. A true result logs the user out. The checked-change
 * listeners keep selectedReason in step with the radio group, and makeRequest reads it.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NEndMembership extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RadioGroup radioGroup;
    private Button btnContinue;
    private LinearLayout layoutComment;
    private EditText editMessage;
    private List<DBModel.CancellationReason> reasons;
    private DBModel.CancellationReason selectedReason;
    private ImageButton btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nend_membership);
        TextView txtHeader=(TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.settings_account_delete));
        // Loaded before init, which needs the list to decide whether to stay open and to build the
        // buttons.
        this.reasons=MatDB.getInstance(this).getCancellationReason();
        init();
    }

    private void init(){
        // With no reasons the screen closes; finish() does not return from init, so the setup
        // below still runs for this call.
        if(reasons.size()==0){
            finish();
        }
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        btnContinue=(Button)findViewById(R.id.btnContinue);
        editMessage=(EditText) findViewById(R.id.editMessage);
        layoutComment=(LinearLayout)findViewById(R.id.layoutComment);
        layoutComment.setVisibility(View.GONE);
        btnBack=(ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        radioGroup=(RadioGroup)findViewById(R.id.radioGroup);
        // Clears whatever the layout placed in the group so that it holds only the reason rows.
        radioGroup.removeAllViews();
        addReasonInLayout();

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NDialog.show(getString(R.string.end_membership_ask), NDialog.DialogTypeMultiOptions.YesCancel, new CallBack() {
                    @Override
                    public void Invoke() {
                        makeRequest();
                    }
                });
            }
        });

    }

    private void addReasonInLayout(){
        for(final DBModel.CancellationReason reason : reasons){
            // Inflating with radioGroup as root attaches the row and returns the group itself, so
            // findViewById searches all rows. Each earlier button's id has already been replaced
            // by its reason id, so the lookup reaches the newly added button.
            final View rowView=getLayoutInflater().inflate(R.layout.row_item_cancellation_reason,radioGroup);
            RadioButton radioButton=(RadioButton)rowView.findViewById(R.id.radioButton);
            radioButton.setText(reason.name);
            // The numeric reason id becomes the view id within the group; an id that is not an
            // integer throws NumberFormatException.
            radioButton.setId(Integer.parseInt(reason.id));

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   // Only the newly checked button acts, so unchecking the previous one neither
                   // hides the comment nor resets the selection.
                   if(isChecked){
                       // reason "99" asks the user for a free-text comment
                       if(reason.id.equals("99")){
                           layoutComment.setVisibility(View.VISIBLE);
                       }else{
                           layoutComment.setVisibility(View.GONE);
                       }
                       selectedReason=reason;
                   }
                }
            });
        }
    }

    private void makeRequest(){
        // Nothing is sent until a reason has been checked.
        if(selectedReason!=null){
            Map<String,String> params=new HashMap<>();
            params.put("reason_id",selectedReason.id);
            if(selectedReason.id.equals("99")){
                params.put("reason",editMessage.getText().toString());
            }

            UserProcess.deleteAccount(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    try {
                        // A false result leaves the user on this screen with no message.
                        if(arg.getBoolean("result")){
                            AppUtil.logOut(NEndMembership.this);
                        }
                        
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });


        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; Continue has its own.
        if(v==btnBack){
            finish();
        }

    }
}
