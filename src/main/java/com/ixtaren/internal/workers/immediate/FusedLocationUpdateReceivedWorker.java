/*
 * Hands batches of fused-location updates to the Pilgrim engine through WorkManager.
 * Companion.enqueue serializes the locations to JSON under a fixed input key and schedules a
 * tagged one-time request; doWork later reads that key back, parses the list and passes it to the
 * engine as a continuous fused wakeup. An empty batch is logged and treated as success, while a
 * missing key or an uninitialized engine throws.
 */
package com.ixtaren.internal.workers.immediate;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.internal.pilgrim.PilgrimEngine;
import com.ixtaren.internal.workers.PilgrimCoroutineWorker;
import com.ixtaren.pilgrim.LogLevel;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FusedLocationUpdateReceivedWorker extends PilgrimCoroutineWorker {
    public static final Companion Companion = new Companion();

    public FusedLocationUpdateReceivedWorker(@NotNull Context context, @NotNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Nullable
    @Override
    public Object doWork(@NotNull Continuation<? super Result> continuation) {
        Data inputData = getInputData();
        // This key must match the one written in Companion.enqueue.
        String locationsJson = inputData.getString("FusedLocationUpdateReceivedWorker.EXTRA_LOCATIONS");
        if (locationsJson == null) {
            // A missing key throws instead of returning a Result.
            throw new IllegalArgumentException(
                    "Need to pass required param FusedLocationUpdateReceivedWorker.EXTRA_LOCATIONS");
        }
        // The JSON was written with FusedLocationTypeToken; this token describes the same list
        // type, so the round trip yields the same locations.
        List<FoursquareLocation> locations = (List<FoursquareLocation>) Fson.fromJson(locationsJson, new LocationListTypeToken());
        if (locations.isEmpty()) {
            getPilgrim().getLogger().logMessage(LogLevel.INFO,
                    "Fused Location API fired, but had no locations, so we can't do anything useful. Ignoring.");
            return Result.success();
        }

        // Fetched again for use here; the base constructor already rejected a null engine when the
        // worker was built.
        PilgrimEngine sdk = PilgrimEngine.getInstance();
        if (sdk == null) {
            throw new IllegalStateException(
                    "Pilgrim SDK was not initialized properly! Please specify your client id and secret in " +
                            "PilgrimSdk.Builder to initialize Pilgrim");
        }
        // Nothing here suspends, so the Result is returned directly and the continuation is never
        // used.
        sdk.handleLocations(locations, BackgroundWakeupSource.FUSED_CONTINUOUS);

        return Result.success();
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Input Data has a size limit in WorkManager, so a very large batch can make the builder
         * below throw.
         */
        public final void enqueue(@NotNull Context context, @NotNull List<FoursquareLocation> locations) {
            OneTimeWorkRequest fusedLocationUpdateReceivedWorkRequest =
                    new OneTimeWorkRequest.Builder(FusedLocationUpdateReceivedWorker.class)
                    .setInputData(new Data.Builder()
                            .putString("FusedLocationUpdateReceivedWorker.EXTRA_LOCATIONS",
                                    Fson.toJson(locations, new FusedLocationTypeToken()))
                            .build())
                    .addTag("FusedLocationUpdateReceivedWorker")
                    .build();
            // Each call enqueues a separate, non-unique request; the shared tag lets all of them
            // be found or cancelled together.
            WorkManager.getInstance(context).enqueue(fusedLocationUpdateReceivedWorkRequest);
        }
    }
}
