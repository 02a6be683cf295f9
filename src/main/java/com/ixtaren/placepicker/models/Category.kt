/*
 * Carries a venue category both as JSON, through kotlinx.serialization, and across Android
 * parcels, where writeToParcel and CREATOR must stay in step field by field.
 */
package com.ixtaren.placepicker.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A venue category. primary marks the venue's main category (see Venue.primaryCategory).
 */
@Serializable
data class Category(
    val id: String,
    val name: String,
    val icon: Photo? = null,
    val primary: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The icon is written after a 0/1 flag, 0 meaning null, and read back in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        if (icon == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            icon.writeToParcel(dest, flags)
        }
        dest.writeInt(if (primary) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Category> {
            // Arguments are evaluated left to right, so the reads follow the write order: id,
            // name, the icon flag with the icon, then primary. A null id or name in the parcel
            // throws at the !!.
            override fun createFromParcel(parcel: Parcel): Category = Category(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else Photo.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }
}
