/*
 * Adds one flag to the common reply fields. It reads false when the reply did not set it.
 */
package com.ixtaren.internal.network.response;

/**
 * The reply to a reported stop: whether the user is still at the visit's place.
 */
public final class PilgrimVisitResponse extends BasePilgrimResponse {
    private boolean stillAtVenue;

    public boolean isStillAtVenue() {
        return stillAtVenue;
    }
}
