package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK's PatternItem, which cannot run here: one element (dash or gap,
 * with its length in pixels) of a stroke pattern.
 */
public class PatternItem {
    private final int type;
    private final Float length;

    public PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PatternItem)) {
            return false;
        }
        PatternItem that = (PatternItem) other;
        return type == that.type && (length == null ? that.length == null : length.equals(that.length));
    }

    @Override
    public int hashCode() {
        return type * 31 + (length == null ? 0 : length.hashCode());
    }

    @Override
    public String toString() {
        return "[PatternItem: type=" + type + " length=" + length + "]";
    }
}
