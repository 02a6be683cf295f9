/*
 * Server settings with no setters. A flag missing from getFeatures() reads as null from Map.get,
 * not as false.
 */
package com.ixtaren.api.types;

import com.ixtaren.internal.api.types.NextPing;

import java.util.Map;

/**
 * The settings the server gives the SDK, with its feature flags by name.
 */
public final class PilgrimConfig {
    private NextPing nextPing;
    private Map<String, Boolean> features;

    public NextPing getNextPing() {
        return nextPing;
    }

    public Map<String, Boolean> getFeatures() {
        return features;
    }
}
