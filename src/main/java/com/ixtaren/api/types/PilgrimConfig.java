package com.ixtaren.api.types;

import com.ixtaren.internal.api.types.NextPing;

/**
 * The settings the server gives the SDK.
 */
public final class PilgrimConfig {
    private NextPing nextPing;

    public NextPing getNextPing() {
        return nextPing;
    }
}
