/*
 * Wraps one location with the context used to check the battery and to match the location against
 * the user's places. A search caller asks isBatteryOk() before searching and getLocationType() to
 * tag the search.
 */
package com.ixtaren.internal.pilgrim;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.util.DeviceUtils;
import com.ixtaren.pilgrim.LocationType;

import sdk.internal.core.places.PlaceMatcher;

/**
 * The inputs of a place search made at one location: the battery level, and the kind of place the
 * SDK takes the location for.
 */
public final class SearchHelper {
    /** Below this battery level in percent the SDK does not search. */
    private static final int LOW_BATTERY = 15;

    private final Context context;
    private final FoursquareLocation location;

    public SearchHelper(FoursquareLocation location) {
        this(null, null, location);
    }

    public SearchHelper(Context context, ConfigUpdater settings, FoursquareLocation location) {
        this.context = context;
        this.location = location;
    }

    public FoursquareLocation location() {
        return location;
    }

    /** The battery level in percent, or -1 when the device does not tell it. */
    public int batteryLevel() {
        return DeviceUtils.getCurrentBatteryLevel(context);
    }

    public boolean isBatteryOk() {
        int level = batteryLevel();
        // An unknown level (-1) counts as OK, so the search still goes ahead on devices that do
        // not report battery. For example, 14 gives false, while 15 and -1 give true.
        return level < 0 || level >= LOW_BATTERY;
    }

    /** HOME or WORK when the location is at one of the user's, else UNKNOWN. */
    public LocationType getLocationType() {
        // Relies on PlaceMatcher to compare the location with the user's stored places and takes
        // the type of whatever place it returns.
        return PlaceMatcher.findPlace(context, location).getType();
    }
}
