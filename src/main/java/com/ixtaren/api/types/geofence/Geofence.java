/*
 * Area read from the server, with its shape held as an abstract Boundary whose concrete class
 * decides getType(). properties starts as an empty map rather than null.
 */
package com.ixtaren.api.types.geofence;

import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.ixtaren.api.types.geofence.area.CircularBoundary;

import java.util.HashMap;
import java.util.Map;

/**
 * A named area, optionally tied to a venue, with free-form properties set by its owner.
 */
public class Geofence {
    private String id;
    private String name;
    private String venueId;
    private Venue venue;
    private Boundary boundary;
    /**
     * Key and value pairs set by the geofence's owner; getProperties returns this map itself.
     */
    private Map<String, String> properties = new HashMap<>();
    private int dwellTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public Map<String, String> getProperties() {
        return properties;
    }

    public GeofenceType getType() {
        // Only a CircularBoundary gives CIRCLE; every other boundary, null included, gives
        // POLYGON.
        return boundary instanceof CircularBoundary ? GeofenceType.CIRCLE : GeofenceType.POLYGON;
    }

    /** Minutes inside before a dwell event. */
    public int getDwellTime() {
        return dwellTime;
    }

    @Override
    public String toString() {
        // Leaves out venue, properties and dwellTime.
        return "Geofence(id=" + id + ", name=" + name + ", venueId=" + venueId + ", boundary=" + boundary + ')';
    }
}
