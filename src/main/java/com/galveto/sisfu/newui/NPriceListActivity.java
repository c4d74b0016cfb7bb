/*
 * Lists the Price entries passed in the "data" extra through a PriceRow adapter, under a fixed
 * purchase-tariffs header, and closes itself when the list is missing or empty.
 */
package com.galveto.sisfu.newui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.adapters.PriceRow;
import com.galveto.sisfu.newui.models.Price;
import com.galveto.sisfu.newui.utility.AppControl;

import java.util.List;

public class NPriceListActivity extends BaseActivity {

    private Toolbar toolbar;
    private ListView lstPrice;
    List<Price> priceList;
    public PriceRow priceRowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        setCurrentBackButton(findViewById(R.id.imgBtnBack));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.purchase_tariffs));

        lstPrice = (ListView) findViewById(R.id.lstPrice);

        // A launch without "data" (or without any extras) gives a null list.
        priceList = (List<Price>) getIntent().getSerializableExtra("data");
        // With nothing to list the screen closes before any adapter is built.
        if (priceList == null || priceList.size() == 0) {
            finish();
            return;
        }

        // The adapter gets the application context of AppControl.ActiveActivity rather than this
        // activity.
        priceRowAdapter = new PriceRow(AppControl.ActiveActivity.getApplicationContext(), priceList);
        lstPrice.setAdapter(priceRowAdapter);
        priceRowAdapter.notifyDataSetChanged();
    }
}
