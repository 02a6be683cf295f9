/*
 * Supplies ZoneId to the injector; it needs only the module, since the zone comes from the system
 * rather than the Application.
 */
package com.ixtaren.pilgrimdemo.di;

import org.threeten.bp.ZoneId;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideZoneIdFactory implements Factory<ZoneId> {
    private final AppModule module;

    public AppModule_ProvideZoneIdFactory(AppModule module) {
        this.module = module;
    }

    public static AppModule_ProvideZoneIdFactory create(AppModule module) {
        return new AppModule_ProvideZoneIdFactory(module);
    }

    public static ZoneId proxyProvideZoneId(AppModule instance) {
        // Each call reads the current system default, and a null result would raise a
        // NullPointerException.
        return Preconditions.checkNotNull(instance.provideZoneId(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ZoneId get() {
        return proxyProvideZoneId(module);
    }
}
