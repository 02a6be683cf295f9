/*
 * Base class for coroutine-based workers that need the shared Pilgrim services. The constructor
 * checks that the engine singleton exists, creates the PilgrimManager singleton from the worker's
 * context if it is absent, and keeps it so subclasses reach it through getPilgrim. Construction
 * throws when the engine is not set up, so no subclass can run before that.
 */
package com.ixtaren.internal.workers;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.ixtaren.internal.pilgrim.PilgrimEngine;
import com.ixtaren.internal.pilgrim.PilgrimManager;
import com.ixtaren.internal.pilgrim.PilgrimServices;

import org.jetbrains.annotations.NotNull;

/**
 * This is used as a wrapper around the CoroutineWorker to inject up the PilgrimManager, and reduce
 * boilerplate.
 */
public abstract class PilgrimCoroutineWorker extends CoroutineWorker {

    private final PilgrimServices pilgrim;

    public PilgrimCoroutineWorker(@NotNull Context context,
                                  @NotNull WorkerParameters workerParameters) {
        super(context, workerParameters);

        //make sure SDK exists here
        PilgrimEngine sdk = PilgrimEngine.getInstance();
        // Failing here stops the worker before any subclass code runs.
        if (sdk == null) {
            throw new IllegalStateException(
                    "Pilgrim SDK was not initialized properly! Please specify your client id and secret in " +
                            "PilgrimSdk.Builder to initialize Pilgrim");
        }

        //init PilgrimManager with the provided context
        if (PilgrimManager.getInstance() == null) {
            // The manager is created only when getInstance returns null; otherwise the existing
            // instance is reused.
            PilgrimManager.setInstance(new PilgrimManager(context, null));
        }
        PilgrimServices pilgrim = PilgrimManager.getInstance();
        // The assert only documents that getInstance is non-null after the set above.
        assert pilgrim != null;
        this.pilgrim = pilgrim;
    }

    @NotNull
    protected final PilgrimServices getPilgrim() {
        return pilgrim;
    }
}
