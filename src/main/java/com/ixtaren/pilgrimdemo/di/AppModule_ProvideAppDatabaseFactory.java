/*
 * Supplies AppDatabase to the injector: get() asks the provider for the Application on each call,
 * hands it to the module's database method, and rejects a null result.
 */
package com.ixtaren.pilgrimdemo.di;

import android.app.Application;

import com.ixtaren.pilgrimdemo.database.AppDatabase;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppDatabaseFactory implements Factory<AppDatabase> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public AppModule_ProvideAppDatabaseFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static AppModule_ProvideAppDatabaseFactory create(AppModule module,
            Provider<Application> applicationProvider) {
        // create and the public constructor are equivalent; either keeps both references for later
        // get() calls.
        return new AppModule_ProvideAppDatabaseFactory(module, applicationProvider);
    }

    public static AppDatabase proxyProvideAppDatabase(AppModule instance, Application application) {
        // checkNotNull throws a NullPointerException with this message when the module returns
        // null, so an injected field never receives null.
        return Preconditions.checkNotNull(instance.provideAppDatabase(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AppDatabase get() {
        return proxyProvideAppDatabase(module, applicationProvider.get());
    }
}
