/*
 * Declares the dagger.android injector for TimelineDetailsActivity and the factory type that
 * creates one for each activity.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsActivity;

import dagger.android.AndroidInjector;

public interface TimelineDetailsActivitySubcomponent extends AndroidInjector<TimelineDetailsActivity> {
    interface Builder extends AndroidInjector.Factory<TimelineDetailsActivity> {
    }
}
