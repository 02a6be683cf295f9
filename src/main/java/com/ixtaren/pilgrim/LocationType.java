/*
 * Names the kinds of place a visit can be at. It offers a home-or-work test and lower-case text
 * conversion through the nested Companion.
 */
package com.ixtaren.pilgrim;

import java.util.Locale;

/**
 * What kind of place a visit is at. {@link #toString()} gives the lower-case name, which
 * {@link Companion#fromString(String)} reads back.
 */
public enum LocationType {
    NONE,
    UNKNOWN,
    HOME,
    WORK;

    public static final Companion Companion = new Companion();

    public final boolean isHomeOrWork() {
        // Only HOME and WORK count; NONE and UNKNOWN both give false.
        return this == HOME || this == WORK;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static final class Companion {
        private Companion() {
        }

        /** The type whose name matches ignoring case, or null for null or an unknown name. */
        public final LocationType fromString(String value) {
            if (value == null) {
                return null;
            }
            for (LocationType type : values()) {
                // Unknown text such as "school" gives null, not UNKNOWN, so callers must handle
                // null themselves.
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}
