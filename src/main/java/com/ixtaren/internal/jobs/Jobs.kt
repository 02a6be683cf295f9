/*
 * Holds two workers that call the server through the SDK's API executor with requests from
 * Requests.instance, so Requests.init must have run before either does.
 */
package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.pilgrim.GeofenceManager
import com.ixtaren.internal.workers.PilgrimWorker

/** Sends the queued geofence events (input "geofence_events", Base64 of their gzipped JSON). */
class GeofenceEventSubmissionJob(context: Context, params: WorkerParameters) : PilgrimWorker(context, params) {
    /**
     * Succeeds only when the call has no error; otherwise retryOrFailure decides. A missing input
     * string makes the !! throw.
     */
    override fun doWork(): Result =
        if (pilgrim.apiExecutor.execute(Requests.instance!!.buildGeofenceEvents(inputData.getString("geofence_events")!!)).isSuccessful) Result.success()
        else retryOrFailure()
}

/**
 * Fetches the geofences around the last location, for the checksum (input "geofenceChecksum") that
 * the server announced, and lets later replies schedule a fetch again.
 */
class EvernoteFetchGeofencesImmediateJob(context: Context, params: WorkerParameters) : PilgrimWorker(context, params) {
    override fun doWork(): Result {
        val preferences = pilgrim.preferences
        try {
            // With no known location the job ends successfully without fetching.
            val location = pilgrim.speedStrategyFactory().create(applicationContext).lastLocation() ?: return Result.success()
            // A reply without a result returns early, so the area, the geofences and the checksum
            // stay as they were.
            val response = pilgrim.apiExecutor.execute(
                Requests.instance!!.fetchGeofences(location, preferences.sharedPreferences.getString("geofence_checksum", null))
            ).result ?: return retryOrFailure()
            pilgrim.sdkPreferences.setGeofenceArea(Fson.toJson(response.area))
            response.geofences?.let { sdk.getModule(GeofenceManager::class.java).replaceGeofences(it) }
            // The checksum is saved only after the area and the geofences are stored.
            preferences.setGeofenceChecksum(inputData.getString("geofenceChecksum"))
            return Result.success()
        } finally {
            // Runs on every exit, including early returns and exceptions, so fetching is
            // re-enabled even after a failure.
            preferences.setFetchGeofences(true)
        }
    }
}
