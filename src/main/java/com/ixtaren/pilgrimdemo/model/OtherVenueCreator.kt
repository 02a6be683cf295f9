/*
 * Rebuilds an OtherVenue from a Parcel by reading fields in the order writeToParcel wrote them,
 * passing OtherVenue's class loader so the Photo parcelable can be resolved.
 */
package com.ixtaren.pilgrimdemo.model

import android.os.Parcel
import android.os.Parcelable

internal class OtherVenueCreator : Parcelable.Creator<OtherVenue> {
    override fun createFromParcel(parcel: Parcel): OtherVenue {
        return OtherVenue(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readParcelable(OtherVenue::class.java.classLoader)
        )
    }

    override fun newArray(size: Int): Array<OtherVenue?> {
        return arrayOfNulls(size)
    }
}
