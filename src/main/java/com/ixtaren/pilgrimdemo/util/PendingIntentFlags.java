package com.ixtaren.pilgrimdemo.util;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {
    /**
     * Adds the mutable flag on Android 12 and later.
     */
    public static final int withMutableFlag(int flags) {
        // Below API 31 flags pass through unchanged; withMutableFlag(0) gives 33554432 on S and
        // later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                ? flags
                : flags | PendingIntent.FLAG_MUTABLE;
    }
}
