/*
 * Declares the dagger.android injector for SegmentsActivity and the factory type that creates one
 * per activity.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.settings.segments.SegmentsActivity;

import dagger.android.AndroidInjector;

public interface SegmentsActivitySubcomponent extends AndroidInjector<SegmentsActivity> {
    interface Builder extends AndroidInjector.Factory<SegmentsActivity> {
    }
}
