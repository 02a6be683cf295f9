/*
 * Logs a failed segment load through FsLog, with the throwable's message and the throwable itself.
 */
package com.ixtaren.pilgrimdemo.main.timeline.details

import com.ixtaren.internal.util.FsLog

object SegmentsErrorLogger: Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        logError(throwable)
    }

    private fun logError(throwable: Throwable) {
        FsLog.e(throwable.message, throwable)
    }
}
