/*
 * Dagger factory that builds a VisitsPresenter from a database, a Pilgrim SDK wrapper and user
 * settings, each taken from its own provider.
 */
package com.ixtaren.pilgrimdemo.main.timelinelist;

import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelineViewModelFactory implements Factory<VisitsPresenter> {

    private final Provider<AppDatabase> databaseProvider;
    private final Provider<PilgrimSdkWrapper> repositoryProvider;
    private final Provider<UserSettings> settingsProvider;

    public TimelineViewModelFactory(Provider<AppDatabase> databaseProvider, Provider<PilgrimSdkWrapper> repositoryProvider,
                             Provider<UserSettings> settingsProvider){
        this.databaseProvider = databaseProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Same as calling the constructor with the three providers.
     */
    public static TimelineViewModelFactory newInstance(Provider<AppDatabase> databaseProvider,
                                                Provider<PilgrimSdkWrapper> repositoryProvider,
                                                Provider<UserSettings> settingsProvider) {
        return new TimelineViewModelFactory(databaseProvider, repositoryProvider, settingsProvider);
    }

    @Override
    public VisitsPresenter get() {
        // Each call builds a new presenter and calls get() on every provider, so whether the three
        // dependencies are shared between presenters depends on how those providers are scoped.
        return new VisitsPresenter(this.databaseProvider.get(), this.repositoryProvider.get(), this.settingsProvider.get());
    }
}
