/*
 * Turns a tapped circle into the selection stored in State. It picks the visit form or the
 * geofence form depending on whether a visit was found.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.google.android.gms.maps.model.Circle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CircleSelectionUpdate extends Lambda<GeofenceMapPresenter.State>
        implements Function1<GeofenceMapPresenter.State, GeofenceMapPresenter.State> {

    final GeofenceVisit geofenceVisit;
    final Circle circle;
    final Geofence geofence;

    CircleSelectionUpdate(GeofenceVisit geofenceVisit, Circle circle,
            Geofence geofence) {
        // The Kotlin Lambda base is given arity 1 to match Function1.
        super(1);
        this.geofenceVisit = geofenceVisit;
        this.circle = circle;
        this.geofence = geofence;
    }

    @Override
    public final GeofenceMapPresenter.State invoke(GeofenceMapPresenter.State state) {
        // The date comes from the state being updated, not from the moment of the tap. When a
        // visit exists the geofence is ignored and visited is true. A null visit gives
        // CircleGeofenceSelection with visited false.
        GeofenceMapPresenter.Selection selection =
                (geofenceVisit != null) ? new GeofenceMapPresenter.Selection.CircleVisitSelection(geofenceVisit, state.getCurrentSelectedDate(), true, circle):
                        new GeofenceMapPresenter.Selection.CircleGeofenceSelection(geofence, state.getCurrentSelectedDate(), false, circle);
        return state.withSelectedGeofence(selection);
    }
}
