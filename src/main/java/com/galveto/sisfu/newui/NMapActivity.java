package com.galveto.sisfu.newui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.callback.CallBackWithResult;
import com.galveto.sisfu.newui.utility.AppUtil;
import com.galveto.sisfu.newui.utility.ThreadOperator;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Location picker without a map service: the place is typed in, or taken from the device's last
 * known location (its city found by the Geocoder when it can). Save returns the String extras
 * "city_name", "latitude" and "longitude" with RESULT_OK.
 */
public class NMapActivity extends BaseActivity {

    private EditText editCityName, editLatitude, editLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmap);
        setCurrentBackButton(findViewById(R.id.btnBack));

        editCityName = (EditText) findViewById(R.id.editCityName);
        editLatitude = (EditText) findViewById(R.id.editLatitude);
        editLongitude = (EditText) findViewById(R.id.editLongitude);

        findViewById(R.id.btnMyLocation).setOnClickListener(v ->
                checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, this::fillFromLastKnownLocation));
        findViewById(R.id.btnSave).setOnClickListener(v -> save());
    }

    private void fillFromLastKnownLocation() {
        Location best = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            AppUtil.printError(e);
        }
        if (best == null) {
            AppUtil.toast(this, getString(R.string.map_no_location));
            return;
        }
        final double latitude = best.getLatitude(), longitude = best.getLongitude();
        editLatitude.setText(String.valueOf(latitude));
        editLongitude.setText(String.valueOf(longitude));

        // The Geocoder may go to the network, so the city is looked up off the main thread.
        ThreadOperator.RunInBackground(null, new CallBackWithResult<String>() {
            @Override
            public String Result() {
                try {
                    List<Address> addresses = new Geocoder(NMapActivity.this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        // Same order as the location sent from NLocationBaseActivity.
                        if (!StringUtils.isEmpty(address.getAdminArea())) return address.getAdminArea();
                        if (!StringUtils.isEmpty(address.getLocality())) return address.getLocality();
                        return address.getCountryName();
                    }
                } catch (Exception e) {
                    AppUtil.printError(e);
                }
                return null;
            }
        }, new CallBackWithArgument<String>() {
            @Override
            public void Invoke(String city) {
                if (!StringUtils.isEmpty(city)) editCityName.setText(city);
            }
        });
    }

    private void save() {
        String city = editCityName.getText().toString().trim();
        String latitude = editLatitude.getText().toString().trim();
        String longitude = editLongitude.getText().toString().trim();
        try {
            double lat = Double.parseDouble(latitude), lon = Double.parseDouble(longitude);
            if (StringUtils.isEmpty(city) || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new NumberFormatException();
        } catch (NumberFormatException e) {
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
