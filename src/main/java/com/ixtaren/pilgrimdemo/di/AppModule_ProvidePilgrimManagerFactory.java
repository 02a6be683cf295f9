/*
 * Supplies the SDK wrapper to the injector: each get() fetches the Application from its provider
 * and calls the module, which builds a fresh wrapper, so two get() calls yield two distinct
 * objects.
 */
package com.ixtaren.pilgrimdemo.di;

import android.app.Application;

import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidePilgrimManagerFactory implements Factory<PilgrimSdkWrapper> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public AppModule_ProvidePilgrimManagerFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static AppModule_ProvidePilgrimManagerFactory create(AppModule module,
            Provider<Application> applicationProvider) {
        // Same as the constructor; the factory itself holds no wrapper between calls.
        return new AppModule_ProvidePilgrimManagerFactory(module, applicationProvider);
    }

    public static PilgrimSdkWrapper proxyProvidePilgrimManager(AppModule instance,
            Application application) {
        // Rejects a null wrapper with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(instance.providePilgrimManager(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PilgrimSdkWrapper get() {
        return proxyProvidePilgrimManager(module, applicationProvider.get());
    }
}
