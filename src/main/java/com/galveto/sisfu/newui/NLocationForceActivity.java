package com.galveto.sisfu.newui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.galveto.sisfu.R;
import com.galveto.sisfu.newui.utility.AppUtil;

/**
 * Asks for what location detection needs: a location permission, then GPS switched on. It
 * returns RESULT_OK as soon as both are in place (checked on every resume, so also after coming
 * back from the system settings). Back leaves the app instead of returning without them.
 */
public class NLocationForceActivity extends BaseActivity {

    private static final int LOCATION_PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlocation_force);
        findViewById(R.id.btnAllowLocation).setOnClickListener(v -> askLocation());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, because the user may have granted the permission or
        // turned on GPS in system settings while this screen was paused.
        if (hasPermission() && isGpsOn()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private boolean hasPermission() {
        // Either precision is enough, so coarse location alone counts as granted.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isGpsOn() {
        // Any failure while reading the provider counts as GPS off, so the screen stays open and
        // keeps asking.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            AppUtil.printError(e);
            return false;
        }
    }

    private void askLocation() {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSIONS_REQUEST);
        } else if (!isGpsOn()) {
            // No result comes back from the settings screen; onResume sees the change when the
            // user returns.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode != LOCATION_PERMISSIONS_REQUEST) return;
        if (hasPermission()) {
            // Once granted, this goes on to the GPS check, which opens the location settings or
            // finishes with RESULT_OK.
            askLocation();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Denied for good: only the app's page in the system settings can grant it now.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the caller never
        // gets a result without location.
        moveTaskToBack(true);
    }
}
