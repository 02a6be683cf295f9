/*
 * Declares the dagger.android injector for OnboardBatteryOptimizationFragment and the factory type
 * that creates one for each fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.onboard.OnboardBatteryOptimizationFragment;

import dagger.android.AndroidInjector;

public interface OnboardBatteryOptimizationFragmentSubcomponent extends AndroidInjector<OnboardBatteryOptimizationFragment> {

    interface Builder extends AndroidInjector.Factory<OnboardBatteryOptimizationFragment> {
    }
}
