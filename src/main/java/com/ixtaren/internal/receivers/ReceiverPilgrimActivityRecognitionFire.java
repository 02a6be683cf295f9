/*
 * Passes activity-transition broadcasts from Google Play services to the running engine and marks
 * them as woken by an activity transition.
 */
package com.ixtaren.internal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.pilgrim.PilgrimEngine;

/**
 * Gets the activity transitions and hands them to the engine.
 */
public final class ReceiverPilgrimActivityRecognitionFire extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PilgrimEngine engine = PilgrimEngine.getInstance();
        // Ignored when the engine has not been created or the intent carries no transition result.
        if (engine != null && ActivityTransitionResult.hasResult(intent)) {
            // The recognition result is read from the same intent, and extractResult gives null
            // when the intent holds none. The engine is passed both, as found.
            engine.handleActivityTransition(ActivityRecognitionResult.extractResult(intent),
                    ActivityTransitionResult.extractResult(intent), BackgroundWakeupSource.ACTIVITY_TRANSITION);
        }
    }
}
