package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.SubscribeProcess;
import com.galveto.sisfu.newui.utility.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's package from the subscription info reply: its "packageInfo" rows
 * ({name, value}, shown as "name: value"), or a no-package text when there are none. The button
 * opens the purchase screen (coin packs for subscribers, subscriptions for others).
 */
public class NPackageInfo extends BaseActivity {

    private TextView txtPackageInfo;
    private Button btnPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npackage_info);
        setCurrentBackButton(findViewById(R.id.btnBack));

        txtPackageInfo = (TextView) findViewById(R.id.txtPackageInfo);
        btnPurchase = (Button) findViewById(R.id.btnPurchase);
        btnPurchase.setOnClickListener(v -> startActivity(NPurchaseActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so the screen is current after a purchase.
        makeRequest();
    }

    private void makeRequest() {
        SubscribeProcess.subscriptionInfo(new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                NUserData.getInstance().loadUserInfo(arg);
                btnPurchase.setText(NUserData.getInstance().getFinance().isSubscription()
                        ? getString(R.string.purchase_title_get_coint) : getString(R.string.purchase_title_subscription));
                btnPurchase.setVisibility(View.VISIBLE);

                StringBuilder text = new StringBuilder();
                try {
                    JSONArray rows = arg.optJSONArray("packageInfo");
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        if (text.length() > 0) text.append('\n');
                        text.append(row.getString("name")).append(": ").append(row.getString("value"));
                    }
                } catch (JSONException e) {
                    AppUtil.printError(e);
                }
                txtPackageInfo.setText(text.length() > 0 ? text.toString() : getString(R.string.package_info_none));
            }
        });
    }
}
