/*
 * Holds the LocationType that PlaceMatcher found for a location; it is set once and only read.
 */
package sdk.internal.core.places;

import com.ixtaren.pilgrim.LocationType;

/**
 * The kind of place a location was matched to.
 */
public final class PlaceMatch {
    private final LocationType type;

    public PlaceMatch(LocationType type) {
        this.type = type;
    }

    public LocationType getType() {
        return type;
    }
}
