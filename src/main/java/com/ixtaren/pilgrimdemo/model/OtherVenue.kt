/*
 * Carries a venue's id, name, probability and optional category image between Android components
 * as a Parcelable, rebuilt by OtherVenueCreator.
 */
package com.ixtaren.pilgrimdemo.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.ixtaren.api.types.Photo
import com.ixtaren.api.types.Venue

@Keep
data class OtherVenue(
    var venueId: String,
    var venueName: String,
    var probability: Double,
    var categoryImage: Photo?
) : Parcelable {

    /**
     * Uses only the first category's image; an empty category list leaves the image null.
     */
    constructor(venue: Venue) : this(
        venue.id,
        venue.name,
        venue.probability,
        venue.categories.firstOrNull()?.image
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the reads in OtherVenueCreator.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(venueId)
        out.writeString(venueName)
        out.writeDouble(probability)
        out.writeParcelable(categoryImage, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OtherVenue> = OtherVenueCreator()
    }
}
