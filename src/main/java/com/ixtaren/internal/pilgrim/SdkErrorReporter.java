/*
 * Sends SDK exceptions to the server as error-level events once the SDK is initialized.
 * reportException skips FailureException and IllegalAccessException entirely. For each report it
 * builds a fresh PilgrimEventManager from the PilgrimManager and Requests singletons, then wraps
 * the exception message and its extracted exception list in a timestamped ERROR event. When the
 * SDK is not initialized it only writes a debug log line.
 */
package com.ixtaren.internal.pilgrim;

import app.error.FailureException;

import com.ixtaren.api.types.events.EventLevel;
import com.ixtaren.api.types.events.PilgrimEvent;
import com.ixtaren.internal.network.request.Requests;
import com.ixtaren.internal.util.FsLog;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimEventManager;
import com.ixtaren.pilgrim.PilgrimSdk;

import java.util.Objects;

public final class SdkErrorReporter implements PilgrimErrorReporter {
    @Override
    public void reportException(Exception ex) {
        // Skipped exception types on an initialized SDK produce neither an event nor a log line;
        // the else branch logs only when the SDK is not initialized.
        if (!(ex instanceof FailureException) && !(ex instanceof IllegalAccessException)
                && PilgrimSdk.Companion.isInitialized$pilgrimsdk_library_release()) {
            PilgrimManager manager = Objects.requireNonNull(PilgrimManager.getInstance());
            // Checked on its own line so that a missing Requests instance fails with an
            // explanatory NullPointerException before the event manager is built.
            Objects.requireNonNull(Requests.getInstance(), "Requests instance was not set via Requests.init before calling");
            PilgrimEventManager eventManager = new PilgrimEventManager(
                    manager.getContext(), manager, manager,
                    Objects.requireNonNull(Requests.getInstance()));
            eventManager.report(
                    new PilgrimEvent(
                            System.currentTimeMillis(),
                            EventLevel.ERROR,
                            ex.getMessage(),
                            PilgrimEventManager.Companion.extractExceptions(ex)));
        } else if (!PilgrimSdk.Companion.isInitialized$pilgrimsdk_library_release()) {
            FsLog.d("PilgrimErrorReporter", "Cannot submit an event, SDK not initialized");
        }
    }
}
