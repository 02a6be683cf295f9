/*
 * Holds one stay inside a geofence as a list item for the geofence visits list, running from an
 * enter time through optional dwell and exit times, and carries it between Android components as a
 * Parcelable. writeToParcel and the nested creator must keep the same field order. Strings and the
 * enter time are written directly, while each nullable number is preceded by an int flag, 0 for
 * absent or 1 for present. dwell and exit have setters, and like every other field they take part
 * in equals and hashCode.
 */
package com.ixtaren.pilgrimdemo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtaren.pilgrimdemo.main.visits.geofence.GeofenceVisitsAdapter;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GeofenceVisit implements GeofenceVisitsAdapter.ListItem, Parcelable {
    /**
     * Android finds this public static field by name when rebuilding instances from a Parcel; the
     * static block below assigns it.
     */
    public static final Parcelable.Creator<GeofenceVisit> CREATOR;
    private final String geofenceVisitId;
    /**
     * Primitive, so unlike dwell and exit it always has a value; hashCode folds it in with
     * Long.hashCode.
     */
    private final long enter;
    /**
     * dwell and exit may be null until they are known. The setters fill them in later, and a null
     * one is written to a parcel as a lone 0 flag.
     */
    private Long dwell;
    private Long exit;
    private final String geofenceId;
    // venue id may not be present
    private final String venueId;
    private String geofenceName;
    private final String categoryImageUrl;
    private Double radius;

    /**
     * checkNotNullParameter throws if geofenceVisitId, geofenceId or geofenceName is null; every
     * other reference argument may be null and is stored as given.
     */
    public GeofenceVisit(final String geofenceVisitId, final long enter, final Long dwell, final Long exit, final String geofenceId, final String venueId, final String geofenceName, final String categoryImageUrl, final Double radius) {
        Intrinsics.checkNotNullParameter(geofenceVisitId, "geofenceVisitId");
        Intrinsics.checkNotNullParameter(geofenceId, "geofenceId");
        Intrinsics.checkNotNullParameter(geofenceName, "geofenceName");
        this.geofenceVisitId = geofenceVisitId;
        this.enter = enter;
        this.dwell = dwell;
        this.exit = exit;
        this.geofenceId = geofenceId;
        this.venueId = venueId;
        this.geofenceName = geofenceName;
        this.categoryImageUrl = categoryImageUrl;
        this.radius = radius;
    }

    // Bits of mask mark the arguments that take their default value
    public GeofenceVisit(String geofenceVisitId, long enter, Long dwell, Long exit, String geofenceId, String venueId, String geofenceName, String categoryImageUrl, Double radius, int mask, DefaultConstructorMarker marker) {
        // Each bit matches an argument's position: 1 is geofenceVisitId, 4 is dwell, 8 is exit and
        // 256 is radius, the ninth argument. A mask of 13 gives a fresh random id and a null dwell
        // and exit.
        // Each instance built with a defaulted id gets its own random value. Since equals
        // compares the id, two such visits with otherwise identical data do not compare equal.
        this((mask & 1) != 0 ? UUID.randomUUID().toString() : geofenceVisitId, enter, (mask & 4) != 0 ? null : dwell, (mask & 8) != 0 ? null : exit, geofenceId, venueId, geofenceName, categoryImageUrl, (mask & 256) != 0 ? null : radius);
    }

    public final String getCategoryImageUrl() {
        return this.categoryImageUrl;
    }

    public final Long getDwell() {
        return this.dwell;
    }

    public final long getEnter() {
        return this.enter;
    }

    public final Long getExit() {
        return this.exit;
    }

    public final String getGeofenceId() {
        return this.geofenceId;
    }

    public final String getGeofenceName() {
        return this.geofenceName;
    }

    public final String getGeofenceVisitId() {
        return this.geofenceVisitId;
    }

    public final Double getRadius() {
        return this.radius;
    }

    public final String getVenueId() {
        return this.venueId;
    }

    /**
     * dwell is part of equals and hashCode, so calling this on a visit held as a hash key changes
     * its hash while it is stored.
     */
    public final void setDwell(final Long dwell) {
        this.dwell = dwell;
    }

    /**
     * Like setDwell, this changes the results of equals and hashCode.
     */
    public final void setExit(final Long exit) {
        this.exit = exit;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        // Compares all nine fields. The primitive enter uses !=, and areEqual treats two nulls as
        // equal.
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeofenceVisit)) {
            return false;
        }
        final GeofenceVisit o = (GeofenceVisit) other;
        if (!Intrinsics.areEqual(this.geofenceVisitId, o.geofenceVisitId)) {
            return false;
        }
        if (this.enter != o.enter) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dwell, o.dwell)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.exit, o.exit)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.geofenceId, o.geofenceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.venueId, o.venueId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.geofenceName, o.geofenceName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.categoryImageUrl, o.categoryImageUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.radius, o.radius)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each step adds a field's hash to the running value and multiplies by 31, with a null
        // field adding 0. With dwell null, dwellHash is (visitIdHash + 0) * 31. The nine fields
        // are the ones equals checks, so equal visits hash alike.
        int visitIdHash = ((this.geofenceVisitId.hashCode() * 31) + Long.hashCode(this.enter)) * 31;
        Long dwell = this.dwell;
        int result = 0;
        int dwellHash = (visitIdHash + (dwell == null ? 0 : dwell.hashCode())) * 31;
        Long exit = this.exit;
        int result2 = (dwellHash + (exit == null ? 0 : exit.hashCode())) * 31;
        int geofenceIdHash = this.geofenceId.hashCode();
        String venueId = this.venueId;
        int result3 = (((result2 + geofenceIdHash) * 31) + (venueId == null ? 0 : venueId.hashCode())) * 31;
        int geofenceNameHash = this.geofenceName.hashCode();
        String imageUrl = this.categoryImageUrl;
        int result4 = (((result3 + geofenceNameHash) * 31) + (imageUrl == null ? 0 : imageUrl.hashCode())) * 31;
        Double radius = this.radius;
        // radius is the last field folded in, so it is added without a further multiply by 31.
        if (radius != null) {
            result = radius.hashCode();
        }
        return result4 + result;
    }

    @Override
    public String toString() {
        return "GeofenceVisit(geofenceVisitId=" + this.geofenceVisitId + ", enter=" + this.enter + ", dwell=" + this.dwell + ", exit=" + this.exit + ", geofenceId=" + this.geofenceId + ", venueId=" + this.venueId + ", geofenceName=" + this.geofenceName + ", categoryImageUrl=" + this.categoryImageUrl + ", radius=" + this.radius + ')';
    }

    @Override // android.os.Parcelable
    public void writeToParcel(final Parcel out, final int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Write order: id, enter, flagged dwell, flagged exit, four strings, flagged radius.
        // createFromParcel reads in exactly this order.
        out.writeString(this.geofenceVisitId);
        out.writeLong(this.enter);
        Long dwell = this.dwell;
        // Example: with dwell null and exit 5000, this writes int 0 for dwell, then int 1 followed
        // by long 5000 for exit.
        if (dwell == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeLong(dwell.longValue());
        }
        Long exit = this.exit;
        if (exit == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeLong(exit.longValue());
        }
        out.writeString(this.geofenceId);
        out.writeString(this.venueId);
        out.writeString(this.geofenceName);
        out.writeString(this.categoryImageUrl);
        Double radius = this.radius;
        // With no radius, the 0 flag is the last thing written, so the method returns early.
        if (radius == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(1);
        out.writeDouble(radius.doubleValue());
    }

    static {
        // Runs once at class load, before any code can read CREATOR.
        CREATOR = new CreatorGeofenceVisit();
    }

    private static final class CreatorGeofenceVisit implements Parcelable.Creator<GeofenceVisit> {
        @Override // android.os.Parcelable.Creator
        public GeofenceVisit[] newArray(int size) {
            return new GeofenceVisit[size];
        }

        @Override // android.os.Parcelable.Creator
        public GeofenceVisit createFromParcel(final Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads mirror writeToParcel. The id and enter come first, then the dwell flag is read
            // before the exit flag.
            String geofenceVisitId = parcel.readString();
            long enter = parcel.readLong();
            Long exit = null;
            Long dwell = parcel.readInt() == 0 ? null : Long.valueOf(parcel.readLong());
            if (parcel.readInt() != 0) {
                exit = Long.valueOf(parcel.readLong());
            }
            // Java evaluates arguments left to right, so the four readString calls yield
            // geofenceId, venueId, geofenceName and categoryImageUrl in their write order. The
            // last flag decides whether a radius double follows.
            return new GeofenceVisit(geofenceVisitId, enter, dwell, exit, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() == 0 ? null : Double.valueOf(parcel.readDouble()));
        }
    }
}
