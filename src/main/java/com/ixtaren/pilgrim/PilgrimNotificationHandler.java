/*
 * The SDK calls one of these methods for each result it detects, passing a context and a
 * notification object. Backfilled visits come through their own method, apart from visits reported
 * as they happen, so an app must decide how to treat both kinds.
 */
package com.ixtaren.pilgrim;

import android.content.Context;

import com.ixtaren.api.types.Journey;

/**
 * The app's receiver for what the SDK detects. Visits must be handled; the other callbacks do
 * nothing unless overridden.
 */
public abstract class PilgrimNotificationHandler {

    public abstract void handleVisit(Context context, PilgrimSdkVisitNotification notification);

    public abstract void handleBackfillVisit(Context context, PilgrimSdkBackfillNotification notification);

    public void handleUserStateChange(Context context, PilgrimSdkUserStateNotification notification) {
    }

    public void handleGeofenceEventNotification(Context context, PilgrimSdkGeofenceEventNotification notification) {
    }

    public void handleJourneyUpdate(Context context, Journey journey) {
    }
}
