/*
 * Fixed coordinates plus an accuracy and a time that come either from an Android Location or, for
 * the time alone, from the chained time() setter.
 */
package com.ixtaren.api;

import android.location.Location;

/**
 * A location fix as the SDK keeps it: coordinates, accuracy in meters and the fix time in epoch
 * milliseconds. Serialized with Gson through its field names.
 */
public final class FoursquareLocation {
    private final double lat;
    private final double lng;
    private float accuracy;
    private long time;

    /**
     * Accuracy and time start at 0; time() can set the time later, but accuracy stays 0, because
     * only the Location constructor sets it.
     */
    public FoursquareLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /** Copies coordinates, accuracy and time from an Android fix. */
    public FoursquareLocation(Location location) {
        this(location.getLatitude(), location.getLongitude());
        this.accuracy = location.getAccuracy();
        this.time = location.getTime();
    }

    /** Sets the fix time and returns this location, for chained building. */
    public FoursquareLocation time(long time) {
        // Changes this instance instead of making a copy, so every holder of the reference sees
        // the new time.
        this.time = time;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "FoursquareLocation(lat=" + lat + ", lng=" + lng + ", accuracy=" + accuracy + ", time=" + time + ')';
    }
}
