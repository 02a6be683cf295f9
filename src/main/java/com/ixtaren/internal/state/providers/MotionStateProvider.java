/*
 * A source of motion that gets activity-recognition updates.
 */
package com.ixtaren.internal.state.providers;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;
import com.ixtaren.internal.pilgrim.PilgrimEngine.EngineRestartReason;
import com.ixtaren.pilgrim.PilgrimLogEntry;

/** Tells the motion from activity recognition. */
public interface MotionStateProvider {
    /**
     * Receives both transitions and recognition together, along with the engine-restart reason and
     * the log entry for this update.
     */
    void handleActivityUpdate(Context context, ActivityTransitionResult transitionResult, ActivityRecognitionResult recognitionResult,
            EngineRestartReason needsEngineRestart, PilgrimLogEntry logItem);
}
