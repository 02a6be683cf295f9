/*
 * Geofence.getType gives CIRCLE for circular boundaries and POLYGON for all others.
 */
package com.ixtaren.api.types.geofence;

/**
 * The shape of a geofence's boundary.
 */
public enum GeofenceType {
    CIRCLE,
    POLYGON
}
