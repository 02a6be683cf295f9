/*
 * Declares the dagger.android injector for AccessCodeActivity and the factory that creates one per
 * activity.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.login.AccessCodeActivity;

import dagger.android.AndroidInjector;

public interface AccessCodeActivitySubcomponent extends AndroidInjector<AccessCodeActivity> {
    interface Builder extends AndroidInjector.Factory<AccessCodeActivity> {
    }
}
