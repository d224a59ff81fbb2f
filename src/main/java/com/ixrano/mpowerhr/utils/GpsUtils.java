package com.ixrano.mpowerhr.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Checks that the GPS provider is on. When it is off, the location settings screen is opened
 * (request code 1001, which the attendance screens handle) and the listener hears false.
 */
public class GpsUtils {

    public static final int GPS_REQUEST = 1001;

    private final Context context;

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public GpsUtils(Context context) {
        this.context = context;
    }

    public void turnGPSOn(onGpsListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled && context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST);
        }
        if (listener != null) {
            listener.gpsStatus(enabled);
        }
    }
}
