/*
 * Snapshot of a geofence at one event, filled through Companion.fromGeofenceAndLocation, since the
 * class has no setters. The static Companion field lets Java callers write
 * GeofenceEvent.Companion.fromGeofenceAndLocation, the form a Kotlin companion takes when called
 * from Java.
 */
package com.ixtaren.api.types.geofence;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.area.Boundary;

/**
 * One event for one geofence at one time. It carries the geofence's id, name, venue and boundary.
 */
public class GeofenceEvent {
    public static final Companion Companion = new Companion();

    private String id;
    private String name;
    private String venueId;
    private Venue venue;
    private Boundary boundary;
    private GeofenceEventType geofenceEventType;
    private long timestamp;

    public String getId() {
        return id;
    }

    public String getVenueId() {
        return venueId;
    }

    public Venue getVenue() {
        return venue;
    }

    public Boundary getBoundary() {
        return boundary;
    }

    public GeofenceEventType getGeofenceEventType() {
        return geofenceEventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "GeofenceEvent(id=" + id + ", name=" + name + ", venueId=" + venueId + ", type=" + geofenceEventType + ", timestamp=" + timestamp + ')';
    }

    public static final class Companion {
        /**
         * Private, so the static field holds the single Companion instance.
         */
        private Companion() {
        }

        /** The event of the given type for the geofence, at the location's time. */
        public GeofenceEvent fromGeofenceAndLocation(GeofenceEventType type, Geofence geofence, FoursquareLocation location) {
            GeofenceEvent event = new GeofenceEvent();
            event.id = geofence.getId();
            event.name = geofence.getName();
            event.venueId = geofence.getVenueId();
            // The venue and the boundary are the geofence's own objects, not copies, so the event
            // shares them with the geofence.
            event.venue = geofence.getVenue();
            event.boundary = geofence.getBoundary();
            event.geofenceEventType = type;
            // The time comes from the location, not from the clock: a location built from
            // coordinates alone, without time(), gives a timestamp of 0.
            event.timestamp = location.getTime();
            return event;
        }
    }
}
