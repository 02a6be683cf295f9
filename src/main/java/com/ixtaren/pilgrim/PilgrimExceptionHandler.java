/*
 * Sends an exception, with its stack trace, to the SDK's error log under the fixed tag.
 */
package com.ixtaren.pilgrim;

import com.ixtaren.internal.util.FsLog;

/**
 * Logs the exceptions the app's handlers throw, which the SDK otherwise swallows.
 */
public class PilgrimExceptionHandler {
    public void logException(Exception exception) {
        FsLog.e("A Pilgrim handler failed", exception);
    }
}
