/*
 * init builds the root component with the given App as its Application and at once injects that
 * same App.
 */
package com.ixtaren.pilgrimdemo.di;

import com.ixtaren.pilgrimdemo.App;

public final class AppInjector {
    public static final AppInjector INSTANCE = new AppInjector();

    private AppInjector() {
    }

    public static final void init(App app) {
        DaggerAppComponent.builder().application(app)
                .build().inject(app);
    }
}
