/*
 * Records the motion state most recently reported by a state provider. It keeps only the state
 * itself, and readers on other threads see it through the volatile field.
 */
package com.ixtaren.internal.state;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.pilgrim.PilgrimEngine.EngineRestartReason;
import com.ixtaren.internal.state.providers.StateProvider;
import com.ixtaren.pilgrim.PilgrimLogEntry;

/** Whether the user is moving or stopped, as the state providers last told it; null before they told any. */
public final class MotionDetectionStateMachine {
    public enum MotionState {
        MOVING,
        STOPPED
    }

    /**
     * Volatile, so a thread that reads it sees the latest write without locking.
     */
    private volatile MotionState motionState;

    public void onMotionStateChanged(StateProvider provider, FoursquareLocation location, PilgrimLogEntry logItem,
            EngineRestartReason needsEngineRestart, MotionState motionState) {
        this.motionState = motionState;
    }

    public MotionState getMotionState() {
        return motionState;
    }
}
