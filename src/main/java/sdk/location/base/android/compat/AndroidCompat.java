/*
 * Static helpers that pick PendingIntent flags and WorkManager options by Build.VERSION.SDK_INT,
 * wait on Play services tasks, and put a timestamp into work Data.
 */
package sdk.location.base.android.compat;

import android.app.PendingIntent;
import android.os.Build;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

/**
 * What differs between Android releases for the SDK's PendingIntents and work requests.
 */
public final class AndroidCompat {
    private AndroidCompat() {
    }

    /** Adds FLAG_MUTABLE from Android 12 on: Play services fills the results into these intents. */
    public static int getPendingIntentCompatFlag(int flags) {
        // On API 31 or higher, flags of 0 become FLAG_MUTABLE; below it the given flags come back
        // unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_MUTABLE : flags;
    }

    /** Waits for the task to finish; a failure is left for the caller to read from the task. */
    public static void await(Task<?> task) throws InterruptedException {
        try {
            // Tasks.await blocks the calling thread, so this must not run on the main thread. An
            // InterruptedException still reaches the caller.
            Tasks.await(task);
        } catch (ExecutionException e) {
            // the task holds the failure
        }
    }

    /**
     * Expedited from Android 12 on, where background work may otherwise wait; before it, expedited
     * work would need a foreground notification.
     */
    public static WorkRequest.Builder compatBuilder(OneTimeWorkRequest.Builder builder) {
        // RUN_AS_NON_EXPEDITED_WORK_REQUEST lets the work run as ordinary work, rather than be
        // dropped, once the app's expedited quota is used up.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST) : builder;
    }

    /** putTimestamp with Kotlin's default arguments: bit 1 of the mask stands for "now". */
    public static Data.Builder putTimestamp$default(Data.Builder builder, long time, int mask) {
        return builder.putLong("timestamp", (mask & 1) != 0 ? System.currentTimeMillis() : time);
    }
}
