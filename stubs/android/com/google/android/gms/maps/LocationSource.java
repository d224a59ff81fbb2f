// Stand-in for Google Maps LocationSource (not served here); a source that the stand-in map
// activates while its my-location layer is on.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
