/*
 * Wraps android.util.Log in static calls at debug and error priority. The error forms without a
 * tag log under the fixed tag, so only tagged calls pick their own Logcat tag.
 */
package com.ixtaren.internal.util;

import android.util.Log;

/**
 * The SDK's logging to Logcat. Calls without a tag use {@link #TAG}.
 */
public final class FsLog {
    public static final String TAG = "FsLog";

    private FsLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Log.e adds the throwable's stack trace after the message.
     */
    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
