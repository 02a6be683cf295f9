/*
 * A named motion source that reports to a state machine and can be reset.
 */
package com.ixtaren.internal.state.providers;

import com.ixtaren.internal.state.MotionDetectionStateMachine;

/** A source of the user's motion, which tells the state machine it is given when the motion changes. */
public interface StateProvider {
    String getName();

    void setStateMachine(MotionDetectionStateMachine stateMachine);

    void clear();
}
