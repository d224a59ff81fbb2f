// Stand-in for Google Maps CameraUpdate (not served here); a change that the stand-in map applies
// to its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
