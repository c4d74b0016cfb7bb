/*
 * Shows the user's contact details, sends a free-text support message, and links to other help
 * screens. init fills in the name, email and phone from NUserData, hiding the email or phone view
 * when that value is empty. onClick routes each view: the question mark opens the terms/privacy
 * bottom dialog that onResume builds, send calls makeRequest, and two other views start
 * NEndMembership or NFAQActivity. btnCheckMyOrder sends stored purchase logs to
 * SubscribeProcess.paymentPurchase one after another. makeRequest posts the message through
 * UserProcess.contact and closes the screen on success.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.db.DBModel;
import com.galveto.sisfu.newui.db.MatDB;
import com.galveto.sisfu.newui.objects.NDialogBottom;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.SubscribeProcess;
import com.galveto.sisfu.newui.services.UserProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NHelpActivity extends BaseActivity implements View.OnClickListener {

    private Button btnCheckMyOrder;
    private TextView txtName;
    private View btnSend;
    private NDialogBottom nDialog;
    private NUserData nUser;
    private TextView txtPhoneNumber;
    private TextView txtEmail;
    private EditText editMessage;
    private View btnQuestionMark;
    private Toolbar toolbar;
    private TextView txtEndMembership;
    private LinearLayout layoutPhoneZone;
    private View btnSSS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nhelp);
        init();
    }

    private void init(){
        setCurrentBackButton(findViewById(R.id.btnBack));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader=(TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.help_title));


        txtName=(TextView)findViewById(R.id.txtName);
        txtEmail=(TextView)findViewById(R.id.txtEmail);
        txtPhoneNumber=(TextView)findViewById(R.id.txtPhoneNumber);
        txtEndMembership=(TextView)findViewById(R.id.txtEndMembership);
        txtEndMembership.setOnClickListener(this);

        editMessage=(EditText)findViewById(R.id.editMessage);

        layoutPhoneZone=(LinearLayout)findViewById(R.id.layoutPhoneZone);


        btnSSS=findViewById(R.id.btnSSS);
        btnSSS.setOnClickListener(this);
        btnCheckMyOrder=(Button) findViewById(R.id.btnCheckMyOrder);
        btnCheckMyOrder.setOnClickListener(this);
        // Hidden from the start; no code in this class makes it visible again.
        btnCheckMyOrder.setVisibility(View.GONE);
        btnSend=findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        btnQuestionMark=findViewById(R.id.btnQuestionMark);
        btnQuestionMark.setOnClickListener(this);

        nUser=NUserData.getInstance();
        txtName.setText(nUser.getInfo().getUserName());
        // An empty or null email or phone hides its view rather than showing a blank line.
        if(StringUtils.isEmpty(nUser.getInfo().getEmail())){
            txtEmail.setVisibility(View.GONE);
        }else{
            txtEmail.setText(nUser.getInfo().getEmail());
        }
        if(StringUtils.isEmpty(nUser.getInfo().getPhone())){
            txtPhoneNumber.setVisibility(View.GONE);
        }else{
            txtPhoneNumber.setText(nUser.getInfo().getPhone());
        }
}

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the cases below; a view matching none of
        // them is left to the base class alone.
        super.onClick(v);
        if(v==btnQuestionMark) {
            // Shown only when isShowReady allows it; the dialog is built in onResume, so it exists
            // before any click can arrive.
            if(nDialog.isShowReady()) {
                nDialog.show(this);
            }
        }else if(v==btnSend){
            makeRequest();
        }else if(v==btnCheckMyOrder){
            btnCheckMyOrder();
        }else if(v==txtEndMembership){
            startActivity(NEndMembership.class);
        }else if(v==btnSSS){
            startActivity(NFAQActivity.class);
        }
    }

    private void btnCheckMyOrder() {

        try {
            // Logs are read with the argument 0, and the chain starts only when at least one
            // exists; any error reading them is logged and nothing is sent.
            List<DBModel.PurchaseLog> purchaseLogs = MatDB.getInstance(this).getPurchaseLogs(0);
            if (purchaseLogs.size() > 0) {
                paymentPurchase(purchaseLogs,0);
            }
            System.out.println("values = ");
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    private void paymentPurchase(final List<DBModel.PurchaseLog> purchaseLogs , final int i){
        // Each call sends one log's stored purchase data as signedData together with its
        // signature.
        final DBModel.PurchaseLog purchaseLog = purchaseLogs.get(i);
        Map<String,String> params = new HashMap<>();
        params.put("signedData", purchaseLog.purchase);
        params.put("signature", purchaseLog.signature);

        // position of the next purchase log, advanced once this one is answered
        final int[] index = {i};
        SubscribeProcess.paymentPurchase(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // Each answer starts the request for the next log, so the logs go out one at a
                // time in list order; with three logs, the answers for 0 and 1 only trigger the
                // next send, and the answer for 2 decides the toast.
                index[0]++;
                if(index[0] < purchaseLogs.size()){
                    paymentPurchase(purchaseLogs, index[0]);
                }else{
                    try {
                        // Only the final answer's result is checked; earlier answers are not
                        // inspected.
                        if( arg.getBoolean("result") == true ){
                            AppUtil.toast(NHelpActivity.this, getString(R.string.purchase_success_message));
                        }
                    } catch (Exception e) {
                        AppUtil.printError(e);
                    }
                }
            }
        });
    }


    private void makeRequest(){
        // An empty message sends nothing and gives no feedback.
        if(StringUtils.isEmpty(editMessage.getText().toString())==false){
            Map<String, String> params=new HashMap<>();
            params.put("title",nUser.getInfo().getUserName());
            params.put("email",nUser.getInfo().getEmail());
            // The plus sign is stripped from the phone, so "+123" becomes "123";
            // StringUtils.replace returns null for a null phone.
            params.put("phone",StringUtils.replace(nUser.getInfo().getPhone(),"+",""));
            params.put("comment",editMessage.getText().toString());
            UserProcess.contact(params, new CallBackWithArgument<JSONObject>() {
                @Override
                public void Invoke(JSONObject arg) {
                    // User info is reloaded from the reply before the result is checked, even when
                    // the result is false.
                    nUser.loadUserInfo(arg);
                    try {
                        if(arg.getBoolean("result")==true){
                            // The toast still uses this activity as context right after finish(),
                            // which only schedules the close.
                            finish();
                            AppUtil.toast(NHelpActivity.this,getString(R.string.help_send_success));
                        }
                    } catch (JSONException e) {
                        AppUtil.printError(e);
                    }
                }
            });
        }
    }


    private void loadHelpDialog(){
        // Rebuilt on every resume before super.onResume(); option id 0 opens the terms of use, 1
        // the privacy policy, and the give-up entry matches neither.
        nDialog= NDialogBottom.getInstance();
        nDialog.addList(new String[]{getString(R.string.help_term_of_user),getString(R.string.help_privacy_policies),getString(R.string.give_up)});
        nDialog.addOnClickItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(id==0){
                    openTermOfUse();
                }else if(id==1){
                    openPrivacy();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        loadHelpDialog();
        super.onResume();
    }
}
