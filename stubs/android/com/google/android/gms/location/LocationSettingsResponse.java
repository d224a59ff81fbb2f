// Stand-in for Google Play services location.LocationSettingsResponse (not served here); the
// answer of a settings check that found the needed providers on.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
