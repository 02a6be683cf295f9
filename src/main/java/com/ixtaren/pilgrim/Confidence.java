/*
 * Lists the confidence levels and converts them to and from text. The nested Companion is exposed
 * as a static field and carries the parsing method.
 */
package com.ixtaren.pilgrim;

import java.util.Locale;

/**
 * How sure the SDK is of a visit's venue, from lowest to highest. {@link #toString()} gives the
 * lower-case name, which {@link Companion#fromString(String)} reads back.
 */
public enum Confidence {
    NONE,
    LOW,
    MEDIUM,
    HIGH;

    public static final Companion Companion = new Companion();

    @Override
    public String toString() {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return name().toLowerCase(Locale.ROOT);
    }

    public static final class Companion {
        private Companion() {
        }

        /** The confidence whose name matches ignoring case, or null for null or an unknown name. */
        public final Confidence fromString(String value) {
            if (value == null) {
                return null;
            }
            // Matching ignores case, so "HIGH", "high" and "High" all give HIGH. Surrounding
            // spaces are not trimmed, so " high" gives null.
            for (Confidence confidence : values()) {
                if (confidence.name().equalsIgnoreCase(value)) {
                    return confidence;
                }
            }
            return null;
        }
    }
}
