/*
 * Adds FLAG_IMMUTABLE on API 23 and later, where the flag exists; on older releases the flags pass
 * through unchanged.
 */
package app.data.db;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Flags for the SDK's PendingIntents that are sent as made: immutable, which Android 12 requires
 * them to say.
 */
public final class PendingIntentFlags {
    private PendingIntentFlags() {
    }

    public static int adjust(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
