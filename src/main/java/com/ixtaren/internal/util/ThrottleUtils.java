package com.ixtaren.internal.util;

import com.ixtaren.internal.pilgrim.PilgrimPreferences;

import java.util.Date;

/**
 * Limits on how often the SDK asks the server.
 */
public final class ThrottleUtils {
    /** The most search pings the SDK makes in one day. */
    public static final int MAX_PINGS_PER_DAY = 200;

    private ThrottleUtils() {
    }

    /** True when today's search pings have reached {@link #MAX_PINGS_PER_DAY}. */
    public static boolean isThrottledForToday(PilgrimPreferences preferences) {
        Date last = preferences.getLastPingDate();
        return last != null && PilgrimPreferences.isSameDay(last, new Date())
                && preferences.getPingsOnLastPingDay() >= MAX_PINGS_PER_DAY;
    }
}
