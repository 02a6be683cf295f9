/*
 * Adds to the common reply fields a geofence fetch's area and list. Nothing here sets them, so a
 * list the reply left out, as when the checksum was current, stays at its default of null.
 */
package com.ixtaren.internal.network.response;

import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.area.GeofenceRegion;

import java.util.List;

/**
 * The geofences near a location and the area they cover. The geofences are left out when the
 * checksum sent with the request is still current.
 */
public final class FetchGeofencesResponse extends BasePilgrimResponse {
    private GeofenceRegion area;
    private List<Geofence> geofences;

    public GeofenceRegion getArea() {
        return area;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }
}
