/*
 * Declares the dagger.android injector for LoginActivity and the factory that creates one.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.login.LoginActivity;

import dagger.android.AndroidInjector;

public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    interface Builder extends AndroidInjector.Factory<LoginActivity> {
    }
}
