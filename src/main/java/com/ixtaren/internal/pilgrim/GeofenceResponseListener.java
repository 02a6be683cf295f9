/*
 * Watches intercepted API responses for a change in the server's geofence checksum. It reacts
 * either by clearing stored geofences or by queueing a one-off background fetch. onResponse runs
 * under a per-instance lock, reads the last checksum from shared preferences and compares it with
 * the one the response carries. A "fetch_geofences" preference flag acts as a gate: it is set to
 * false when a fetch is queued and set back to true if the handling throws, so a failed attempt
 * lets a later response try again.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import sdk.internal.core.data.store.StateUtils;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;
import com.ixtaren.internal.jobs.EvernoteFetchGeofencesImmediateJob;
import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.internal.network.response.FetchGeofencesResponse;
import com.ixtaren.pilgrim.LogLevel;

/**
 * Implementation of a {@link ResponseInterceptor.ResponseListener} that schedules a geofence fetch when an
 * intercepted API response carries a new geofence checksum.
 */
public final class GeofenceResponseListener implements ResponseInterceptor.ResponseListener {
    private final Context context;
    private final GeofenceManager feature;
    /**
     * Private monitor, so that concurrent responses do the checksum comparison and the flag update
     * one at a time within this instance.
     */
    private final Object lock;

    public GeofenceResponseListener(Context context, GeofenceManager feature) {
        this.context = context;
        this.feature = feature;
        this.lock = new Object();
    }

    @Override
    public <T extends FoursquareType> void onResponse(ResponseV2<T> response) {
        synchronized (lock) {
            PilgrimPreferences prefs = feature.getServices().getPreferences();
            try {
                // Null responses or null results are ignored and leave the preferences untouched.
                if (response == null || response.getResult() == null) {
                    return;
                }
                T result = response.getResult();
                // Short-circuit - this is already handled
                if (!(result instanceof BasePilgrimResponse) || result instanceof FetchGeofencesResponse) {
                    return;
                }
                String oldGeofenceCheckSum = prefs.getSharedPreferences().getString("geofence_checksum", null);
                String newGeofenceCheckSum = ((BasePilgrimResponse) result).getGeofenceChecksum();
                // Geofences are cleared only when a checksum was stored and the server now sends
                // none; if neither side has a checksum, both checks fail and nothing happens.
                if (oldGeofenceCheckSum != null && newGeofenceCheckSum == null) {
                    // Explicitly destroy all geofences and set the new checksum to null
                    feature.clearGeofences();
                    prefs.setGeofenceChecksum(newGeofenceCheckSum);
                    return;
                }
                // A fetch is wanted only when the new checksum is present and differs from the
                // stored one, e.g. stored "a" and new "b", or nothing stored and new "a"; equal
                // checksums do nothing.
                if (newGeofenceCheckSum != null && !newGeofenceCheckSum.equals(oldGeofenceCheckSum)) {
                    // The flag defaults to true when it was never written, so the first change
                    // queues a fetch; clearing it before enqueueing stops later responses from
                    // queueing more until it is set back.
                    if (prefs.getSharedPreferences().getBoolean("fetch_geofences", true)) {
                        prefs.setFetchGeofences(false);
                        // The new checksum travels to the job in its input data under
                        // "geofenceChecksum"; the stored checksum preference is not updated on
                        // this path.
                        OneTimeWorkRequest request = ((OneTimeWorkRequest.Builder) StateUtils.applyDefaults(
                                new OneTimeWorkRequest.Builder(EvernoteFetchGeofencesImmediateJob.class)))
                                .setInputData(StateUtils.putDefaults(new Data.Builder(), 0L, 1)
                                        .putString("geofenceChecksum", newGeofenceCheckSum).build())
                                .build();
                        // With KEEP, a pending unique work item of this name is kept and the new
                        // request is dropped, so repeated triggers do not stack fetches.
                        WorkManager.getInstance(context)
                                .enqueueUniqueWork("EvernoteFetchGeofencesImmediateJob", ExistingWorkPolicy.KEEP, request);
                    }
                }
            } catch (Exception e) {
                feature.getServices().getLogger()
                        .logWithError(LogLevel.DEBUG, "Something went wrong while intercepting response for geofences", e);
                // Re-arms the gate so the next changed checksum can queue a fetch after this
                // failure.
                prefs.setFetchGeofences(true);
            }
        }
    }
}
