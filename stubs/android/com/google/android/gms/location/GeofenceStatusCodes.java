// Stand-in for Google Play services location.GeofenceStatusCodes (not served here); names the
// error codes that a GeofencingEvent can carry.
package com.google.android.gms.location;

public class GeofenceStatusCodes {

    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    private static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case GEOFENCE_NOT_AVAILABLE:
                return "GEOFENCE_NOT_AVAILABLE";
            case GEOFENCE_TOO_MANY_GEOFENCES:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            default:
                return "unknown geofence status code: " + statusCode;
        }
    }
}
