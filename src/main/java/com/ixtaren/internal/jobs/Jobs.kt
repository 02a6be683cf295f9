package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** Sends the queued geofence events (input "geofence_events"). */
class GeofenceEventSubmissionJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = throw UnsupportedOperationException("issue 7")
}

/** Fetches the geofences whose checksum (input "geofenceChecksum") the server announced. */
class EvernoteFetchGeofencesImmediateJob(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = throw UnsupportedOperationException("issue 7")
}
