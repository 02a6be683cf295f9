package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Google Maps SDK's Marker, which cannot run here: a marker kept by the stand-in
 * GoogleMap until removed.
 */
public final class Marker {
    private final String id;
    private final Collection<Marker> owner;
    private final LatLng position;

    /** Made by the stand-in GoogleMap, which keeps its markers in owner. */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
        this.id = id;
        this.owner = owner;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }
}
