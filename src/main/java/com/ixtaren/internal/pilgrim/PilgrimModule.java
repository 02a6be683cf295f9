/*
 * Each default the engine calls forwards to its alias. Overriding the engine's name therefore
 * bypasses the alias, while overriding the alias keeps the forwarding. isActive defaults to true,
 * so a module receives locations and transitions unless it says otherwise.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;

/**
 * A part of the engine that gets the SDK's locations and activity transitions. The engine calls
 * attach, onStart, onLocation, onActivityTransition and onSdkShutdown; modules name some of them
 * otherwise (initialize, onLocationUpdate, onStop), which these defaults map to, as clearState to
 * onReset. Nothing is done unless a module overrides it.
 */
public interface PilgrimModule {
    default void attach(Context context, PilgrimEngine engine, PilgrimServices services) {
        initialize(context, engine, services);
    }

    default void initialize(Context context, PilgrimEngine engine, PilgrimServices services) {
    }

    /**
     * The engine checks this before each location and transition, but not before start, shutdown
     * or clearState.
     */
    default boolean isActive() {
        return true;
    }

    /**
     * Defaults to false. Only a module that overrides it reports true.
     */
    default boolean isTripFeatureEnabled() {
        return false;
    }

    default void onStart() {
    }

    default void onRestore(Context context) {
    }

    default void onLocation(Context context, FoursquareLocation location, BackgroundWakeupSource wakeupSource,
            PilgrimEngine.EngineRestartReason needsEngineRestart) {
        onLocationUpdate(context, location, wakeupSource, needsEngineRestart);
    }

    default void onLocationUpdate(Context context, FoursquareLocation location, BackgroundWakeupSource wakeupSource,
            PilgrimEngine.EngineRestartReason needsEngineRestart) {
    }

    /**
     * Has no alias, so a module must override this exact name to see transitions.
     */
    default void onActivityTransition(Context context, ActivityRecognitionResult result, ActivityTransitionResult transition,
            BackgroundWakeupSource wakeupSource, PilgrimEngine.EngineRestartReason needsEngineRestart) {
    }

    default void onSdkShutdown(Context context) {
        onStop();
    }

    default void onStop() {
    }

    default void clearState(Context context) {
        onReset();
    }

    default void onReset() {
    }
}
