/*
 * TrailPoint stores one of these as the source of each point.
 */
package com.ixtaren.internal.api.types;

/**
 * What woke the SDK with a location or an activity transition.
 */
public enum BackgroundWakeupSource {
    FUSED_CONTINUOUS,
    ACTIVITY_TRANSITION,
    PERIODIC_REFRESH
}
