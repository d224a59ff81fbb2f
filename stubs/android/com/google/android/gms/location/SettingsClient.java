// Stand-in for Google Play services location.SettingsClient (not served here); checks in Android's
// LocationManager that the providers a request needs are on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {

    /** Status code of the failure: the user has to turn location on. */
    private static final int RESOLUTION_REQUIRED = 6;

    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Succeeds when every request finds its provider on: GPS for high accuracy, otherwise GPS or
     * network. Fails with an ApiException otherwise.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest settingsRequest) {
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest request : settingsRequest.requests) {
            if (request.needsGps() ? !gps : !(gps || network)) {
                return Task.forException(new ApiException(RESOLUTION_REQUIRED, "Location is off"));
            }
        }
        return Task.forResult(new LocationSettingsResponse());
    }
}
