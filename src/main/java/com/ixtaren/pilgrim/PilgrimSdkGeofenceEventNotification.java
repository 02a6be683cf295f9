/*
 * Carries the geofence events for one fix to the handler's geofence callback. The list is held by
 * reference, so later changes to it show through the getter.
 */
package com.ixtaren.pilgrim;

import com.ixtaren.api.types.geofence.GeofenceEvent;

import java.util.List;

/**
 * Handed to {@link PilgrimNotificationHandler#handleGeofenceEventNotification}: the geofence
 * events computed for one location fix.
 */
public class PilgrimSdkGeofenceEventNotification {
    private final List<GeofenceEvent> geofenceEvents;

    public PilgrimSdkGeofenceEventNotification(List<GeofenceEvent> geofenceEvents) {
        this.geofenceEvents = geofenceEvents;
    }

    public List<GeofenceEvent> getGeofenceEvents() {
        return geofenceEvents;
    }
}
