/*
 * Converts each platform Location in a fused-location broadcast to the SDK's location type,
 * keeping their order, and queues them all as one immediate worker job, so processing happens off
 * the receiver.
 */
package com.ixtaren.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.workers.immediate.FusedLocationUpdateReceivedWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the fused location updates (action RealTimeLocation) and hands their locations to
 * FusedLocationUpdateReceivedWorker.
 */
public final class ReceiverPilgrimLocationClientFire extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationResult result = LocationResult.extractResult(intent);
        // extractResult gives null for an intent without a location result. Such broadcasts are
        // dropped.
        if (result == null) {
            return;
        }
        List<FoursquareLocation> locations = new ArrayList<>();
        for (Location location : result.getLocations()) {
            locations.add(new FoursquareLocation(location));
        }
        // Even a result with no locations queues a job with an empty list.
        FusedLocationUpdateReceivedWorker.Companion.enqueue(context, locations);
    }
}
