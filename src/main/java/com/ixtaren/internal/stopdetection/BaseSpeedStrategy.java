/*
 * Keeps the speed-based stop detection's state in SharedPreferences: the last two locations, the
 * speed stored as raw double bits, and the motion state. Each location gets a new instance from
 * Factory. Callers use validate to decide whether the location counts, update to add it and
 * recompute the speed, then evaluate to change the state. Subclasses read and write only through
 * the protected accessors, so every instance shares the same stored state.
 */
package com.ixtaren.internal.stopdetection;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.Logger;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
import com.ixtaren.internal.pilgrim.PilgrimServices;
import com.ixtaren.internal.util.ThrottleUtils;

import java.util.List;

/**
 * Tells from the locations whether the user is moving or stopped. A strategy is made for each
 * location; its state (the last two locations, the speed and the motion state) is kept in the SDK's
 * preferences, so each continues from the last. Before two locations are known the speed is unknown
 * and the user counts as moving.
 */
public abstract class BaseSpeedStrategy {
    private static final String KEY_LAST = "pilgrimsdk_speed_last_location";
    private static final String KEY_PREVIOUS = "pilgrimsdk_speed_previous_location";
    private static final String KEY_SPEED = "pilgrimsdk_speed";
    private static final String KEY_STATE = "pilgrimsdk_motion_state";

    protected final ConfigUpdater settings;
    /**
     * Shared with the rest of the SDK's preferences. These keys alone hold all of the strategy's
     * state.
     */
    private final SharedPreferences preferences;

    protected BaseSpeedStrategy(ConfigUpdater settings, SharedPreferences preferences) {
        this.settings = settings;
        this.preferences = preferences;
    }

    public enum MotionState {
        MOVING,
        STOPPED;

        public boolean isMoving() {
            return this == MOVING;
        }
    }

    /** Whether a location can count for the speed. */
    public enum LocationValidity {
        VALID,
        INACCURATE,
        NOT_NEWER;

        public boolean isValid() {
            return this == VALID;
        }
    }

    /** Takes the location after the last one, with a new speed from the two. */
    public abstract void update(FoursquareLocation location, GoogleMotionReading reading, List<GoogleMotionReading> recentReadings,
            PilgrimServices services);

    /** Sets the motion state from the speed. */
    public abstract void evaluate(Context context, Logger logger);

    public abstract Object algorithmState();

    /** Locations of 200 m accuracy or worse, or not newer than the last one, do not count. */
    public LocationValidity validate(FoursquareLocation location, PilgrimServices services) {
        FoursquareLocation last = lastLocation();
        // Accuracy is checked first, so a location with 250 m accuracy reads INACCURATE even when
        // it is newer.
        if (location.getAccuracy() >= 200) {
            return LocationValidity.INACCURATE;
        }
        // The first location ever (no last) with 50 m accuracy is VALID. A location whose time
        // equals the last one's is NOT_NEWER, which keeps a zero time gap out of the speed.
        return last != null && location.getTime() <= last.getTime() ? LocationValidity.NOT_NEWER : LocationValidity.VALID;
    }

    public FoursquareLocation lastLocation() {
        return Fson.fromJson(preferences.getString(KEY_LAST, null), FoursquareLocation.class);
    }

    protected FoursquareLocation previousLocation() {
        return Fson.fromJson(preferences.getString(KEY_PREVIOUS, null), FoursquareLocation.class);
    }

    protected void setLastLocation(FoursquareLocation location) {
        // Moves the old last location into previous and writes the new one in a single edit, so
        // the two always remain consecutive.
        preferences.edit().putString(KEY_PREVIOUS, preferences.getString(KEY_LAST, null)).putString(KEY_LAST, Fson.toJson(location)).apply();
    }

    /** The speed in meters per second, or NaN before two locations are known. */
    public double speed() {
        // SharedPreferences has no double type, so the speed is stored as its long bits, and the
        // default is NaN's bits.
        return Double.longBitsToDouble(preferences.getLong(KEY_SPEED, Double.doubleToLongBits(Double.NaN)));
    }

    protected void setSpeed(double speed) {
        preferences.edit().putLong(KEY_SPEED, Double.doubleToLongBits(speed)).apply();
    }

    public MotionState motionState() {
        // Moving when nothing is stored, so detection begins as if the user were moving.
        return MotionState.valueOf(preferences.getString(KEY_STATE, MotionState.MOVING.name()));
    }

    protected void setMotionState(MotionState state) {
        preferences.edit().putString(KEY_STATE, state.name()).apply();
    }

    public String lastLocationsDescription() {
        FoursquareLocation previous = previousLocation();
        FoursquareLocation last = lastLocation();
        // Prints "none" for a missing location. For example, after one location the result is
        // "none then" followed by that location.
        return (previous == null ? "none" : ThrottleUtils.toLogString(previous)) + " then " + (last == null ? "none" : ThrottleUtils.toLogString(last));
    }

    /** Makes the strategy of the stop-detection algorithm in the settings. */
    public static final class Factory {
        private final PilgrimServices services;

        public Factory(PilgrimServices services) {
            this.services = services;
        }

        public BaseSpeedStrategy create(Context context) {
            // Always builds the EMA strategy over the SDK's shared preferences, whatever the
            // context.
            return new EmaSpeedStrategy(services.getConfigUpdater(), services.getPreferences().getSharedPreferences());
        }
    }
}
