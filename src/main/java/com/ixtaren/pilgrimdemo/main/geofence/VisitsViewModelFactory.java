/*
 * Dagger factory that builds a new VisitsViewModel on each get call, while create always returns
 * the one shared factory, which needs no dependencies.
 */
package com.ixtaren.pilgrimdemo.main.geofence;

import dagger.internal.Factory;

public final class VisitsViewModelFactory implements Factory<VisitsViewModel> {

    private static final VisitsViewModelFactory INSTANCE = new VisitsViewModelFactory();

    public static VisitsViewModelFactory create() {
        return INSTANCE;
    }

    @Override
    public VisitsViewModel get() {
        return new VisitsViewModel();
    }
}
