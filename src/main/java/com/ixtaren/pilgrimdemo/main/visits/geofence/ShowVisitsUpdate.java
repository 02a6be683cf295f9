package com.ixtaren.pilgrimdemo.main.visits.geofence;

import com.ixtaren.pilgrimdemo.model.GeofenceVisit;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * State update that GeofenceVisitsViewModel.update applies to an empty result: it returns a state
 * holding the given visit list. GeofenceVisitsViewModel only creates it with an empty list, which
 * clears the shown items.
 */
final class ShowVisitsUpdate
        implements Function1<GeofenceVisitsViewModel.State, GeofenceVisitsViewModel.State> {

    private final List<GeofenceVisit> visits;

    ShowVisitsUpdate(List<GeofenceVisit> visits) {
        this.visits = visits;
    }

    @Override
    public GeofenceVisitsViewModel.State invoke(GeofenceVisitsViewModel.State state) {
        return state.copyWithVisits(visits);
    }
}
