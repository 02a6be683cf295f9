/*
 * Declares the dagger.android injector for TimelineDetailsFragment and the factory type that
 * creates one for each fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsFragment;

import dagger.android.AndroidInjector;

public interface TimelineDetailsFragmentSubcomponent extends AndroidInjector<TimelineDetailsFragment> {

    interface Builder extends AndroidInjector.Factory<TimelineDetailsFragment> {
    }
}
