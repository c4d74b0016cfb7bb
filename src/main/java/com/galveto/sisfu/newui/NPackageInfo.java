package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.SubscribeProcess;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Shows the user's package from the subscription info reply: whether a subscription is active,
 * the coin balance (both from the reply's user block) and the package text "subsInfo.footer".
 * The button opens the purchase screen (coin packs for subscribers, subscriptions for others).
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
                // The shared user data is updated from this reply first, so the subscription flag
                // and coin count read below match it.
                NUserData.getInstance().loadUserInfo(arg);
                boolean subscribed = NUserData.getInstance().getFinance().isSubscription();

                String text = getString(subscribed ? R.string.package_info_active : R.string.package_info_none)
                        + "\n" + getString(R.string.package_info_coins, NUserData.getInstance().getFinance().getCredit());
                // The footer is added only when the reply has a subsInfo object whose footer is
                // not empty.
                JSONObject info = arg.optJSONObject("subsInfo");
                if (info != null && !StringUtils.isEmpty(info.optString("footer")))
                    text += "\n\n" + info.optString("footer");
                txtPackageInfo.setText(text);

                btnPurchase.setText(subscribed ? getString(R.string.purchase_title_get_coint) : getString(R.string.purchase_title_subscription));
                // The button is made visible only after a reply arrives, once its label matches
                // the subscription state.
                btnPurchase.setVisibility(View.VISIBLE);
            }
        });
    }
}
