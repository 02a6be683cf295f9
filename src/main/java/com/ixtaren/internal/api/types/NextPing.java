/*
 * Wraps a single stop region, given at construction and only read afterwards in this code.
 */
package com.ixtaren.internal.api.types;

import com.ixtaren.api.types.StopRegion;

/**
 * What ends the current stop: leaving its stop region.
 */
public final class NextPing {
    private StopRegion stopRegion;

    public NextPing(StopRegion stopRegion) {
        this.stopRegion = stopRegion;
    }

    public StopRegion getStopRegion() {
        return stopRegion;
    }
}
