/*
 * Declares the dagger.android injector for TimelineFragment and the factory that creates one per
 * fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineFragment;

import dagger.android.AndroidInjector;

public interface TimelineFragmentSubcomponent extends AndroidInjector<TimelineFragment> {

    interface Builder extends AndroidInjector.Factory<TimelineFragment> {
    }
}
