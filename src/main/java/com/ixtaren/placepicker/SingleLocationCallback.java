/*
 * Bridges a fused location callback to a waiting coroutine by resuming it with the latest fix
 * converted to LatLng.
 */
package com.ixtaren.placepicker;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import kotlin.coroutines.Continuation;

public final class SingleLocationCallback extends LocationCallback {
    final Continuation<? super LatLng> continuation;

    SingleLocationCallback(Continuation<? super LatLng> continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        // A null result is ignored, which leaves the continuation suspended.
        if (result != null) {
            Location lastLocation = result.getLastLocation();
            // getLastLocation gives the newest fix in the batch; accuracy and altitude are boxed
            // from primitives, so they are never null here.
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy(), lastLocation.getAltitude());
            // A successful Result is represented by the value itself.
            continuation.resumeWith(latLng);
        }
    }
}
