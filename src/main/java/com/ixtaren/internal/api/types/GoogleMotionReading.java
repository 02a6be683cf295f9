package com.ixtaren.internal.api.types;

import com.google.android.gms.location.DetectedActivity;

/**
 * A motion that activity recognition reported.
 */
public final class GoogleMotionReading {
    /** The kinds of activity recognition, each with its DetectedActivity code. */
    public enum MotionType {
        IN_VEHICLE(DetectedActivity.IN_VEHICLE),
        ON_BICYCLE(DetectedActivity.ON_BICYCLE),
        ON_FOOT(DetectedActivity.ON_FOOT),
        STILL(DetectedActivity.STILL),
        UNKNOWN(DetectedActivity.UNKNOWN),
        TILTING(DetectedActivity.TILTING),
        WALKING(DetectedActivity.WALKING),
        RUNNING(DetectedActivity.RUNNING);

        private final int detectedActivityType;

        MotionType(int detectedActivityType) {
            this.detectedActivityType = detectedActivityType;
        }

        public int getDetectedActivityType() {
            return detectedActivityType;
        }
    }
}
