/*
 * Builds event and report requests and runs them synchronously through the services' API executor.
 * report sends one event and only logs a failed call. createReportAndSubmit counts stored daily
 * records and motion events since a cutoff and throws when the call fails, so its caller must
 * catch. The companion turns an exception's cause chain into strings.
 */
package com.ixtaren.pilgrim

import android.content.Context
import app.error.FailureException
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.internal.data.db.tables.DailyRecordsTable
import com.ixtaren.internal.data.db.tables.MotionEventsTable
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.pilgrim.PilgrimDataStore
import com.ixtaren.internal.pilgrim.PilgrimServices
import com.ixtaren.internal.util.FsLog
import java.util.concurrent.TimeUnit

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
        // The event is sent alone, as a one-element list.
        val call = services.apiExecutor.execute(requests.buildEvents(listOf(event)))
        if (!call.isSuccessful) {
            FsLog.e("Reporting an event failed: $call")
        }
    }

    /**
     * Sends the server a report of what the SDK collected, of the last day when [daily], else of all
     * it keeps: how many locations it got and activities the user entered. Throws when it was not taken.
     */
    fun createReportAndSubmit(daily: Boolean) {
        // A cutoff of 0 counts every kept row since the epoch. The daily case uses now minus
        // 86,400,000 ms.
        val since = if (daily) System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1) else 0L
        val database = dataStore.database
        // Both counts use the same cutoff that the request carries, so the report's window matches
        // its numbers.
        val call = services.apiExecutor.execute(requests.buildReport(since,
            database.table(DailyRecordsTable::class.java).countSince(since), database.table(MotionEventsTable::class.java).countSince(since)))
        if (!call.isSuccessful) {
            throw FailureException("Submitting the report failed: $call")
        }
    }

    /**
     * Each element is the throwable's toString, its class name followed by the message, such as
     * "java.io.IOException: timeout" and then one line per cause.
     */
    companion object {
        /** The exception and its causes, outermost first. */
        fun extractExceptions(exception: Exception): List<String> =
            generateSequence<Throwable>(exception) { it.cause }.map { it.toString() }.toList()
    }
}
