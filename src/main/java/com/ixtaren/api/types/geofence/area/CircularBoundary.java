/*
 * Immutable circle. When it is written as a Boundary field, Fson adds "type":"circle" to its JSON
 * and reads that member back to rebuild it as this class.
 */
package com.ixtaren.api.types.geofence.area;

import com.ixtaren.api.types.LatLng;

/**
 * A circle: a center and a radius in meters.
 */
public class CircularBoundary extends Boundary {
    private final LatLng center;
    private final double radius;

    public CircularBoundary(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "CircularBoundary(center=" + center + ", radius=" + radius + ')';
    }
}
