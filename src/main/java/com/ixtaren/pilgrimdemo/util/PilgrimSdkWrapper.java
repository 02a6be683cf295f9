/*
 * Gives callers an object they can inject in place of the SDK's static entry points, binding the
 * stored Context to each call that needs one. Four methods call the SDK companion directly, three
 * query FrequentLocations, and getCurrentLocation and getUserState go through the SDK instance
 * returned by get().
 */
package com.ixtaren.pilgrimdemo.util;

import android.content.Context;

import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.internal.pilgrim.LastKnownUserState;
import com.ixtaren.pilgrim.CurrentLocation;
import com.ixtaren.pilgrim.FrequentLocations;
import com.ixtaren.pilgrim.PilgrimSdk;
import com.ixtaren.pilgrim.Result;
import com.ixtaren.pilgrim.VisitFeedback;
import com.ixtaren.pilgrimdemo.model.PilgrimVisit;

import java.util.List;

/**
 * Thin wrapper that gets the PilgrimSdk instance and hides some static methods
 */
public final class PilgrimSdkWrapper {

    private final Context context;

    public PilgrimSdkWrapper(Context context) {
        this.context = context;
    }

    public final void clearAllData() {
        PilgrimSdk.Companion.clearAllData(context);
    }

    public final void leaveVisitFeedback(PilgrimVisit visit, boolean correct) {
        // Only the visit's id is sent; true maps to CONFIRM, false to DENY, and the third argument
        // is passed as null.
        PilgrimSdk.Companion.leaveVisitFeedback(visit.getPilgrimVisitId(), (correct
                        ? VisitFeedback.CONFIRM
                        : VisitFeedback.DENY), null);
    }

    public final List<Geofence> getCachedGeofences() {
        return PilgrimSdk.Companion.getCachedGeofences();
    }

    public final Result<CurrentLocation, Exception> getCurrentLocation() {
        return PilgrimSdk.Companion.get().getCurrentLocation();
    }

    public final boolean hasHomeLocations() {
        // True when at least one home location is returned; hasHomeOrWork below leaves the
        // combined check to FrequentLocations itself.
        return !FrequentLocations.getHomeLocations(context).isEmpty();
    }

    public final boolean hasHomeOrWork() {
        return FrequentLocations.hasHomeOrWork(context);
    }

    public final boolean hasWorkLocations() {
        return !FrequentLocations.getWorkLocations(context).isEmpty();
    }

    public final void stop() {
        PilgrimSdk.Companion.stop(context);
    }

    public final LastKnownUserState getUserState() {
        return PilgrimSdk.Companion.get().getUserState();
    }
}
