/*
 * Supplies UserSettings to the injector by passing the Application from its provider to the
 * module's provideAppStore on every get(), with no caching here.
 */
package com.ixtaren.pilgrimdemo.di;

import android.app.Application;

import com.ixtaren.pilgrimdemo.util.UserSettings;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppStoreFactory implements Factory<UserSettings> {
    private final AppModule module;

    private final Provider<Application> applicationProvider;

    public AppModule_ProvideAppStoreFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static AppModule_ProvideAppStoreFactory create(AppModule module,
            Provider<Application> applicationProvider) {
        return new AppModule_ProvideAppStoreFactory(module, applicationProvider);
    }

    /**
     * Static, so a caller holding a module and an Application can obtain the value without a
     * factory.
     */
    public static UserSettings proxyProvideAppStore(AppModule instance, Application application) {
        // A null UserSettings from the module becomes a NullPointerException carrying this message
        // instead of a null injection.
        return Preconditions.checkNotNull(instance.provideAppStore(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UserSettings get() {
        return proxyProvideAppStore(module, applicationProvider.get());
    }
}
