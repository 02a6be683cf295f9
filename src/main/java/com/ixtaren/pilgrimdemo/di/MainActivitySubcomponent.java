/*
 * Declares the dagger.android injector for MainActivity and the factory that creates one.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.main.MainActivity;

import dagger.android.AndroidInjector;

public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    interface Builder extends AndroidInjector.Factory<MainActivity> {
    }
}
