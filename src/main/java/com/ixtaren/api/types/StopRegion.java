/*
 * Circle given by a center and a radius, set once in the constructor; the fields are not final,
 * but nothing in the class changes them after construction.
 */
package com.ixtaren.api.types;

/**
 * The circle around a stop that the user must leave for the visit to end; the radius is in meters.
 */
public final class StopRegion {
    private double lat;
    private double lng;
    private double radius;

    public StopRegion(double lat, double lng, double radius) {
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getRadius() {
        return radius;
    }
}
