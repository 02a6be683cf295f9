/*
 * Enumerates the three location access levels; RawLocationTable stores one with each location it
 * records.
 */
package com.ixtaren.internal.api.types;

/**
 * How far the app may read the location; value is the name the server knows it by.
 */
public enum LocationAuthorization {
    ALWAYS("always"),
    WHEN_IN_USE("whenInUse"),
    DENIED("denied");

    private final String value;

    LocationAuthorization(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
