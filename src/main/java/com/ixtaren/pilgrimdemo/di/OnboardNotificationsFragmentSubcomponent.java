/*
 * Declares the dagger.android injector for OnboardNotificationsFragment and the factory type that
 * creates one per fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.onboard.OnboardNotificationsFragment;

import dagger.android.AndroidInjector;

public interface OnboardNotificationsFragmentSubcomponent extends AndroidInjector<OnboardNotificationsFragment> {

    interface Builder extends AndroidInjector.Factory<OnboardNotificationsFragment> {
    }
}
