/*
 * State-to-State update run after a new day is picked. It sets that day and, through
 * withSelectedDate, drops any current selection, leaving the lists and the redraw flag as they
 * were.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.threeten.bp.LocalDate;

final class DateSelectedUpdate extends Lambda<GeofenceMapPresenter.State>
        implements Function1<GeofenceMapPresenter.State, GeofenceMapPresenter.State> {

    final LocalDate date;

    DateSelectedUpdate(LocalDate date) {
        super(1);
        this.date = date;
    }

    @Override
    public final GeofenceMapPresenter.State invoke(GeofenceMapPresenter.State state) {
        return state.withSelectedDate(date);
    }
}
