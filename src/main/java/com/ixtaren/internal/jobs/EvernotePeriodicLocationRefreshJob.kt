/*
 * Runs as a WorkManager worker that waits for the fused provider's last known location and hands
 * it to the SDK as a periodic refresh wakeup.
 */
package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.WorkerParameters
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.workers.PilgrimWorker

/** Hands the engine the last known location every period, when the server asks for it. */
class EvernotePeriodicLocationRefreshJob(context: Context, params: WorkerParameters) : PilgrimWorker(context, params) {
    override fun doWork(): Result {
        // Tasks.await blocks this worker thread until the task ends and throws if the task failed.
        val location = Tasks.await(LocationServices.getFusedLocationProviderClient(applicationContext).lastLocation)
        if (location != null) {
            sdk.handleLocations(listOf(FoursquareLocation(location)), BackgroundWakeupSource.PERIODIC_REFRESH)
        }
        // Succeeds even when no location was cached, so no retry is scheduled.
        return Result.success()
    }
}
