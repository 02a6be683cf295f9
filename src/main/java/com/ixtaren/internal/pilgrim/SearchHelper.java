package com.ixtaren.internal.pilgrim;

import com.ixtaren.api.FoursquareLocation;

/**
 * The inputs of a place search made at one location.
 */
public final class SearchHelper {
    private final FoursquareLocation location;

    public SearchHelper(FoursquareLocation location) {
        this.location = location;
    }

    public FoursquareLocation location() {
        return location;
    }
}
