package com.ixtaren.api.types

import com.ixtaren.api.types.geofence.Geofence

/**
 * A trip to a destination venue or geofence, as the server tracks it. [start] and [eta] are epoch
 * milliseconds.
 */
data class Journey(
    val tripId: String,
    val status: Status,
    val destinationVenue: Venue?,
    val destinationGeofence: Geofence?,
    val start: Long,
    val eta: Long,
) {
    enum class Status {
        IN_PROGRESS,
        APPROACHING,
        ARRIVED,
        CANCELED,
        COMPLETED;

        /** True until the trip is canceled or completed. */
        val isInProgress: Boolean
            get() = this == IN_PROGRESS || this == APPROACHING || this == ARRIVED
    }
}
