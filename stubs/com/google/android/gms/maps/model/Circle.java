/*
 * Keeps a circle's settings as read from its options; unlike the Maps SDK, which has setters for
 * centre, radius, colours, stroke width and pattern, only visibility and clickability can change
 * here.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Circle, which cannot run here: a circle kept by the stand-in
 * GoogleMap (centre, radius in metres, style, visibility, clickability) until removed.
 */
public final class Circle {
    private final String id;
    private final Collection<Circle> owner;
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final List<PatternItem> strokePattern;
    private boolean visible;
    private boolean clickable;

    /** Made by the stand-in GoogleMap, which keeps its circles in owner. */
    public Circle(String id, CircleOptions options, Collection<Circle> owner) {
        this.id = id;
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.strokePattern = options.getStrokePattern();
        this.visible = options.isVisible();
        this.clickable = options.isClickable();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public List<PatternItem> getStrokePattern() {
        return strokePattern;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
