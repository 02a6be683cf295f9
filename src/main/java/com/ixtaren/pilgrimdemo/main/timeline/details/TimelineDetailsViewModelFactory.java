/*
 * Supplies VisitDetailsViewModel to Dagger from three providers: the database, the SDK wrapper and
 * the user settings. The constructor and create only store them, so no dependency is resolved
 * until get runs. Two view models from two get calls share only what the providers themselves
 * share.
 */
package com.ixtaren.pilgrimdemo.main.timeline.details;

import com.ixtaren.pilgrimdemo.database.AppDatabase;
import com.ixtaren.pilgrimdemo.util.PilgrimSdkWrapper;
import com.ixtaren.pilgrimdemo.util.UserSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for VisitDetailsViewModel. Each get() builds a new view model and takes each
 * dependency from its provider at that moment.
 */
public final class TimelineDetailsViewModelFactory implements Factory<VisitDetailsViewModel> {

    private final Provider<AppDatabase> databaseProvider;
    private final Provider<PilgrimSdkWrapper> repositoryProvider;
    private final Provider<UserSettings> settingsProvider;

    public TimelineDetailsViewModelFactory(Provider<AppDatabase> databaseProvider, Provider<PilgrimSdkWrapper> repositoryProvider,
                                           Provider<UserSettings> settingsProvider) {
        this.databaseProvider = databaseProvider;
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static TimelineDetailsViewModelFactory create(Provider<AppDatabase> databaseProvider,
                                                         Provider<PilgrimSdkWrapper> repositoryProvider,
                                                         Provider<UserSettings> settingsProvider) {
        // Static alias for the constructor, with the same argument order.
        return new TimelineDetailsViewModelFactory(databaseProvider, repositoryProvider, settingsProvider);
    }

    @Override
    public VisitDetailsViewModel get() {
        // Arguments go in the order database, SDK wrapper, settings, and each provider is read
        // once per call.
        return new VisitDetailsViewModel(this.databaseProvider.get(), this.repositoryProvider.get(), this.settingsProvider.get());
    }
}
