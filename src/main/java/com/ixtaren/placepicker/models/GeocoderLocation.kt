/*
 * Carries a geocoder result, one optional main feature plus a list of parent features, in a form
 * that kotlinx.serialization can serialize and Android can pass in a Parcel. Each type writes its
 * fields in a fixed order in writeToParcel, and its CREATOR reads them back in that same order.
 * Nullable members are preceded by a 0/1 presence flag and the parent list by its count, so writer
 * and reader must change together.
 */
package com.ixtaren.placepicker.models

import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.placepicker.LatLng
import kotlinx.serialization.Serializable

@Serializable
data class GeocoderLocation(val feature: Feature? = null, val parents: List<Feature>) : Parcelable {
    @Serializable
    data class Geometry(var center: LatLng? = null, var bounds: Bounds? = null) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(out: Parcel, flags: Int) {
            // The flag comes before the optional value: 0 means absent and 1 means the LatLng
            // follows, and bounds is written the same way after it.
            if (center == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                center!!.writeToParcel(out, flags)
            }
            if (bounds == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                bounds!!.writeToParcel(out, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Geometry> = object : Parcelable.Creator<Geometry> {
                // Kotlin evaluates arguments left to right, so this reads the center flag and
                // value before the bounds flag and value, matching the write order.
                override fun createFromParcel(parcel: Parcel): Geometry = Geometry(
                    if (parcel.readInt() == 0) null else LatLng.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else Bounds.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int): Array<Geometry?> = arrayOfNulls(size)
            }
        }
    }

    @Serializable
    data class Feature(
            val countryCode: String? = null,
            var name: String? = null,
            var displayName: String? = null,
            val matchedName: String,
            var id: String,
            val geometry: Geometry) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Order is countryCode, name, displayName, matchedName, id, then geometry, and the reader
         * relies on this order by position.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(countryCode)
                writeString(name)
                writeString(displayName)
                writeString(matchedName)
                writeString(id)
                geometry.writeToParcel(out, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Feature> = object : Parcelable.Creator<Feature> {
                override fun createFromParcel(parcel: Parcel): Feature = Feature(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    Geometry.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int): Array<Feature?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Layout is feature flag, optional feature, parent count, parents; for no feature and two
     * parents that is 0, 2, parent, parent.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (feature == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            feature.writeToParcel(out, flags)
        }

        out.writeInt(parents.size)
        parents.forEach {
            it.writeToParcel(out, flags)
        }
    }
    override fun describeContents(): Int = 0

    @Serializable
    data class Bounds(val ne: LatLng, val sw: LatLng) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Both corners are non-null, so no presence flags are written, only ne then sw.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            ne.writeToParcel(out, flags)
            sw.writeToParcel(out, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Bounds> = object : Parcelable.Creator<Bounds> {
                override fun createFromParcel(parcel: Parcel): Bounds =
                    Bounds(LatLng.CREATOR.createFromParcel(parcel), LatLng.CREATOR.createFromParcel(parcel))

                override fun newArray(size: Int): Array<Bounds?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeocoderLocation> = object : Parcelable.Creator<GeocoderLocation> {
            override fun createFromParcel(parcel: Parcel): GeocoderLocation {
                val feature = if (parcel.readInt() == 0) null else Feature.CREATOR.createFromParcel(parcel)
                // With a count of 0 the loop never runs and the result has an empty parent list.
                val parentsSize = parcel.readInt()
                val parents = ArrayList<Feature>(parentsSize)
                for (i in 0 until parentsSize) {
                    parents.add(Feature.CREATOR.createFromParcel(parcel))
                }

                return GeocoderLocation(feature, parents)
            }

            override fun newArray(size: Int): Array<GeocoderLocation?> = arrayOfNulls(size)
        }
    }
}
