/*
 * Periodic check-in job: it records the time of the attempt, sends a "still sailing" request and
 * applies whatever configuration comes back. A returned Pilgrim config goes to the config updater,
 * and the engine is reconfigured only when that reports a change; a returned notification config
 * is saved to its store. A failure at any step is logged, reported to the error reporter, and
 * mapped to a retry or a failure by attempt count.
 */
package com.ixtaren.internal.workers.daily;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.ixtaren.api.types.PilgrimConfig;
import com.ixtaren.internal.api.types.NotificationConfig;
import com.ixtaren.internal.network.request.NetworkRequest;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import notification.NotificationConfigStore;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
import com.ixtaren.internal.workers.PilgrimWorker;
import com.ixtaren.pilgrim.LogLevel;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class StillSailingWorker extends PilgrimWorker {
    public StillSailingWorker(@NotNull Context context, @NotNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    private final void syncConfig() {
        Requests requests = Requests.getInstance();
        // Fails fast with a message.
        Objects.requireNonNull(requests, "Requests instance was not set via Requests.init before calling");
        NetworkRequest stillSailingRequest = requests.createStillSailingRequest();
        // getResult makes the request complete on this worker thread before continuing; a null
        // response means there is nothing to apply.
        BasePilgrimResponse basePilgrimResponse = (BasePilgrimResponse) getPilgrim().getRequestExecutor()
                .execute(stillSailingRequest)
                .getResult();
        if (basePilgrimResponse != null) {
            PilgrimConfig pilgrimConfig = basePilgrimResponse.getPilgrimConfig();
            if (pilgrimConfig != null) {
                ConfigUpdater configUpdater = getPilgrim().getConfigUpdater();
                boolean updated = configUpdater.update(getApplicationContext(),
                        pilgrimConfig);
                // Reconfigure runs only when the updater reports a change, so an identical config
                // causes no reconfigure.
                if (updated) {
                    getSdk().reconfigure(getApplicationContext());
                }
            }
            // Handled independently of the Pilgrim config; either one may be absent from the
            // response.
            NotificationConfig notificationConfig = basePilgrimResponse.getNotificationConfig();
            if (notificationConfig != null) {
                NotificationConfigStore notificationConfigStore = getPilgrim().getNotificationConfigStore();
                notificationConfigStore.saveConfig(getApplicationContext(), notificationConfig);
            }
        }
    }

    @NotNull
    @Override
    public Result doWork() {
        try {
            // Written before the request, so the timestamp records attempts, including ones that
            // later fail and retry.
            getPilgrim().getSettings().setLastStillSailingTime(System.currentTimeMillis());
            syncConfig();
        } catch (Exception e) {
            getPilgrim().getLogger().log(LogLevel.ERROR, "Error hitting stillsailing", e);
            getPilgrim().getErrorReporter().reportException(e);
            // Attempts 0 to 2 retry; from the fourth run on the work is marked failed.
            return retryOrFailure();
        }
        return Result.success();
    }
}
