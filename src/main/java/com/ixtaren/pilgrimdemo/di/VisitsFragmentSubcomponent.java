/*
 * Declares the dagger.android injector for VisitsFragment and the factory that creates one per
 * fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.geofence.VisitsFragment;

import dagger.android.AndroidInjector;

public interface VisitsFragmentSubcomponent extends AndroidInjector<VisitsFragment> {

    interface Builder extends AndroidInjector.Factory<VisitsFragment> {
    }
}
