/*
 * Wraps one Visit for the handler's backfill callback and returns the same reference it was given.
 */
package com.ixtaren.pilgrim;

/**
 * Handed to {@link PilgrimNotificationHandler#handleBackfillVisit}: a visit that could only be
 * matched after the fact.
 */
public class PilgrimSdkBackfillNotification {
    private final Visit visit;

    public PilgrimSdkBackfillNotification(Visit visit) {
        this.visit = visit;
    }

    public Visit getVisit() {
        return visit;
    }
}
