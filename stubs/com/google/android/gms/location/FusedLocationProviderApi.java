// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services): the
// newest last known fix among the device's enabled location providers (android.location); like the
// service, it throws IllegalStateException while the client is not connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }
}
