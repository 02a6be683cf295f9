/*
 * Pairs a visit's arrival time with a segment id as a plain value. equals and hashCode cover both
 * fields, and the class has no Parcelable support.
 */
package com.ixtaren.pilgrimdemo.model;

public final class VisitSegment {
    private final long arrival;
    private final int segmentId;

    public VisitSegment(final long arrival, final int segmentId) {
        this.arrival = arrival;
        this.segmentId = segmentId;
    }

    public final long getArrival() {
        return this.arrival;
    }

    public final int getSegmentId() {
        return this.segmentId;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VisitSegment)) {
            return false;
        }
        final VisitSegment o = (VisitSegment) other;
        if (this.arrival != o.arrival) {
            return false;
        }
        return this.segmentId == o.segmentId;
    }

    @Override
    public int hashCode() {
        // Example: with arrival 0 and segmentId 7, Long.hashCode gives 0, so the hash is 7.
        return (Long.hashCode(this.arrival) * 31) + this.segmentId;
    }

    @Override
    public String toString() {
        return "VisitSegment(arrival=" + this.arrival + ", segmentId=" + this.segmentId + ')';
    }
}
