/*
 * Finds the device's location and sends it, with a city name, to the server through
 * UserProcess.updateLocation. detectLocation chains a fine and then a coarse permission check,
 * then a location-settings check through the Google API client, then getLocation. getLocation
 * polls the fused last location on a worker thread, and findCity reverse-geocodes it on a second
 * thread and posts the result to the main-thread handler, which calls updateLocation. The
 * isLocationDetection flag is shared by all these steps and by the result callbacks, and it keeps
 * a second search from starting while one is running. onResume either starts a search or opens
 * NLocationForceActivity when permission or GPS is missing, and the API client connects in onStart
 * and disconnects in onStop.
 */
package com.galveto.sisfu.newui.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.galveto.sisfu.R;
import com.galveto.sisfu.callback.CallBack;
import com.galveto.sisfu.callback.CallBackWithArgument;
import com.galveto.sisfu.newui.BaseActivity;
import com.galveto.sisfu.newui.NLocationForceActivity;
import com.galveto.sisfu.newui.fragments.BaseFragment;
import com.galveto.sisfu.newui.fragments.NUserListFragment;
import com.galveto.sisfu.newui.objects.NDialog;
import com.galveto.sisfu.newui.objects.NUserData;
import com.galveto.sisfu.newui.services.UserProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Bu class konum bilgisini alıp sunucuya göndermek için dizayn edilmiştir.
 */
public class NLocationBaseActivity extends BaseActivity implements LocationListener, GoogleApiClient.OnConnectionFailedListener
        , GoogleApiClient.ConnectionCallbacks{

    /**
     * Request code shared by every permission request, so onRequestPermissionsResult sends each
     * grant to the single stored onPermissionGranted callback.
     */
    private final static int PERMISSIONS_REQUEST = 0;
    // Not 2: NMainActivity opens a deep-linked profile with request code 2.
    private final static int REQUEST_CHECK_SETTINGS = 4;
    /**
     * Request code for NLocationForceActivity, which onResume starts; a RESULT_OK return restarts
     * detection when location is required.
     */
    private final static int REQUEST_BACK_PERMISSION = 3;

    /**
     * Built once in onCreate, connected in onStart and disconnected in onStop; the settings check
     * and getLastLocation go through it.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * isChangeActivity is set by the callback that getLocation registers. isLocationDetection
     * marks a running search and is written from worker threads as well as the main thread.
     */
    private boolean isChangeActivity, isLocationDetection;
    /**
     * Set from findCity's message; getCurrentLocation sends it as an empty string when it is null
     * or empty.
     */
    private String cityName;
    /**
     * Written by the polling thread and read by findCity and getCurrentLocation.
     */
    private Location mLastLocation;
    private Handler handler;
    /**
     * Shown while polling and dismissed by updateLocation or by any failure path.
     */
    private Dialog detectLocationProgress;
    /**
     * Only the latest callback is kept, so each checkPermission call replaces the one still
     * pending.
     */
    private CallBack onPermissionGranted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .build();
        }

        // Created on the main thread, so handleMessage runs there. Only status 1 (a resolved name)
        // continues; status 0 is dropped because the failure path has already cleared the flag and
        // dismissed the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.getData().getInt("status") == 1) {
                    cityName = msg.getData().getString("location");
                    updateLocation();
                }
            }
        };

        isLocationDetection = false;
    }

    /**
     * Starts a search, with each step continuing only from the previous step's granted callback:
     * fine permission, then coarse permission, then the GPS settings check.
     */
    public void detectLocation() {
        // Guard against overlapping runs; the flag is cleared in updateLocation or when a step
        // fails or is refused.
        if(!isLocationDetection) {
            isLocationDetection = true;

            checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, new CallBack() {
                @Override
                public void Invoke() {
                    checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, new CallBack() {
                        @Override
                        public void Invoke() {
                            displayLocationSettingsRequest();
                        }
                    });
                }
            });
        }
    }

    // update location
    private void updateLocation() {
        // Runs on the main thread from the handler. The search ends here, before the network call,
        // so a new detectLocation can start while the update is still pending.
        if(detectLocationProgress != null)
            detectLocationProgress.dismiss();

        isLocationDetection = false;

        // Each call to getCurrentLocation builds a fresh array of name, latitude and longitude at
        // indexes 0 to 2.
        Map<String, String> params = new HashMap<>();
        params.put("name", getCurrentLocation()[0]);
        params.put("latitude", getCurrentLocation()[1]);
        params.put("longitude", getCurrentLocation()[2]);

        UserProcess.updateLocation(params, new CallBackWithArgument<JSONObject>() {
            @Override
            public void Invoke(JSONObject arg) {
                // The server reply refreshes the cached user data before the send time is saved.
                NUserData.getInstance().loadUserInfo(arg);
                // The user list is reloaded only when no send time was stored yet (a negative
                // value, such as -1 on first use), so this happens after the first successful
                // send.
                int lastLocSaveTime = MyPreference.getInstance().getInt(NLocationBaseActivity.this, MyPreference.LAST_LOCATION_SEND_TIME);
                if(BaseFragment.instance instanceof NUserListFragment && lastLocSaveTime < 0)
                    BaseFragment.instance.reloadPage();

                // The time is stored as whole minutes since the epoch; onResume compares it against
                // the current one.
                int min = (int) (System.currentTimeMillis() / 60000);
                MyPreference.getInstance().setInt(NLocationBaseActivity.this, MyPreference.LAST_LOCATION_SEND_TIME, min);

            }
        });

    }

    // city name, latitude, longitude
    private String[] getCurrentLocation() {
        // A missing part becomes an empty string rather than null, so the params map never holds a
        // null value.
        return new String[] {
            StringUtils.isEmpty(cityName) ? "" : cityName,
            mLastLocation == null ? "" : String.valueOf(mLastLocation.getLatitude()),
            mLastLocation == null ? "" : String.valueOf(mLastLocation.getLongitude())
        };
    }

    // get current location
    private void getLocation() {
        // Either permission is enough; with neither granted the method does nothing.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Reset for this search; the callback registered next sets it when the activity
            // changes.
            isChangeActivity = false;
            addOnChangeActivity(new CallBack() {
                @Override
                public void Invoke() {
                    isChangeActivity = true;
                    AppUtil.printError("Durdu!!!");
                }
            });
            // Stays on screen until updateLocation or a failure path dismisses it.
            detectLocationProgress = new MyProgress(this, false);
            detectLocationProgress.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls the fused last location every 500 ms until one is available, then
                    // hands off to findCity. After isChangeActivity is set, it keeps polling
                    // without the sleep. An exception (the client disconnected in onStop) ends
                    // the search.
                    while (true) {
                        try {
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if(mLastLocation != null) {
                                // findCity starts its own thread, so this poller ends right after
                                // handing off.
                                findCity();
                                break;
                            }
                            else if(!isChangeActivity)
                                Thread.sleep(500);
                        } catch (Exception ex) {
                            AppUtil.printError(ex);
                            isLocationDetection = false;
                            if(detectLocationProgress != null)
                                detectLocationProgress.dismiss();
                            break;
                        }
                    }
                }
            }).start();

        }
    }

    // check gps setting status
    private void displayLocationSettingsRequest() {
        // High accuracy, with a 10 s interval and a 5 s fastest interval. The request is used only
        // to ask whether the current settings satisfy it, and no updates are requested with it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // SUCCESS goes straight to polling. RESOLUTION_REQUIRED shows the system dialog,
                // whose answer comes back in onActivityResult with REQUEST_CHECK_SETTINGS. Other
                // codes take no action.
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(NLocationBaseActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            AppUtil.printError(e);
                            isLocationDetection = false;
                            if(detectLocationProgress != null)
                                detectLocationProgress.dismiss();
                        }
                        break;
                    // Nothing can be done here, so the search ends.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        isLocationDetection = false;
                        break;
                }
            }
        });
    }

    // find city name detected by current location
    private void findCity() {
        // Reverse-geocodes mLastLocation to at most one address on a new thread, then reports
        // status 1 and the name to handler, or status 0 on failure. The empty-result case returns
        // early and posts nothing.
        Thread t = new Thread(new Runnable() {
            // Stays null when the lookup fails before it is assigned.
            public String location;
            public void run() {
                int status = 0;
                try {
                    Geocoder geocoder = new Geocoder(NLocationBaseActivity.this, Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
                    // With an empty result the search ends as on a failure, without posting a
                    // message.
                    if(addresses != null && addresses.size()<=0) {
                        isLocationDetection = false;
                        if(detectLocationProgress != null)
                            detectLocationProgress.dismiss();
                        return;
                    }

                    Address address = addresses.get(0);
                    // Empty parts become null, so the chain below treats missing and blank values
                    // alike.
                    String adminArea = (StringUtils.isEmpty(address.getAdminArea()) ? null : address.getAdminArea());
                    String locality = (StringUtils.isEmpty(address.getLocality()) ? null : address.getLocality());
                    String countryName = (StringUtils.isEmpty(address.getCountryName()) ? null : address.getCountryName());

                    // Prefers the admin area, then the locality, then the country name, else an
                    // empty string. For example, an address with no admin area but a locality set
                    // yields the locality.
                    location = (StringUtils.isEmpty(adminArea) ?
                            (StringUtils.isEmpty(locality) ?
                                    (StringUtils.isEmpty(countryName) ? ""
                                            : countryName)
                                    : locality)
                            : adminArea);

                    status = 1;
                } catch (Exception e) {
                    AppUtil.printError(e);
                    isLocationDetection = false;
                    if(detectLocationProgress != null)
                        detectLocationProgress.dismiss();
                }
                // The message is posted after the try, so a caught exception also sends status 0
                // with a null location, which the handler ignores.
                Message msgObj = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("status", status);
                b.putString("location", location);
                msgObj.setData(b);
                handler.sendMessage(msgObj);
            }
        });
        t.start();
    }

    @Override
    public void checkPermission(String permission, CallBack onPermissionGranted) {
        this.onPermissionGranted = onPermissionGranted;
        // When the permission is already granted, the callback runs at once; otherwise it runs
        // later from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            this.onPermissionGranted.Invoke();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSIONS_REQUEST);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                // An interrupted request comes back with empty arrays. It and a denial with a
                // rationale due end the search, so a later detectLocation asks again.
                if (permissions.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(NLocationBaseActivity.this, permissions[0]))
                    isLocationDetection = false;
                else {
                    // On a grant the stored callback continues the chain, for example from the
                    // fine check to the coarse check or on to the settings check.
                    if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted.Invoke();
                    }
                    else {
                        // Denied with no rationale due: the dialog offers to open settings or to
                        // cancel.
                        NDialog.show(this, getString(R.string.location_force_setting_info), NDialog.DialogTypeMultiOptions.SettingsCancel, new CallBack() {
                            @Override
                            public void Invoke() {
                                // Opens this app's details page in system settings by package
                                // name, and ends the search so that coming back detects again.
                                isLocationDetection = false;
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.galveto.sisfu"));
                                startActivity(intent);
                            }
                        });
                    }
                }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Answer from the settings dialog started in displayLocationSettingsRequest; only
            // RESULT_OK continues to polling.
            case REQUEST_CHECK_SETTINGS:
                if(resultCode == RESULT_OK) {
                    getLocation();
                }
                else isLocationDetection = false;
                break;
            // Return from NLocationForceActivity. The isLocationDetection guard keeps this call
            // and the onResume that follows from starting two searches.
            case REQUEST_BACK_PERMISSION:
                if(resultCode == RESULT_OK) {
                    if(NUserData.getInstance().getRequired().isLocation())
                        detectLocation();
                }
                break;
        }
    }

    /**
     * These listener and connection callbacks are empty; the location is read by polling
     * getLastLocation instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }
    @Override
    public void onConnectionSuspended(int i) {
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onResume() {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = false;
        try {
            // If this throws, statusOfGPS stays false, which sends the user to
            // NLocationForceActivity below.
            statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {
            AppUtil.printError(ex);
            if(detectLocationProgress != null)
                detectLocationProgress.dismiss();
        }

        // Missing both permissions, or having GPS off, opens NLocationForceActivity for a result
        // instead of detecting.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            startActivityForResult(new Intent(this, NLocationForceActivity.class), REQUEST_BACK_PERMISSION);
        }
        else if(!statusOfGPS) {
            startActivityForResult(new Intent(this, NLocationForceActivity.class), REQUEST_BACK_PERMISSION);
        }
        else  {
            // When location is required, detection always runs. Otherwise it runs on first use
            // (-1), or when more than 10 minutes have passed since the last send.
            if(NUserData.getInstance().getRequired().isLocation())
                detectLocation();
            else {
                int lastLocSaveTime = MyPreference.getInstance().getInt(this, MyPreference.LAST_LOCATION_SEND_TIME);
                if(lastLocSaveTime == -1)
                    detectLocation();
                else {
                    int min = (int) (System.currentTimeMillis() / 60000);
                    // Math.abs also covers a stored time that is ahead of the clock. For example,
                    // with 1000 stored, a current value of 1011 gives 11 > 10 and detection runs,
                    // while 1010 does not.
                    if(Math.abs(lastLocSaveTime - min) > 10)
                        detectLocation();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // A polling thread still running after this throws on its next getLastLocation, and that
        // ends its search.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

}
