/*
 * Error callback that GeofenceVisitsViewModel.loadVisits passes to the database subscription. It
 * logs each throwable with its message through FsLog.e and returns Unit, as the Kotlin function
 * type requires.
 */
package com.ixtaren.pilgrimdemo.main.visits.geofence;

import com.ixtaren.internal.util.FsLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class ErrorLogger implements Function1<Throwable, Unit> {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    @Override
    public Unit invoke(Throwable it) {
        FsLog.e(it.getMessage(), it);
        return Unit.INSTANCE;
    }
}
