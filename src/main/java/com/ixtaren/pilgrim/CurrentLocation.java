/*
 * A fixed pair of the visit the server reported and the geofences it matched, built from the
 * current-location reply. The list reference is stored as given, so later changes to that list
 * show through the getter.
 */
package com.ixtaren.pilgrim;

import com.ixtaren.api.types.geofence.GeofenceEvent;

import java.util.List;

/**
 * The answer to a current-location query: the place the user is at and the geofences that contain
 * them.
 */
public class CurrentLocation {
    private final Visit currentPlace;
    private final List<GeofenceEvent> matchedGeofences;

    public CurrentLocation(Visit currentPlace, List<GeofenceEvent> matchedGeofences) {
        this.currentPlace = currentPlace;
        this.matchedGeofences = matchedGeofences;
    }

    public Visit getCurrentPlace() {
        return currentPlace;
    }

    public List<GeofenceEvent> getMatchedGeofences() {
        return matchedGeofences;
    }
}
