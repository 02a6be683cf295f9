/*
 * Singleton error callback for the geofence load that writes the throwable's message and stack
 * through FsLog.e.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.ixtaren.internal.util.FsLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GeofenceLoadErrorLogger extends Lambda implements Function1 {

    public static final GeofenceLoadErrorLogger INSTANCE = new GeofenceLoadErrorLogger();

    GeofenceLoadErrorLogger() {
        super(1);
    }

    public final void invoke(Throwable throwable) {
        FsLog.e(throwable.getMessage(), throwable);
    }

    @Override
    public Object invoke(Object throwable) {
        invoke((Throwable) throwable);
        return Unit.INSTANCE;
    }
}
