// Stand-in for Google Play services location.LocationCallback (not served here); receives the
// fixes that FusedLocationProviderClient hands on from Android's LocationManager.
package com.google.android.gms.location;

import android.location.LocationListener;

public abstract class LocationCallback {

    /** The LocationManager listener registered for this callback, or null when not registered. */
    LocationListener listener;

    public void onLocationResult(LocationResult result) {
    }
}
