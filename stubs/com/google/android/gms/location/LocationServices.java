package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Google Play services' LocationServices, which cannot run here (no Play services on
 * this host): hands out the fused location client of this stand-in, which reads Android's
 * LocationManager.
 */
public class LocationServices {
    private LocationServices() {
    }

    /**
     * Unlike Play services, no geofencing or settings clients here.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
