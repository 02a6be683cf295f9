/*
 * Declares the dagger.android injector for OnboardActivity and the factory that creates one per
 * activity.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.onboard.OnboardActivity;

import dagger.android.AndroidInjector;

public interface OnboardActivitySubcomponent extends AndroidInjector<OnboardActivity> {
    interface Builder extends AndroidInjector.Factory<OnboardActivity> {
    }
}
