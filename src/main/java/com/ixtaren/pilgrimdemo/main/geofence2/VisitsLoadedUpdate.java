/*
 * State-to-State update carrying one day's visits. Applying it replaces State's visit list through
 * withGeofenceVisits and leaves the geofences, date, redraw flag and selection untouched.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.pilgrimdemo.model.GeofenceVisit;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class VisitsLoadedUpdate extends Lambda<GeofenceMapPresenter.State>
        implements Function1<GeofenceMapPresenter.State, GeofenceMapPresenter.State> {

    final List<GeofenceVisit> visits;

    VisitsLoadedUpdate(List<GeofenceVisit> visits) {
        super(1);
        this.visits = visits;
    }

    @Override
    public final GeofenceMapPresenter.State invoke(GeofenceMapPresenter.State state) {
        return state.withGeofenceVisits(visits);
    }
}
