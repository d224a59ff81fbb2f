// Stand-in for Google Play services location.Geofence (not served here); a fence named by its
// request id, as GeofencingEvent reads it from a transition intent.
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;

    Geofence(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
