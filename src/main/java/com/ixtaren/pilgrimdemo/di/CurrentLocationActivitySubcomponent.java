/*
 * Declares the Dagger injector type for CurrentLocationActivity and the factory type that builds
 * it; neither adds methods of its own.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.settings.currentlocation.CurrentLocationActivity;

import dagger.android.AndroidInjector;

/**
 * Injects CurrentLocationActivity fields; the Builder creates one injector per activity instance.
 */
public interface CurrentLocationActivitySubcomponent extends AndroidInjector<CurrentLocationActivity> {
    interface Builder extends AndroidInjector.Factory<CurrentLocationActivity> {
    }
}
