/*
 * Adds to the common reply fields the data of a started trip, read-only here. startTime and eta
 * are primitive longs, so a time the reply left out reads as 0 rather than null, and callers see
 * no difference between a missing time and the epoch.
 */
package com.ixtaren.internal.network.response;

import com.ixtaren.api.types.Journey;
import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.Geofence;

/**
 * A started trip: its id and status, the destination venue and the geofence that marks arrival,
 * and its start and estimated arrival in epoch milliseconds.
 */
public final class StartTripResponse extends BasePilgrimResponse {
    private String tripId;
    private Journey.Status status;
    private Venue venue;
    private Geofence destination;
    private long startTime;
    private long eta;

    public String getTripId() {
        return tripId;
    }

    public Journey.Status getStatus() {
        return status;
    }

    public Venue getVenue() {
        return venue;
    }

    public Geofence getDestination() {
        return destination;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEta() {
        return eta;
    }
}
