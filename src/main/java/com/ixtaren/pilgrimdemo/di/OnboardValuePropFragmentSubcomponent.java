/*
 * Declares the dagger.android injector for OnboardValuePropFragment and the factory that creates
 * one per fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.onboard.OnboardValuePropFragment;

import dagger.android.AndroidInjector;

public interface OnboardValuePropFragmentSubcomponent extends AndroidInjector<OnboardValuePropFragment> {

    interface Builder extends AndroidInjector.Factory<OnboardValuePropFragment> {
    }
}
