/*
 * Computes great-circle distances with the haversine formula on a spherical earth. BoundaryUtils
 * reuses the radius constant to turn degree offsets into local meters.
 */
package com.ixtaren.internal.util;

/**
 * Distances on the earth's surface.
 */
public final class GeoUtils {
    static final double EARTH_RADIUS_METERS = 6371008.8;

    private GeoUtils() {
    }

    /** The great-circle distance in meters between two points given in degrees. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping sqrt(a) to 1 keeps asin defined when rounding pushes it slightly above 1 for
        // nearly opposite points.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
