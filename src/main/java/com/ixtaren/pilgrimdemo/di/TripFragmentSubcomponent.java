/*
 * Gives Dagger the injector type for TripFragment; its Builder is the AndroidInjector.Factory used
 * to build it.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.trip.TripFragment;

import dagger.android.AndroidInjector;

/**
 * Injects TripFragment fields; the Builder creates one injector per fragment instance.
 */
public interface TripFragmentSubcomponent extends AndroidInjector<TripFragment> {

    interface Builder extends AndroidInjector.Factory<TripFragment> {
    }
}
