/*
 * Maps each SDK priority to the fused provider's LocationRequest constant; getSystemValue gives
 * the value to hand to a LocationRequest.
 */
package com.ixtaren.api.types;

import com.google.android.gms.location.LocationRequest;

/**
 * The power and accuracy trade-off of location requests; the system value is the fused location
 * provider's priority.
 */
public enum LocationPriority {
    HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    BALANCED(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
    NO_POWER(LocationRequest.PRIORITY_NO_POWER);

    /**
     * Not the ordinal: the order of the constants says nothing about the system codes.
     */
    private final int systemValue;

    LocationPriority(int systemValue) {
        this.systemValue = systemValue;
    }

    public int getSystemValue() {
        return systemValue;
    }
}
