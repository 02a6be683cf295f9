/*
 * Declares the dagger.android injector for SettingsFragment and the factory that creates one per
 * fragment.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.settings.SettingsFragment;

import dagger.android.AndroidInjector;

public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {

    interface Builder extends AndroidInjector.Factory<SettingsFragment> {
    }
}
