/*
 * Polygon stored as the given list of vertices, kept without copying, so the caller's list is
 * shared. Fson tags it "type":"polygon" when it is written as a Boundary.
 */
package com.ixtaren.api.types.geofence.area;

import com.ixtaren.api.types.LatLng;

import java.util.List;

/**
 * A polygon given by its vertices in order.
 */
public class PolygonBoundary extends Boundary {
    private final List<LatLng> points;

    public PolygonBoundary(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return "PolygonBoundary(points=" + points + ')';
    }
}
