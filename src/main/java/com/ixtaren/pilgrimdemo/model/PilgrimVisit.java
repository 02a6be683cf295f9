/*
 * Represents one detected visit as a timeline item, built either field by field or from a Visit,
 * and passes it between Android components as a Parcelable. The Visit constructor flattens the
 * visit's venue into plain fields. These are the venue's name and probability, its first category
 * and that category's image, and the names from its hierarchy; each other possible venue is
 * wrapped as an OtherVenue. The two confirmation flags are the only fields with setters, and the
 * Visit path starts them as false. writeToParcel and the nested creator share one field sequence,
 * so a new field has to be added to both at the same position.
 */
package com.ixtaren.pilgrimdemo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtaren.api.types.Category;
import com.ixtaren.api.types.Photo;
import com.ixtaren.api.types.Venue;
import com.ixtaren.pilgrim.Confidence;
import com.ixtaren.pilgrim.LocationType;
import com.ixtaren.pilgrim.UserState;
import com.ixtaren.pilgrim.Visit;
import com.ixtaren.pilgrimdemo.main.timelinelist.TimelineAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PilgrimVisit implements TimelineAdapter.TimelineItem, Parcelable {
    /**
     * Assigned in the static block; Android locates it by name to rebuild instances.
     */
    public static final Parcelable.Creator<PilgrimVisit> CREATOR;
    private String pilgrimVisitId;
    private String venueName;
    /**
     * type and confidence are enums, written to a parcel by name and restored with valueOf.
     */
    private LocationType type;
    private long arrival;
    private long departure;
    private Confidence confidence;
    /**
     * probability, like venueName, category and photo, is null when the Visit constructor finds no
     * venue.
     */
    private Double probability;
    private Double latitude;
    private Double longitude;
    private Float accuracy;
    /**
     * Never null, because both constructors either check it or build it; each element is parceled
     * through OtherVenue.
     */
    private List<OtherVenue> otherPossibleVenues;
    private Category category;
    private Photo photo;
    /**
     * Never null: the field constructor rejects null and the Visit constructor substitutes an
     * empty list.
     */
    private final List<String> supervenues;
    /**
     * Both flags start false on the Visit path and change only through their setters. They count
     * in equals and hashCode and are parceled as ints 1 or 0.
     */
    private boolean hasBeenConfirmedOrDenied;
    private boolean confirmationValue;
    private UserState userState;
    private String userStateChangedComponents;

    /**
     * checkNotNullParameter throws if pilgrimVisitId, type, confidence, otherPossibleVenues or
     * supervenues is null; every other reference may be null and is stored as given.
     */
    public PilgrimVisit(String pilgrimVisitId, String venueName, LocationType type, final long arrival, final long departure, final Confidence confidence, final Double probability, final Double latitude, final Double longitude, final Float accuracy, List<OtherVenue> otherPossibleVenues, final Category category, final Photo photo, List<String> supervenues, final boolean hasBeenConfirmedOrDenied, final boolean confirmationValue, final UserState userState, final String userStateChangedComponents) {
        Intrinsics.checkNotNullParameter(pilgrimVisitId, "pilgrimVisitId");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(confidence, "confidence");
        Intrinsics.checkNotNullParameter(otherPossibleVenues, "otherPossibleVenues");
        Intrinsics.checkNotNullParameter(supervenues, "supervenues");
        this.pilgrimVisitId = pilgrimVisitId;
        this.venueName = venueName;
        this.type = type;
        this.arrival = arrival;
        this.departure = departure;
        this.confidence = confidence;
        this.probability = probability;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.otherPossibleVenues = otherPossibleVenues;
        this.category = category;
        this.photo = photo;
        this.supervenues = supervenues;
        this.hasBeenConfirmedOrDenied = hasBeenConfirmedOrDenied;
        this.confirmationValue = confirmationValue;
        this.userState = userState;
        this.userStateChangedComponents = userStateChangedComponents;
    }

    public final Float getAccuracy() {
        return this.accuracy;
    }

    public final long getArrival() {
        return this.arrival;
    }

    public final Category getCategory() {
        return this.category;
    }

    public final Confidence getConfidence() {
        return this.confidence;
    }

    public final boolean getConfirmationValue() {
        return this.confirmationValue;
    }

    public final long getDeparture() {
        return this.departure;
    }

    public final boolean getHasBeenConfirmedOrDenied() {
        return this.hasBeenConfirmedOrDenied;
    }

    public final Double getLatitude() {
        return this.latitude;
    }

    public final Double getLongitude() {
        return this.longitude;
    }

    public final List<OtherVenue> getOtherPossibleVenues() {
        return this.otherPossibleVenues;
    }

    public final Photo getPhoto() {
        return this.photo;
    }

    public final String getPilgrimVisitId() {
        return this.pilgrimVisitId;
    }

    public final Double getProbability() {
        return this.probability;
    }

    public final List<String> getSupervenues() {
        return this.supervenues;
    }

    public final LocationType getType() {
        return this.type;
    }

    public final UserState getUserState() {
        return this.userState;
    }

    public final String getUserStateChangedComponents() {
        return this.userStateChangedComponents;
    }

    public final String getVenueName() {
        return this.venueName;
    }

    /**
     * Both setters alter the results of equals and hashCode, so a visit held as a hash key should
     * not be changed in place.
     */
    public final void setConfirmationValue(final boolean confirmationValue) {
        this.confirmationValue = confirmationValue;
    }

    public final void setHasBeenConfirmedOrDenied(final boolean hasBeenConfirmedOrDenied) {
        this.hasBeenConfirmedOrDenied = hasBeenConfirmedOrDenied;
    }

    /**
     * userState and userStateChangedComponents are stored as given and may be null; everything
     * else is derived from the visit.
     */
    public PilgrimVisit(final Visit visit, UserState userState, String userStateChangedComponents) {
        List<String> supervenues;
        Intrinsics.checkNotNullParameter(visit, "visit");
        String pilgrimVisitId = visit.getPilgrimVisitId();
        // A missing id becomes the empty string, so the non-null pilgrimVisitId field always holds
        // a value.
        if (pilgrimVisitId == null) {
            pilgrimVisitId = "";
        }
        Venue venue = visit.getVenue();
        // visit.getVenue() is read afresh for each derived field, and each read checks for null on
        // its own.
        String name = venue == null ? null : venue.getName();
        LocationType type = visit.getType();
        long arrival = visit.getArrival();
        long departure = visit.getDeparture();
        Confidence confidence = visit.getConfidence();
        Venue venueForProbability = visit.getVenue();
        // Boxed only when a venue exists; otherwise probability stays null.
        Double probability = venueForProbability == null ? null : Double.valueOf(venueForProbability.getProbability());
        // visit.getLocation() is dereferenced with no null check, so the Visit must carry a
        // location; its lat, lng and accuracy are copied as they are.
        Double latitude = visit.getLocation().getLat();
        Double longitude = visit.getLocation().getLng();
        Float accuracy = visit.getLocation().getAccuracy();
        List<Venue> otherPossibleVenues = visit.getOtherPossibleVenues();
        // collectionSizeOrDefault presizes the list to the number of other venues, or to 10 if the
        // iterable is not a Collection.
        ArrayList<OtherVenue> otherVenues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(otherPossibleVenues, 10));
        for (Venue possibleVenue : otherPossibleVenues) {
            otherVenues.add(new OtherVenue(possibleVenue));
        }
        Venue venueForCategory = visit.getVenue();
        List<Category> categories;
        // The venue's first category, or null when there is no venue, no category list, or an
        // empty one.
        Category category = (venueForCategory == null || (categories = venueForCategory.getCategories()) == null) ? null : CollectionsKt.firstOrNull(categories);
        Venue venueForPhoto = visit.getVenue();
        List<Category> photoCategories;
        Category firstCategory;
        // The photo is the first category's image, not a picture of the venue, and any missing
        // step along the chain yields null.
        Photo image = (venueForPhoto == null || (photoCategories = venueForPhoto.getCategories()) == null || (firstCategory = CollectionsKt.firstOrNull(photoCategories)) == null) ? null : firstCategory.getImage();
        Venue venueForHierarchy = visit.getVenue();
        Iterable<?> hierarchy;
        // Collects the names of the venue's hierarchy parents in iteration order.
        if (!(venueForHierarchy == null || (hierarchy = venueForHierarchy.getHierarchy()) == null)) {
            ArrayList<String> parentNames = new ArrayList<>();
            for (Object element : hierarchy) {
                String parentName = ((Venue.VenueParent) element).getName();
                // Parents without a name are skipped. Example: parents named "Mall" and null give
                // the list ["Mall"].
                if (parentName != null) {
                    parentNames.add(parentName);
                }
            }
            supervenues = parentNames;
        } else {
            supervenues = null;
        }
        this.pilgrimVisitId = pilgrimVisitId;
        this.venueName = name;
        this.type = type;
        this.arrival = arrival;
        this.departure = departure;
        this.confidence = confidence;
        this.probability = probability;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.otherPossibleVenues = otherVenues;
        this.category = category;
        this.photo = image;
        // With no venue or no hierarchy, supervenues becomes an empty list, which keeps the field
        // non-null for hashCode and writeStringList.
        this.supervenues = supervenues == null ? CollectionsKt.emptyList() : supervenues;
        // A visit built from the SDK starts as not confirmed or denied, with a false
        // confirmationValue.
        this.hasBeenConfirmedOrDenied = false;
        this.confirmationValue = false;
        this.userState = userState;
        this.userStateChangedComponents = userStateChangedComponents;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object other) {
        // Checks all eighteen fields. Enums are compared by identity, lists element by element
        // through List.equals, and nullable fields through areEqual.
        if (this == other) {
            return true;
        }
        if (!(other instanceof PilgrimVisit)) {
            return false;
        }
        final PilgrimVisit o = (PilgrimVisit) other;
        if (!Intrinsics.areEqual(this.pilgrimVisitId, o.pilgrimVisitId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.venueName, o.venueName)) {
            return false;
        }
        if (this.type != o.type) {
            return false;
        }
        if (this.arrival != o.arrival) {
            return false;
        }
        if (this.departure != o.departure) {
            return false;
        }
        if (this.confidence != o.confidence) {
            return false;
        }
        if (!Intrinsics.areEqual(this.probability, o.probability)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.latitude, o.latitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.longitude, o.longitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.accuracy, o.accuracy)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.otherPossibleVenues, o.otherPossibleVenues)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.category, o.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.photo, o.photo)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.supervenues, o.supervenues)) {
            return false;
        }
        if (this.hasBeenConfirmedOrDenied != o.hasBeenConfirmedOrDenied) {
            return false;
        }
        return this.confirmationValue == o.confirmationValue && Intrinsics.areEqual(this.userState, o.userState) && Intrinsics.areEqual(this.userStateChangedComponents, o.userStateChangedComponents);
    }

    @Override
    public int hashCode() {
        // Uses the same fold of 31 as equals' fields. A null adds 0, and a boolean adds 1 or 0;
        // for example, a true confirmationValue makes result8 equal (result7 + 1) * 31.
        int visitIdHash = this.pilgrimVisitId.hashCode() * 31;
        String venueName = this.venueName;
        int result = 0;
        int baseHash = (((((((visitIdHash + (venueName == null ? 0 : venueName.hashCode())) * 31) + this.type.hashCode()) * 31) + Long.hashCode(this.arrival)) * 31) + Long.hashCode(this.departure)) * 31;
        int confidenceHash = this.confidence.hashCode();
        Double probability = this.probability;
        int result1 = (((baseHash + confidenceHash) * 31) + (probability == null ? 0 : probability.hashCode())) * 31;
        Double latitude = this.latitude;
        int result2 = (result1 + (latitude == null ? 0 : latitude.hashCode())) * 31;
        Double longitude = this.longitude;
        int result3 = (result2 + (longitude == null ? 0 : longitude.hashCode())) * 31;
        Float accuracy = this.accuracy;
        int result4 = (((result3 + (accuracy == null ? 0 : accuracy.hashCode())) * 31) + this.otherPossibleVenues.hashCode()) * 31;
        Category category = this.category;
        int result5 = (result4 + (category == null ? 0 : category.hashCode())) * 31;
        Photo photo = this.photo;
        int result6 = ((result5 + (photo == null ? 0 : photo.hashCode())) * 31) + this.supervenues.hashCode();
        int result7 = ((result6 * 31) + (this.hasBeenConfirmedOrDenied ? 1 : 0)) * 31;
        int result8 = (result7 + (this.confirmationValue ? 1 : 0)) * 31;
        UserState userState = this.userState;
        int result9 = (result8 + (userState == null ? 0 : userState.hashCode())) * 31;
        String components = this.userStateChangedComponents;
        // The last field is added without a further multiply by 31.
        if (components != null) {
            result = components.hashCode();
        }
        return result9 + result;
    }

    @Override
    public String toString() {
        return "PilgrimVisit(pilgrimVisitId=" + this.pilgrimVisitId + ", venueName=" + this.venueName + ", type=" + this.type + ", arrival=" + this.arrival + ", departure=" + this.departure + ", confidence=" + this.confidence + ", probability=" + this.probability + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracy=" + this.accuracy + ", otherPossibleVenues=" + this.otherPossibleVenues + ", category=" + this.category + ", photo=" + this.photo + ", supervenues=" + this.supervenues + ", hasBeenConfirmedOrDenied=" + this.hasBeenConfirmedOrDenied + ", confirmationValue=" + this.confirmationValue + ", userState=" + this.userState + ", userStateChangedComponents=" + this.userStateChangedComponents + ')';
    }

    @Override // android.os.Parcelable
    public void writeToParcel(final Parcel out, final int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Write order: id, name, type, arrival, departure, confidence, four flagged numbers, the
        // venue list, category, photo, supervenues, two flags, userState, components.
        out.writeString(this.pilgrimVisitId);
        out.writeString(this.venueName);
        // Writing name() means the reader's valueOf must find a constant of that exact name, or it
        // throws IllegalArgumentException.
        out.writeString(this.type.name());
        out.writeLong(this.arrival);
        out.writeLong(this.departure);
        out.writeString(this.confidence.name());
        Double probability = this.probability;
        // Each nullable number is written as an int flag 0 or 1, and the value follows only when
        // the flag is 1.
        if (probability == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(probability.doubleValue());
        }
        Double latitude = this.latitude;
        if (latitude == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(latitude.doubleValue());
        }
        Double longitude = this.longitude;
        if (longitude == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(longitude.doubleValue());
        }
        Float accuracy = this.accuracy;
        if (accuracy == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeFloat(accuracy.floatValue());
        }
        List<OtherVenue> list = this.otherPossibleVenues;
        // The count comes first so the reader knows how many items to expect. Items are written by
        // calling OtherVenue.writeToParcel directly, with no class name, which is why the reader
        // uses OtherVenue.CREATOR rather than readParcelable.
        out.writeInt(list.size());
        for (OtherVenue otherVenue : list) {
            otherVenue.writeToParcel(out, flags);
        }
        // writeParcelable records the object's class name, so readParcelable can rebuild it with a
        // class loader; a null value is also accepted.
        out.writeParcelable(this.category, flags);
        out.writeParcelable(this.photo, flags);
        out.writeStringList(this.supervenues);
        // Booleans go out as ints, 1 for true and 0 for false, and are read back as readInt() !=
        // 0.
        out.writeInt(this.hasBeenConfirmedOrDenied ? 1 : 0);
        out.writeInt(this.confirmationValue ? 1 : 0);
        out.writeParcelable(this.userState, flags);
        out.writeString(this.userStateChangedComponents);
    }

    static {
        CREATOR = new CreatorPilgrimVisit();
    }

    private static final class CreatorPilgrimVisit implements Parcelable.Creator<PilgrimVisit> {
        @Override // android.os.Parcelable.Creator
        public PilgrimVisit[] newArray(int size) {
            return new PilgrimVisit[size];
        }

        @Override // android.os.Parcelable.Creator
        public PilgrimVisit createFromParcel(final Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads follow the write order in writeToParcel.
            String visitId = parcel.readString();
            String venueName = parcel.readString();
            LocationType type = LocationType.valueOf(parcel.readString());
            long arrival = parcel.readLong();
            long departure = parcel.readLong();
            Confidence confidence = Confidence.valueOf(parcel.readString());
            // accuracy stays null unless its flag is nonzero; the three doubles decide this
            // inline.
            Float accuracy = null;
            Double probability = parcel.readInt() == 0 ? null : Double.valueOf(parcel.readDouble());
            Double latitude = parcel.readInt() == 0 ? null : Double.valueOf(parcel.readDouble());
            Double longitude = parcel.readInt() == 0 ? null : Double.valueOf(parcel.readDouble());
            if (parcel.readInt() != 0) {
                accuracy = Float.valueOf(parcel.readFloat());
            }
            // Example: a count of 2 runs the loop twice, with each createFromParcel consuming one
            // OtherVenue's fields.
            int count = parcel.readInt();
            ArrayList<OtherVenue> otherVenues = new ArrayList<>(count);
            int index = 0;
            while (index != count) {
                index++;
                otherVenues.add(OtherVenue.CREATOR.createFromParcel(parcel));
            }
            // Arguments are evaluated left to right. That reads category, photo, supervenues, the
            // two confirmation flags, userState and the components string in their write order.
            return new PilgrimVisit(visitId, venueName, type, arrival, departure, confidence, probability, latitude, longitude, accuracy, otherVenues, (Category) parcel.readParcelable(PilgrimVisit.class.getClassLoader()), (Photo) parcel.readParcelable(PilgrimVisit.class.getClassLoader()), parcel.createStringArrayList(), parcel.readInt() != 0, parcel.readInt() != 0, (UserState) parcel.readParcelable(PilgrimVisit.class.getClassLoader()), parcel.readString());
        }
    }
}
