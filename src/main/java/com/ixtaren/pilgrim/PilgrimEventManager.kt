package com.ixtaren.pilgrim

import android.content.Context
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.pilgrim.PilgrimDataStore
import com.ixtaren.internal.pilgrim.PilgrimServices
import com.ixtaren.internal.util.FsLog

/**
 * Sends the SDK's events to the server, on the calling thread.
 */
class PilgrimEventManager(
    private val context: Context,
    private val services: PilgrimServices,
    private val dataStore: PilgrimDataStore,
    private val requests: Requests,
) {
    /** A failure is only logged. */
    fun report(event: PilgrimEvent) {
        val call = services.apiExecutor.execute(requests.buildEvents(listOf(event)))
        if (!call.isSuccessful) {
            FsLog.e("Reporting an event failed: $call")
        }
    }

    fun createReportAndSubmit(daily: Boolean): Unit = throw UnsupportedOperationException("issue 11")

    companion object {
        /** The exception and its causes, outermost first. */
        fun extractExceptions(exception: Exception): List<String> =
            generateSequence<Throwable>(exception) { it.cause }.map { it.toString() }.toList()
    }
}
