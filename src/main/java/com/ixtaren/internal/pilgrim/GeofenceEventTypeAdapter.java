package com.ixtaren.internal.pilgrim;

import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.types.geofence.GeofenceEvent;

import java.util.List;

/**
 * Carries the type of a list of geofence events for Fson.
 */
final class GeofenceEventTypeAdapter extends TypeToken<List<GeofenceEvent>> {
}
