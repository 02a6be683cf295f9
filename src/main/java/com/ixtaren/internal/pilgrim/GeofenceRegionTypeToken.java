package com.ixtaren.internal.pilgrim;

import com.ixtaren.api.types.geofence.area.GeofenceRegion;
import com.google.gson.reflect.TypeToken;

/**
 * Carries the GeofenceRegion type for Fson when parsing the stored area.
 */
public final class GeofenceRegionTypeToken extends TypeToken<GeofenceRegion> {
    GeofenceRegionTypeToken() {
    }
}
