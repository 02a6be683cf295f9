/*
 * Server-tracked trip, with Status.isInProgress separating live states from finished ones. The
 * companion reads, overwrites and removes one JSON copy of the current trip under a single
 * preferences key, so at most one trip is current at a time. A geofence destination's boundary
 * goes through Fson's boundary adapter.
 */
package com.ixtaren.api.types

import android.content.Context
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.pilgrim.PilgrimPreferences

/**
 * A trip to a destination venue or geofence, as the server tracks it. [start] and [eta] are epoch
 * milliseconds. The current trip is kept in the SDK's preferences.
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

    companion object {
        private const val KEY_CURRENT_TRIP = "pilgrimsdk_current_trip"

        /**
         * Returns null when no trip is stored: the preference default is null, and Fson reads a
         * null string as null.
         */
        @JvmStatic
        fun getCurrentTrip(context: Context): Journey? =
            Fson.fromJson(PilgrimPreferences.init(context).sharedPreferences.getString(KEY_CURRENT_TRIP, null), Journey::class.java)

        /**
         * Replaces any stored trip; apply() writes to disk asynchronously, but a getCurrentTrip
         * right afterwards already sees the new value from the in-memory preferences.
         */
        @JvmStatic
        fun saveCurrentTrip(context: Context, journey: Journey) =
            PilgrimPreferences.init(context).sharedPreferences.edit().putString(KEY_CURRENT_TRIP, Fson.toJson(journey)).apply()

        @JvmStatic
        fun clearTrip(context: Context) = PilgrimPreferences.init(context).sharedPreferences.edit().remove(KEY_CURRENT_TRIP).apply()
    }
}
