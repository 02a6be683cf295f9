/*
 * Adds to the common reply fields a trip's new status and estimated arrival. The eta is a
 * primitive long, so it reads 0 when the reply omitted it.
 */
package com.ixtaren.internal.network.response;

import com.ixtaren.api.types.Journey;

/**
 * A trip's status and estimated arrival (epoch milliseconds) after a new location.
 */
public final class UpdateTripResponse extends BasePilgrimResponse {
    private Journey.Status status;
    private long eta;

    public Journey.Status getStatus() {
        return status;
    }

    public long getEta() {
        return eta;
    }
}
