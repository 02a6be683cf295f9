/*
 * An immutable holder of one user state, fixed at construction. Nothing checks it, so the state
 * may be null.
 */
package com.ixtaren.internal.pilgrim;

import com.ixtaren.pilgrim.UserState;

/**
 * The user state the SDK last learned.
 */
public final class LastKnownUserState {
    private final UserState state;

    public LastKnownUserState(UserState state) {
        this.state = state;
    }

    public UserState getState() {
        return state;
    }
}
