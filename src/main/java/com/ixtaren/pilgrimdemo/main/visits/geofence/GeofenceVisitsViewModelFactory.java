/*
 * Dagger factory that builds a new GeofenceVisitsViewModel on each get call.
 */
package com.ixtaren.pilgrimdemo.main.visits.geofence;

import com.ixtaren.pilgrimdemo.database.AppDatabase;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class GeofenceVisitsViewModelFactory implements Factory<GeofenceVisitsViewModel> {

    private final Provider<AppDatabase> provider;

    public GeofenceVisitsViewModelFactory(Provider<AppDatabase> provider) {
        this.provider = provider;
    }

    public static GeofenceVisitsViewModelFactory create(Provider<AppDatabase> provider) {
        return new GeofenceVisitsViewModelFactory(provider);
    }

    @Override
    public GeofenceVisitsViewModel get() {
        // The database is taken from the provider on each call, not when the factory is created.
        return new GeofenceVisitsViewModel(provider.get());
    }
}
