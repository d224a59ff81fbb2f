// Stand-in for Google Play services location.GeofencingEvent (not served here); reads a geofence
// transition from the intent handed to a receiver. The intent's extras (names of this stand-in):
//   "geofence_transition"  int, one of Geofence.GEOFENCE_TRANSITION_ENTER / _EXIT / _DWELL
//   "geofence_ids"         String[], the request ids of the triggering geofences
//   "geofence_error"       int, an error code (see GeofenceStatusCodes); absent when no error
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "geofence_transition";
    public static final String EXTRA_IDS = "geofence_ids";
    public static final String EXTRA_ERROR = "geofence_error";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                triggering.add(new Geofence(id));
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** -1 when the intent carries no transition. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
