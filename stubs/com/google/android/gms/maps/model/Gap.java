package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's Gap, which cannot run here: a gap of a stroke pattern. */
public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        super(2, length);
        this.length = length;
    }
}
