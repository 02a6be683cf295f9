/*
 * Describes a photo by URL prefix, suffix, optional full url, optional widths and optional name,
 * and builds a sized image URL from them. getPhotoUrlForWidthAndHeight picks the nearest width
 * through getClosestSize, using defaultSizes when sizes is null. It then puts that width after
 * prefix. The class is kotlinx-serializable and Parcelable, with writeToParcel and CREATOR sharing
 * one field order.
 */
package com.ixtaren.placepicker.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import kotlin.math.abs

@Serializable
data class Photo(
    val prefix: String?,
    val suffix: String?,
    val url: String? = "",
    val sizes: List<Int>? = null,
    val name : String? = ""
) : Parcelable {

    /**
     * Widths used when the photo has no sizes list.
     */
    private val defaultSizes = listOf(32, 44, 64, 88, 120)

    // Returns the entry of sizes nearest to targetWidth; the first one wins on ties.
    private fun getClosestSize(targetWidth: Int, sizes: List<Int>): Int {
        var closestIndex = 0
        var minDiff = Integer.MAX_VALUE
        for (i in sizes.indices) {
            val candidate = sizes[i]
            val diff = abs(targetWidth - candidate)
            // Strict less-than keeps the earlier entry on ties: width 54 is 10 from both 44 and
            // 64, so 44 wins.
            if (diff < minDiff) {
                closestIndex = i
                minDiff = diff
            }
        }
        return sizes[closestIndex]
    }

    fun getPhotoUrlForWidthAndHeight(width: Int, height: Int): String? {
        // Height is only checked here; a non-positive dimension returns url, or null when it is
        // empty.
        if (width <= 0 || height <= 0) {
            return getPhotoUrl()
        }
        // Width 70 with defaultSizes gives diffs 38, 26, 6, 18, 50, so 64 is chosen.
        val closestSize = getClosestSize(width, sizes ?: defaultSizes)
        // A non-positive listed size returns url unchanged, possibly empty.
        if (closestSize <= 0) {
            return url
        }
        // A non-empty name replaces suffix, e.g. prefix "a/", width 64 and suffix ".jpg" give
        // "a/64.jpg".
        return if (name.isNullOrEmpty()) "${prefix}$closestSize${suffix}" else "${prefix}$closestSize${name}"
    }

    private fun getPhotoUrl(): String? {
        return if (url.isNullOrEmpty()) null else url
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(prefix)
        out.writeString(suffix)
        out.writeString(url)
        // A 0/1 flag lets createFromParcel restore a null list; reads must follow this write
        // order.
        if (sizes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(sizes.size)
            for (size in sizes) {
                out.writeInt(size)
            }
        }
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Photo> = object : Parcelable.Creator<Photo> {
            override fun createFromParcel(parcel: Parcel): Photo {
                val prefix = parcel.readString()
                val suffix = parcel.readString()
                val url = parcel.readString()

                val sizes: ArrayList<Int>? = if (parcel.readInt() == 0) {
                    null
                } else {
                    val count = parcel.readInt()
                    val sizes = ArrayList<Int>(count)
                    for (i in 0 until count) {
                        sizes.add(parcel.readInt())
                    }
                    sizes
                }

                return Photo(prefix, suffix, url, sizes, parcel.readString())
            }

            override fun newArray(size: Int): Array<Photo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
