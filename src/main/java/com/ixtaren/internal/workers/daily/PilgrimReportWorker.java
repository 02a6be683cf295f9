/*
 * Background job that builds the daily Pilgrim report and submits it. doWork gathers the
 * application context, the shared Pilgrim services (also cast to a data store) and the Requests
 * singleton, then hands them to a PilgrimEventManager. Any exception, including a missing Requests
 * instance, is logged and becomes a retry while the run attempt count is below 3 (attempts 0, 1
 * and 2), and a failure after that.
 */
package com.ixtaren.internal.workers.daily;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.pilgrim.PilgrimDataStore;
import com.ixtaren.internal.pilgrim.PilgrimServices;
import com.ixtaren.internal.util.FsLog;
import com.ixtaren.internal.workers.PilgrimWorker;
import com.ixtaren.pilgrim.PilgrimEventManager;

import org.jetbrains.annotations.NotNull;

public final class PilgrimReportWorker extends PilgrimWorker {
    public PilgrimReportWorker(@NotNull Context context, @NotNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NotNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            PilgrimServices pilgrim = getPilgrim();
            // The same services object is cast; a ClassCastException here is caught below and
            // handled like any other failure.
            PilgrimDataStore pilgrimDataStore = (PilgrimDataStore) getPilgrim();
            Requests requests = Requests.getInstance();
            if (requests == null) {
                throw new NullPointerException("Requests instance was not set via Requests.init before calling");
            }
            PilgrimEventManager pilgrimEventManager = new PilgrimEventManager(context, pilgrim, pilgrimDataStore,
                    requests);
            pilgrimEventManager.createReportAndSubmit(true);
        } catch (Exception e) {
            FsLog.e("Failed to run Daily Pilgrim Report", e);
            return retryOrFailure();
        }
        return Result.success();
    }
}
