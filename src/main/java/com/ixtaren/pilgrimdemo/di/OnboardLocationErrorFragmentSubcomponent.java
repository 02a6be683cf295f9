/*
 * Declares the dagger.android injector for OnboardLocationErrorFragment and the factory type that
 * creates one per fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.onboard.OnboardLocationErrorFragment;

import dagger.android.AndroidInjector;

public interface OnboardLocationErrorFragmentSubcomponent extends AndroidInjector<OnboardLocationErrorFragment> {

    interface Builder extends AndroidInjector.Factory<OnboardLocationErrorFragment> {
    }
}
