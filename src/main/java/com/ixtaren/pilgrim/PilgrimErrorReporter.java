/*
 * A single-method callback that receives exceptions; each implementation decides where they go.
 */
package com.ixtaren.pilgrim;

/**
 * Reports the SDK's unexpected errors.
 */
public interface PilgrimErrorReporter {
    void reportException(Exception exception);
}
