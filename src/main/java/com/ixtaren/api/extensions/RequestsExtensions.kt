/*
 * Turns a finished ApiCall into its result or an exception, and records request errors as notes on
 * a log entry.
 */
package com.ixtaren.api.extensions

import app.error.FailureException
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.network.ApiCall
import com.ixtaren.internal.network.FoursquareError
import com.ixtaren.internal.pilgrim.ConfigUpdater
import com.ixtaren.internal.util.ErrorFormatter
import com.ixtaren.pilgrim.PilgrimLogEntry

/**
 * The call's result. A failed call throws IllegalAccessException when the server refused the
 * consumer, else FailureException.
 */
fun <T : FoursquareType> getResponseOrThrow(call: ApiCall<T>, settings: ConfigUpdater, logEntry: PilgrimLogEntry): T {
    val result = call.result
    // Both checks are needed: a call marked successful but carrying no result falls through and
    // ends in FailureException.
    if (call.isSuccessful && result != null) {
        return result
    }
    if (call.error() == FoursquareError.NOT_AUTHORIZED) {
        throw IllegalAccessException("The server refused the consumer: $call")
    }
    throw FailureException("The request failed: $call")
}

/**
 * The note reads "Request error: " followed by ErrorFormatter's text for the exception.
 */
fun logHttpError(logEntry: PilgrimLogEntry, e: Exception) = logEntry.addNote("Request error: " + ErrorFormatter.format(e))
