/*
 * Collects three text fields and, once all hold text, finishes with them as its result. The values
 * are kept nowhere else: they live only in the Intent handed to setResult.
 */
package com.galveto.sisfu.newui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.utility.AppUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Location picker without a map service: the place is typed in. Save returns the String extras
 * "city_name", "latitude" and "longitude" with RESULT_OK.
 */
public class NMapActivity extends BaseActivity {

    /**
     * Bound in onCreate; save reads all three, so it cannot run before the layout is set.
     */
    private EditText editCityName, editLatitude, editLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmap);
        setCurrentBackButton(findViewById(R.id.btnBack));

        editCityName = (EditText) findViewById(R.id.editCityName);
        editLatitude = (EditText) findViewById(R.id.editLatitude);
        editLongitude = (EditText) findViewById(R.id.editLongitude);

        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimming makes a field of only spaces count as empty. Latitude and longitude are
        // returned as the trimmed text, with no numeric parsing here.
        String city = editCityName.getText().toString().trim();
        String latitude = editLatitude.getText().toString().trim();
        String longitude = editLongitude.getText().toString().trim();
        if (StringUtils.isEmpty(city) || StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
            // Any empty field shows a toast, keeps the screen open and sets no result.
            AppUtil.toast(this, getString(R.string.map_fill_all));
            return;
        }
        Intent data = new Intent();
        data.putExtra("city_name", city);
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        setResult(RESULT_OK, data);
        finish();
    }
}
