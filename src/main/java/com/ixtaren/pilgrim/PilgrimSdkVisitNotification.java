/*
 * Pairs a visit with the location fix behind it for the handler's visit callback. Both are stored
 * as given, and the constructor does not check either for null.
 */
package com.ixtaren.pilgrim;

import com.ixtaren.api.FoursquareLocation;

/**
 * Handed to {@link PilgrimNotificationHandler#handleVisit}: an arrival or a departure, with the
 * location fix that triggered it.
 */
public class PilgrimSdkVisitNotification {
    private final Visit visit;
    private final FoursquareLocation location;

    public PilgrimSdkVisitNotification(Visit visit, FoursquareLocation location) {
        this.visit = visit;
        this.location = location;
    }

    public Visit getVisit() {
        return visit;
    }

    public FoursquareLocation getLocation() {
        return location;
    }
}
