/*
 * Decides when the SDK holds back from the server. One check is a daily cap read from stored ping
 * counters; the other asks whether a location has left a stop region grown by a factor. It also
 * formats a location for log lines.
 */
package com.ixtaren.internal.util;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.StopRegion;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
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
        // The stored count only matters while the last ping's day is today. Once the day changes
        // the cap no longer applies, even before the counter is updated.
        return last != null && PilgrimPreferences.isSameDay(last, new Date())
                && preferences.getPingsOnLastPingDay() >= MAX_PINGS_PER_DAY;
    }

    /** True when the location is farther from the region's center than factor times its radius; never without a region. */
    public static boolean isOutsideRegion(FoursquareLocation location, double factor, StopRegion region, ConfigUpdater settings) {
        // For example, radius 100 m and factor 1.5 give a 150 m limit, so a location 160 m from
        // the center is outside. Exactly 150 m is not.
        return region != null && GeoUtils.distance(location.getLat(), location.getLng(), region.getLat(), region.getLng()) > region.getRadius() * factor;
    }

    public static String toLogString(FoursquareLocation location) {
        // The accuracy and the time are printed as the location returns them, with no rounding or
        // date formatting.
        return "(" + location.getLat() + ", " + location.getLng() + ") +/-" + location.getAccuracy() + " m at " + location.getTime();
    }
}
