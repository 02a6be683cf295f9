/*
 * Its signature matches PilgrimModule.onLocation, including the restart flag the engine reads
 * after each location.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;

/**
 * Gets each location the SDK receives.
 */
public interface PilgrimLocationListener {
    void onLocation(Context context, FoursquareLocation location, BackgroundWakeupSource wakeupSource,
            PilgrimEngine.EngineRestartReason needsEngineRestart);
}
