/*
 * Holds a venue's coordinates and optional address, decoded from JSON through
 * kotlinx.serialization and passed between Android components as a Parcelable.
 */
package com.ixtaren.placepicker.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Where a venue lies. The address is optional; a 0/1 flag in the parcel keeps null apart from
 * an empty address.
 */
@Serializable
data class Location(
    val lat: Double,
    val lng: Double,
    val address: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        if (address == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(address)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Location> {
            // Reads lat, then lng, then the address flag, in the order they were written; a flag
            // of 0 gives a null address and reads no string. Example: Location(1.5, 2.5, null)
            // travels as two doubles and a 0.
            override fun createFromParcel(parcel: Parcel): Location = Location(
                parcel.readDouble(),
                parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readString()
            )

            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }
}
