/*
 * Decides whether a location is at the user's home, at work or neither, by measuring its distance
 * to each stored home and work location. The answer comes back wrapped in a PlaceMatch.
 */
package sdk.internal.core.places;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.util.GeoUtils;
import com.ixtaren.pilgrim.FrequentLocations;
import com.ixtaren.pilgrim.LocationType;

import java.util.List;

/**
 * Matches a location to the user's home or work, as the SDK learned them.
 */
public final class PlaceMatcher {
    /** How near in meters a location must be to a home or work location to be at it. */
    private static final double MATCH_METERS = 100;

    private PlaceMatcher() {
    }

    /** HOME or WORK when the location is that near to one of them (home first), else UNKNOWN. */
    public static PlaceMatch findPlace(Context context, FoursquareLocation location) {
        // Home is checked first, so a location within 100 m of both a home and a work location
        // gives HOME. Work locations are read only when no home is near.
        if (isNear(FrequentLocations.getHomeLocations(context), location)) {
            return new PlaceMatch(LocationType.HOME);
        }
        return new PlaceMatch(isNear(FrequentLocations.getWorkLocations(context), location) ? LocationType.WORK : LocationType.UNKNOWN);
    }

    private static boolean isNear(List<FoursquareLocation> places, FoursquareLocation location) {
        for (FoursquareLocation place : places) {
            // The test is inclusive: a place exactly 100 m away counts. An empty list is never
            // near.
            if (GeoUtils.distance(place.getLat(), place.getLng(), location.getLat(), location.getLng()) <= MATCH_METERS) {
                return true;
            }
        }
        return false;
    }
}
