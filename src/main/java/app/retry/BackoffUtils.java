package app.retry;

import androidx.work.n;

import com.ixtaren.internal.util.RandomUtils;

import java.util.concurrent.TimeUnit;

import kotlin.l0.c_2;

public final class BackoffUtils {
    /**
     * Four hours in milliseconds: 4 * 3,600,000 = 14,400,000, which fits in an int.
     */
    private static final int maxDelayMillis = (int)TimeUnit.HOURS.toMillis((long)4);

    public static final n.a setRandomBackoff(n.a builder) {
        int max = BackoffUtils.maxDelayMillis;
        RandomUtils randomUtils = RandomUtils.INSTANCE;
        c_2 rng = c_2.g;
        // This check always passes for the four-hour constant; the throw is reached only if max
        // falls below 1.
        if (1 <= max) {
            max = max - 1 + 1;
            builder.f((long)rng.c(max) + 1, TimeUnit.MILLISECONDS);
            return builder;
        }
        throw new IllegalArgumentException("min: 1 larger than max: " + max);
    }
}
