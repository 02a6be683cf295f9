package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's OnMapReadyCallback, which cannot run here. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
