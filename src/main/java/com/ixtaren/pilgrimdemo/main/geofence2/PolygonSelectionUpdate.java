/*
 * Turns a tapped polygon into the selection stored in State. It picks the visit form or the
 * geofence form depending on whether a visit was found.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.pilgrimdemo.model.GeofenceVisit;
import com.google.android.gms.maps.model.Polygon;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PolygonSelectionUpdate extends Lambda<GeofenceMapPresenter.State>
        implements Function1<GeofenceMapPresenter.State, GeofenceMapPresenter.State> {

    final GeofenceVisit geofenceVisit;
    final Polygon polygon;
    final Geofence geofence;

    PolygonSelectionUpdate(GeofenceVisit geofenceVisit, Polygon polygon, Geofence geofence) {
        // The Kotlin Lambda base is given arity 1 to match Function1.
        super(1);
        this.geofenceVisit = geofenceVisit;
        this.polygon = polygon;
        this.geofence = geofence;
    }

    @Override
    public final GeofenceMapPresenter.State invoke(GeofenceMapPresenter.State state) {
        // The date is read from the state being updated, not fixed when the tap happened. With a
        // visit the geofence is ignored and visited is true. A null visit gives
        // PolygonGeofenceSelection with visited false.
        GeofenceMapPresenter.Selection selection =
                (geofenceVisit != null) ? new GeofenceMapPresenter.Selection.PolygonVisitSelection(geofenceVisit, state.getCurrentSelectedDate(), true, polygon):
                        new GeofenceMapPresenter.Selection.PolygonGeofenceSelection(geofence, state.getCurrentSelectedDate(), false, polygon);
        return state.withSelectedGeofence(selection);
    }
}
