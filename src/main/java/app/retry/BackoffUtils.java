/*
 * Sets a random initial delay of up to four hours on a WorkManager request builder and returns
 * that same builder.
 */
package app.retry;

import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

import kotlin.random.Random;

public final class BackoffUtils {
    private static final int maxDelayMillis = (int)TimeUnit.HOURS.toMillis(4);

    public static final WorkRequest.Builder<?, ?> setRandomBackoff(WorkRequest.Builder<?, ?> builder) {
        int max = BackoffUtils.maxDelayMillis;
        Random rng = Random.Default;
        if (1 <= max) {
            // nextInt(max) yields 0 to max minus 1, so the delay ranges from 1 ms up to 14,400,000
            // ms (four hours) inclusive.
            builder.setInitialDelay(rng.nextInt(max) + 1, TimeUnit.MILLISECONDS);
            return builder;
        }
        throw new IllegalArgumentException("min: 1 larger than max: " + max);
    }
}
