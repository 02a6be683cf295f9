/*
 * Matches a location against the user's frequent home and work locations. lookup tries home first
 * and falls back to work only when no home place is close enough. nearest scans one list for the
 * closest place within MATCH_METERS. A Match pairs the kind of place with the chosen place, and
 * identifiers turns it into two strings.
 */
package lib.core.shared.places;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.util.GeoUtils;
import com.ixtaren.pilgrim.FrequentLocations;
import com.ixtaren.pilgrim.LocationType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Finds which of the user's known places (home, then work) a location is at.
 */
public final class PlaceLookup {
    /** How near a known place a location must be to be at it, in meters. */
    public static final double MATCH_METERS = 100.0;

    private PlaceLookup() {
    }

    /** The known place within {@link #MATCH_METERS} of the location, or null. */
    public static Match lookup(Context context, FoursquareLocation location) {
        Match home = nearest(LocationType.HOME, FrequentLocations.getHomeLocations(context), location);
        return home != null ? home : nearest(LocationType.WORK, FrequentLocations.getWorkLocations(context), location);
    }

    private static Match nearest(LocationType type, List<FoursquareLocation> places, FoursquareLocation location) {
        Match match = null;
        // best starts at the limit, so only places within it can match, and it shrinks to each
        // closer distance. Because the test is <=, a place at exactly 100 m matches, and a later
        // place at an equal distance replaces the earlier one. Example: places at 70 m and then 40
        // m give the 40 m one; an empty list, or one whose only place is 150 m away, gives null.
        double best = MATCH_METERS;
        for (FoursquareLocation place : places) {
            double distance = GeoUtils.distance(place.getLat(), place.getLng(), location.getLat(), location.getLng());
            if (distance <= best) {
                best = distance;
                match = new Match(type, place);
            }
        }
        return match;
    }

    /** A known place: its kind and where it is. */
    public static final class Match {
        private final LocationType type;
        private final FoursquareLocation place;

        Match(LocationType type, FoursquareLocation place) {
            this.type = type;
            this.place = place;
        }

        /** The kind of place and its coordinates to four decimals (about 11 m). */
        public List<String> identifiers() {
            // Locale.ROOT keeps a dot as the decimal separator on every device. Example:
            // 40.741234, -73.98761 gives "40.7412,-73.9876".
            return Arrays.asList(type.toString(), String.format(Locale.ROOT, "%.4f,%.4f", place.getLat(), place.getLng()));
        }
    }
}
