/*
 * Declares the Dagger injector for TrackingFragment and its Builder, which creates that injector.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.visits.list.TrackingFragment;

import dagger.android.AndroidInjector;

public interface TrackingFragmentSubcomponent extends AndroidInjector<TrackingFragment> {

    interface Builder extends AndroidInjector.Factory<TrackingFragment> {
    }
}
