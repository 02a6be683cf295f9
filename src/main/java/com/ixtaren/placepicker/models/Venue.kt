/*
 * Holds a venue with its location and categories, so it can be decoded by kotlinx.serialization
 * and passed between Android components as a Parcelable. Writing and reading must mirror each
 * other: id, name, the nested location, a category count, then each category. The creator reads
 * the fields in exactly the order writeToParcel writes them.
 */
package com.ixtaren.placepicker.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Venue(
    val id: String,
    val name: String,
    val location: Location,
    val categories: List<Category>
) : Parcelable {
    // The category flagged as primary, otherwise the first one in the list
    val primaryCategory: Category
        get() = categories.find { it.primary } ?: categories.first()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        location.writeToParcel(dest, flags)
        // The count tells the reader how many category entries follow, for example 3 means three
        // reads.
        dest.writeInt(categories.size)
        categories.forEach { it.writeToParcel(dest, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Venue> {
            override fun createFromParcel(parcel: Parcel): Venue {
                val id = parcel.readString()!!
                val name = parcel.readString()!!
                val location = Location.CREATOR.createFromParcel(parcel)
                val size = parcel.readInt()
                val categories = ArrayList<Category>(size)
                for (i in 0 until size) {
                    categories.add(Category.CREATOR.createFromParcel(parcel))
                }

                return Venue(id, name, location, categories)
            }

            override fun newArray(size: Int): Array<Venue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
