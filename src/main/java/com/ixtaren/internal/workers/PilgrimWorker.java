package com.ixtaren.internal.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixtaren.internal.pilgrim.PilgrimEngine;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.pilgrim.PilgrimServices;

import org.jetbrains.annotations.NotNull;

/**
 * This is used as a wrapper around the Worker to inject up the PilgrimManager, and reduce
 * boilerplate.
 */
public abstract class PilgrimWorker extends Worker {

    private final PilgrimServices pilgrim;
    private final PilgrimEngine sdk;

    public PilgrimWorker(@NotNull Context context,
                         @NotNull WorkerParameters workerParameters) {
        super(context, workerParameters);

        //make sure SDK exists here
        PilgrimEngine sdk = PilgrimEngine.getInstance();
        // Construction fails, so doWork never runs, unless the engine singleton was set up first.
        if (sdk == null) {
            throw new IllegalStateException(
                    "Pilgrim SDK was not initialized properly! Please specify your client id and secret in " +
                            "PilgrimSdk.Builder to initialize Pilgrim");
        }
        this.sdk = sdk;

        //init PilgrimManager with the provided context
        if (PilgrimManager.getInstance() == null) {
            // A manager is created only when none exists, so an existing one is kept and shared
            // with PilgrimCoroutineWorker.
            PilgrimManager.setInstance(new PilgrimManager(context, null));
        }
        PilgrimServices pilgrim = PilgrimManager.getInstance();
        assert pilgrim != null;
        this.pilgrim = pilgrim;
    }

    @NotNull
    protected final Result retryOrFailure() {
        // The run attempt count starts at 0, so attempts 0, 1 and 2 retry, and the fourth run,
        // with count 3, fails for good.
        if (getRunAttemptCount() < 3) {
            return Result.retry();
        } else {
            return Result.failure();
        }
    }

    @NotNull
    protected final PilgrimEngine getSdk() {
        return sdk;
    }

    @NotNull
    protected final PilgrimServices getPilgrim() {
        return pilgrim;
    }

    // Returns the given result unchanged; the tag is not used
    @NotNull
    protected final Result passThroughResult(String tag, Result result) {
        return result;
    }
}
