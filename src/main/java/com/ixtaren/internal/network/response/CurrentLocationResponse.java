/*
 * Adds to the common reply fields the current place and the geofences that match it. Both are only
 * read here, so either stays null when the reply lacked it.
 */
package com.ixtaren.internal.network.response;

import com.ixtaren.api.types.geofence.GeofenceEvent;
import com.ixtaren.pilgrim.Visit;

import java.util.List;

/**
 * The reply to a current-location query: the place the user is at and the geofences that contain
 * them.
 */
public final class CurrentLocationResponse extends BasePilgrimResponse {
    private Visit currentPlace;
    private List<GeofenceEvent> matchedGeofences;

    public Visit getCurrentPlace() {
        return currentPlace;
    }

    public List<GeofenceEvent> getMatchedGeofences() {
        return matchedGeofences;
    }
}
