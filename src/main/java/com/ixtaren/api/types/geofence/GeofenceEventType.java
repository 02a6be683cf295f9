/*
 * Each GeofenceEvent stores one of these, set by fromGeofenceAndLocation.
 */
package com.ixtaren.api.types.geofence;

/**
 * The kinds of geofence event: entering, staying past the dwell time, leaving, and being inside.
 */
public enum GeofenceEventType {
    ENTRANCE,
    DWELL,
    EXIT,
    PRESENCE
}
