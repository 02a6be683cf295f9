/*
 * Wraps a sealed Reason as an exception, taking its message and cause, so callers can branch on
 * the Reason type. Other and LocationNotAvailable append the wrapped error's message, so "timeout"
 * gives "The trip request failed: timeout". A null error, or one with no message, leaves the bare
 * text.
 */
package com.ixtaren.pilgrim

/**
 * Why a journey request failed. The message tells the reason; a wrapped error becomes the cause.
 */
class PilgrimTripException(val reason: Reason) : Exception(reason.message, reason.cause) {

    sealed class Reason(val message: String, val cause: Throwable? = null) {
        object NetworkError : Reason("The trip request failed on the network")
        object TripAlreadyActive : Reason("A trip is already in progress")
        object TripNotActive : Reason("No trip is in progress")
        object PreciseLocationPermissionDenied : Reason("Trips need the precise location permission")
        class Other(val e: Exception? = null) : Reason("The trip request failed" + (e?.message?.let { ": $it" } ?: ""), e)
        class LocationNotAvailable(val err: Throwable?) : Reason("No location is available" + (err?.message?.let { ": $it" } ?: ""), err)
    }
}
