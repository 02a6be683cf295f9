/*
 * Plain value holders: MotionEventRecord pairs a time with a motion name, and TrailPoint bundles
 * one trail location with the trigger, Wi-Fi list, motion, wake-up source and authorization
 * recorded there; the first three may be null.
 */
package app.wifi

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.LocationAuthorization

/** An activity the user entered, by its motion type's name, at a time in epoch milliseconds. */
class MotionEventRecord(val timestamp: Long, val motionTypeName: String)

/** A location of a mall-mode trail, with what the SDK knew at it. */
class TrailPoint(
    private val location: FoursquareLocation,
    val trigger: String?,
    val wifi: List<String>?,
    val motion: Any?,
    val evaluated: Boolean,
    val source: BackgroundWakeupSource,
    val authorization: LocationAuthorization,
) {
    fun location() = location
}
