package com.ixtaren.api.types;

/**
 * The power and accuracy trade-off of location requests; the system value is the fused location
 * provider's priority.
 */
public enum LocationPriority {
    HIGH_ACCURACY(100),
    BALANCED(102),
    LOW_POWER(104),
    NO_POWER(105);

    private final int systemValue;

    LocationPriority(int systemValue) {
        this.systemValue = systemValue;
    }

    public int getSystemValue() {
        return systemValue;
    }
}
