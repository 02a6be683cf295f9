/*
 * Dagger factory for SegmentsViewModel that holds one database provider, with create as a static
 * alias for the constructor. Because SegmentsViewModel subscribes in its initializer, every get
 * also starts a new live query.
 */
package com.ixtaren.pilgrimdemo.main.settings.segments;

import com.ixtaren.pilgrimdemo.database.AppDatabase;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new SegmentsViewModel on each get(), taking the database from the provider at that
 * moment.
 */
public final class SegmentsViewModelFactory implements Factory<SegmentsViewModel> {

    private final Provider<AppDatabase> provider;

    public SegmentsViewModelFactory(Provider<AppDatabase> provider) {
        this.provider = provider;
    }

    public static SegmentsViewModelFactory create(Provider<AppDatabase> provider) {
        return new SegmentsViewModelFactory(provider);
    }

    @Override
    public SegmentsViewModel get() {
        return new SegmentsViewModel(provider.get());
    }
}
