/*
 * Read-only pair of a numeric id and a name with no setters; toString shows both fields.
 */
package com.ixtaren.api.types;

/**
 * A user segment the server reports with a visit: a numeric id and a display name.
 */
public final class Segment {
    private int segmentId;
    private String name;

    public int getSegmentId() {
        return segmentId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Segment(segmentId=" + segmentId + ", name=" + name + ')';
    }
}
