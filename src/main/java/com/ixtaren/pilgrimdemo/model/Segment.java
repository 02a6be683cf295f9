/*
 * Pairs a numeric segment id with its name, taken either from an API Segment or given directly. It
 * passes between components as a Parcelable that writes the id, then the name, and reads them back
 * in that same order.
 */
package com.ixtaren.pilgrimdemo.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Segment implements Parcelable {
    public static final Parcelable.Creator<Segment> CREATOR;
    private final int segmentId;
    private final String segmentName;

    public Segment(final int segmentId, final String segmentName) {
        // checkNotNullParameter throws if the name is null; hashCode relies on the name being
        // non-null.
        Intrinsics.checkNotNullParameter(segmentName, "segmentName");
        this.segmentId = segmentId;
        this.segmentName = segmentName;
    }

    public final int getSegmentId() {
        return this.segmentId;
    }

    public final String getSegmentName() {
        return this.segmentName;
    }

    /**
     * Copies just the id and the name from the API segment.
     */
    public Segment(final com.ixtaren.api.types.Segment segment) {
        Intrinsics.checkNotNullParameter(segment, "segment");
        this.segmentId = segment.getSegmentId();
        this.segmentName = segment.getName();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Segment)) {
            return false;
        }
        final Segment o = (Segment) other;
        if (this.segmentId != o.segmentId) {
            return false;
        }
        return Intrinsics.areEqual(this.segmentName, o.segmentName);
    }

    @Override
    public int hashCode() {
        // Example: with segmentId 3, the result is 93 plus the name's hash. It uses the same two
        // fields as equals.
        return (this.segmentId * 31) + this.segmentName.hashCode();
    }

    @Override
    public String toString() {
        return "Segment(segmentId=" + this.segmentId + ", segmentName=" + this.segmentName + ')';
    }

    @Override // android.os.Parcelable
    public void writeToParcel(final Parcel out, final int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(this.segmentId);
        out.writeString(this.segmentName);
    }

    static {
        CREATOR = new CreatorSegment();
    }

    private static final class CreatorSegment implements Parcelable.Creator<Segment> {
        @Override // android.os.Parcelable.Creator
        public Segment[] newArray(int size) {
            return new Segment[size];
        }

        @Override // android.os.Parcelable.Creator
        public Segment createFromParcel(final Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The argument order reads the int and then the string, matching writeToParcel.
            return new Segment(parcel.readInt(), parcel.readString());
        }
    }
}
