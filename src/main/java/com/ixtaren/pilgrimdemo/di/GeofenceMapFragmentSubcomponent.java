/*
 * Declares the dagger.android injector for GeofenceMapFragment and the factory that creates one
 * per fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.geofence2.GeofenceMapFragment;

import dagger.android.AndroidInjector;

public interface GeofenceMapFragmentSubcomponent extends AndroidInjector<GeofenceMapFragment> {

    interface Builder extends AndroidInjector.Factory<GeofenceMapFragment> {
    }
}
