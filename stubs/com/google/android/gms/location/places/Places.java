// Stand-in for com.google.android.gms.location.places.Places (Google Play services): only the API
// name the app adds to its client.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");

    private Places() {
    }
}
