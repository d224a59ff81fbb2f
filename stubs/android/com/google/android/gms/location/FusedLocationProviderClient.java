// Stand-in for Google Play services location.FusedLocationProviderClient (not served here); hands
// on to Android's LocationManager: each fix from its providers reaches the callback as a
// LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers the callback with the network provider, and the GPS provider for high accuracy,
     * on the given looper (the main looper when null). A second request for the same callback
     * replaces the first.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        callback.listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onLocationChanged(List<Location> locations) {
                callback.onLocationResult(new LocationResult(locations));
            }
        };
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (request.needsGps()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        for (String provider : providers) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, callback.listener,
                        looper != null ? looper : Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        if (callback.listener != null) {
            locationManager.removeUpdates(callback.listener);
            callback.listener = null;
        }
    }
}
