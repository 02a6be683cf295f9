/*
 * State-to-State update carrying a freshly loaded geofence list. Applying it replaces State's list
 * and, through withGeofences, sets shouldRedrawCircles to true while keeping the date, visits and
 * selection.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.api.types.geofence.Geofence;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GeofencesLoadedUpdate extends Lambda<GeofenceMapPresenter.State>
        implements Function1<GeofenceMapPresenter.State, GeofenceMapPresenter.State> {

    final List<Geofence> geofences;

    GeofencesLoadedUpdate(List<Geofence> geofences) {
        super(1);
        this.geofences = geofences;
    }

    @Override
    public final GeofenceMapPresenter.State invoke(GeofenceMapPresenter.State state) {
        return state.withGeofences(geofences);
    }
}
