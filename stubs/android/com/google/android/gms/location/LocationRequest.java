// Stand-in for Google Play services location.LocationRequest (not served here); the wishes that
// FusedLocationProviderClient and SettingsClient hand on to Android's LocationManager.
package com.google.android.gms.location;

public class LocationRequest {

    /** Asks for the GPS provider (besides the network one). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval;
    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    boolean needsGps() {
        return priority == PRIORITY_HIGH_ACCURACY;
    }
}
