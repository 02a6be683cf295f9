/*
 * Root injector for App: its Builder must receive the Application before build(), and inject(App)
 * then fills the application's fields.
 */
package com.ixtaren.pilgrimdemo.di;

import android.app.Application;

import com.ixtaren.pilgrimdemo.App;

import dagger.android.AndroidInjector;

public interface AppComponent extends AndroidInjector<App> {
    interface Builder {
        Builder application(Application application);

        AppComponent build();
    }

    void inject(App target);
}
