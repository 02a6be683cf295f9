/*
 * A motion type with its time, built through Companion.create from a raw DetectedActivity code.
 * MotionType maps codes in both directions: getDetectedActivityType gives a type's code, and
 * fromActivityType looks up the type for a code.
 */
package com.ixtaren.internal.api.types;

import com.google.android.gms.location.DetectedActivity;

/**
 * A motion that activity recognition reported.
 */
public final class GoogleMotionReading {
    public static final Companion Companion = new Companion();

    private final long time;
    private final MotionType type;

    /**
     * Private, so readings come only from Companion.create.
     */
    private GoogleMotionReading(long time, MotionType type) {
        this.time = time;
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the type name and the time, e.g. "STILL at 5000".
        return type + " at " + time;
    }

    public static final class Companion {
        /** The reading of a DetectedActivity code at a time in epoch milliseconds. */
        public GoogleMotionReading create(long time, Integer activityType) {
            return new GoogleMotionReading(time, MotionType.Companion.fromActivityType(activityType));
        }
    }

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

        public static final Companion Companion = new Companion();

        private final int detectedActivityType;

        MotionType(int detectedActivityType) {
            this.detectedActivityType = detectedActivityType;
        }

        public int getDetectedActivityType() {
            return detectedActivityType;
        }

        public static final class Companion {
            /** The type of a DetectedActivity code; UNKNOWN for codes it has none for. */
            public MotionType fromActivityType(int activityType) {
                // Linear scan over the eight constants that returns the first whose code matches;
                // e.g. DetectedActivity.WALKING gives WALKING, while a code that none of them uses
                // gives UNKNOWN.
                for (MotionType type : MotionType.values()) {
                    if (type.detectedActivityType == activityType) {
                        return type;
                    }
                }
                return MotionType.UNKNOWN;
            }
        }
    }
}
