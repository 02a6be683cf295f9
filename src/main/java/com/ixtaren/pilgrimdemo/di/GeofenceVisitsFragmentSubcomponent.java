/*
 * Declares the dagger.android injector for GeofenceVisitsFragment and the factory type that
 * creates one per fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsFragment;

import dagger.android.AndroidInjector;

public interface GeofenceVisitsFragmentSubcomponent extends AndroidInjector<GeofenceVisitsFragment> {

    interface Builder extends AndroidInjector.Factory<GeofenceVisitsFragment> {
    }
}
