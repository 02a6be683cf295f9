/*
 * Works out the speed between consecutive locations, smooths it into a moving average, and
 * switches the motion state only when that average crosses one of two thresholds. Having two
 * thresholds keeps noise near a single cut-off from flipping the state back and forth.
 */
package com.ixtaren.internal.stopdetection;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.Logger;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.api.types.StopDetect;
import com.ixtaren.internal.api.types.StopDetectionAlgorithm;
import com.ixtaren.internal.pilgrim.ConfigUpdater;
import com.ixtaren.internal.pilgrim.PilgrimServices;
import com.ixtaren.internal.util.GeoUtils;
import com.ixtaren.pilgrim.LogLevel;

import java.util.List;

/**
 * StopDetectionAlgorithm.EMA: the speed is an exponential moving average of the speeds between
 * consecutive locations. The user is stopped once it falls below the low threshold of the
 * settings' StopDetect and moving again once it rises above the high one.
 */
final class EmaSpeedStrategy extends BaseSpeedStrategy {
    /** The weight of the newest speed in the average. */
    private static final double ALPHA = 0.5;

    EmaSpeedStrategy(ConfigUpdater settings, SharedPreferences preferences) {
        super(settings, preferences);
    }

    @Override
    public void update(FoursquareLocation location, GoogleMotionReading reading, List<GoogleMotionReading> recentReadings,
            PilgrimServices services) {
        FoursquareLocation last = lastLocation();
        // With no last location, only the location is stored, and the speed stays NaN until the
        // next one.
        if (last != null) {
            // Distance divided by elapsed seconds, where time is in milliseconds and divided by
            // 1000. For example, 100 m over 50000 ms gives 2 m/s.
            double speed = GeoUtils.distance(last.getLat(), last.getLng(), location.getLat(), location.getLng())
                    / ((location.getTime() - last.getTime()) / 1000.0);
            // The first real speed replaces NaN directly. Averaging with NaN would keep the result
            // NaN.
            setSpeed(Double.isNaN(speed()) ? speed : ALPHA * speed + (1 - ALPHA) * speed());
        }
        // Stored after the speed is worked out, so the speed uses the previous last location
        // rather than this one.
        setLastLocation(location);
    }

    @Override
    public void evaluate(Context context, Logger logger) {
        StopDetect thresholds = settings.getStopDetect();
        double speed = speed();
        // Every comparison with NaN is false, so the state does not change before a speed exists.
        // With a low threshold of 1 and a high of 3, moving at 2 stays MOVING, and 0.8 switches to
        // STOPPED.
        if (motionState().isMoving() && speed < thresholds.getLowThres()) {
            setMotionState(MotionState.STOPPED);
        } else if (!motionState().isMoving() && speed > thresholds.getHighThres()) {
            setMotionState(MotionState.MOVING);
        }
        logger.logMessage(LogLevel.DEBUG, "EMA speed " + speed + " m/s: " + motionState());
    }

    @Override
    public Object algorithmState() {
        // The algorithm's name followed by the current average, for example "EMA 3.0", or "EMA
        // NaN" before two locations are known.
        return StopDetectionAlgorithm.EMA + " " + speed();
    }
}
