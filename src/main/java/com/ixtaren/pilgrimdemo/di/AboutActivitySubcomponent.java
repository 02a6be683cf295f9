package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.settings.about.AboutActivity;

import dagger.android.AndroidInjector;

/**
 * Declares the dagger.android injector for AboutActivity and the factory type that creates one per
 * activity.
 */
public interface AboutActivitySubcomponent extends AndroidInjector<AboutActivity> {
    interface Builder extends AndroidInjector.Factory<AboutActivity> {
    }
}
