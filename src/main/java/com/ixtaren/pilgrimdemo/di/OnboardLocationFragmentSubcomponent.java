/*
 * Declares the dagger.android injector for OnboardLocationFragment and the factory that creates
 * one per fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.onboard.OnboardLocationFragment;

import dagger.android.AndroidInjector;

public interface OnboardLocationFragmentSubcomponent extends AndroidInjector<OnboardLocationFragment> {

    interface Builder extends AndroidInjector.Factory<OnboardLocationFragment> {
    }
}
