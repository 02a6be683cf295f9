package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's Dash, which cannot run here: a dash of a stroke pattern. */
public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        super(0, length);
        this.length = length;
    }
}
