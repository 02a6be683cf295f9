package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' LocationCallback, which cannot run here: receives the
 * LocationResults that the stand-in FusedLocationProviderClient hands on from LocationManager.
 */
public class LocationCallback {
    /**
     * Play services' class also has onLocationAvailability, which is absent here.
     */
    public void onLocationResult(LocationResult result) {
    }
}
