/*
 * Gson type token for GeofenceRegion, used when turning a fetched geofence area into JSON.
 */
package com.ixtaren.internal.pilgrim;

import com.ixtaren.api.types.geofence.area.GeofenceRegion;
import com.google.gson.reflect.TypeToken;

public final class GeofenceAreaTypeToken extends TypeToken<GeofenceRegion> {
    GeofenceAreaTypeToken() {
    }
}
