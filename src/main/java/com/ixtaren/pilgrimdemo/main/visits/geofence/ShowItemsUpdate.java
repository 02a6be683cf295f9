/*
 * State update that GeofenceVisitsViewModel.update applies to a non-empty result: it ignores the
 * old list and returns a state holding the item list, date headers included, that it was built
 * with.
 */
package com.ixtaren.pilgrimdemo.main.visits.geofence;

import java.util.List;

import kotlin.jvm.functions.Function1;

final class ShowItemsUpdate
        implements Function1<GeofenceVisitsViewModel.State, GeofenceVisitsViewModel.State> {

    private final List<GeofenceVisitsAdapter.ListItem> visits;

    ShowItemsUpdate(List<GeofenceVisitsAdapter.ListItem> visits) {
        this.visits = visits;
    }

    @Override
    public GeofenceVisitsViewModel.State invoke(GeofenceVisitsViewModel.State state) {
        return state.copyWithVisits(visits);
    }
}
