/*
 * Builds a new GeofenceMapFragment from its companion factory each time invoke runs; MainActivity
 * puts the single INSTANCE in a lazy holder, so the geofence page's map tab is built once per
 * activity.
 */
package com.ixtaren.pilgrimdemo.main;

import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GeofenceMapTabProvider extends Lambda<GeofenceMapFragment> implements Function0<GeofenceMapFragment> {
    public static final GeofenceMapTabProvider INSTANCE;

    static {
        INSTANCE = new GeofenceMapTabProvider();
    }

    GeofenceMapTabProvider() {
        super(0);
    }

    @Override
    public final GeofenceMapFragment invoke() {
        return GeofenceMapFragment.Companion.create();
    }
}
