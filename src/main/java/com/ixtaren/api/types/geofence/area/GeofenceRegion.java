/*
 * Read-only center and refetch distance; there are no setters, so a plainly constructed instance
 * holds 0 for all three fields.
 */
package com.ixtaren.api.types.geofence.area;

/**
 * The area whose geofences the SDK holds: its center, and the distance from it (in meters) past
 * which the geofences are fetched again.
 */
public final class GeofenceRegion {
    private double lat;
    private double lng;
    private double threshold;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getThreshold() {
        return threshold;
    }
}
