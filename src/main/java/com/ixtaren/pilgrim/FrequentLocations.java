package com.ixtaren.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;

import java.util.List;

/**
 * The places the SDK has learned the user frequents: home and work.
 */
public final class FrequentLocations {

    private FrequentLocations() {
    }

    public static List<FoursquareLocation> getHomeLocations(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static List<FoursquareLocation> getWorkLocations(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    /** True when a home or a work location is known. */
    public static boolean hasHomeOrWork(Context context) {
        return !getHomeLocations(context).isEmpty() || !getWorkLocations(context).isEmpty();
    }
}
