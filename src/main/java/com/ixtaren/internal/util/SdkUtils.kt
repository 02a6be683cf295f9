/*
 * Holds stateless helper objects. They time retries, format failures, build ping and trail
 * payloads from locations, build the activity-transition request, keep JSON in files and test
 * locations against geofence boundaries. The boundary tests are the least obvious part. isInside
 * works on raw degrees with exact geometry. isOutside projects polygon vertices into meters around
 * the location, so each edge's distance can be compared with the location's accuracy. Stored data
 * comes either from the services' state store or from files in the app's files folder.
 */
package com.ixtaren.internal.util

import android.content.Context
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.StopRegion
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.geofence.area.Boundary
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.NextPing
import com.ixtaren.internal.api.types.Trail
import com.ixtaren.internal.data.db.tables.RawLocationTable
import com.ixtaren.internal.geometry.Point
import com.ixtaren.internal.pilgrim.ConfigUpdater
import com.ixtaren.internal.pilgrim.PilgrimServices
import app.wifi.TrailPoint
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.hypot

/**
 * In hasNowPassedExponentialBackoff the shift is clamped to 0..10. Zero or negative attempts
 * therefore wait one minute, and the wait never passes 1024 minutes. For example, attempts 3
 * shifts 1 left by 2, so the check turns true four minutes, or 240,000 ms, after lastTime.
 */
object DateTimeUtils {
    /**
     * True once the backoff after [attempts] failures since [lastTime] has passed: one minute,
     * doubled for each further failure (at most 2^10 minutes).
     */
    fun hasNowPassedExponentialBackoff(now: Long, lastTime: Long, attempts: Int): Boolean =
        now >= lastTime + TimeUnit.MINUTES.toMillis(1L shl (attempts - 1).coerceIn(0, 10))

    /**
     * A new SimpleDateFormat is made on each call, so no formatter instance is shared between
     * threads. The US locale keeps digits and month names the same whatever the device language.
     */
    fun getNowStringInFormat(format: String): String = SimpleDateFormat(format, Locale.US).format(Date())
}

object ErrorFormatter {
    /**
     * String concatenation turns a null message into the text "null" after the class name.
     */
    fun format(e: Exception): String = e.javaClass.simpleName + ": " + e.message
}

object ExceptionUtils {
    /**
     * printStackTrace writes the throwable and its cause chain into the StringWriter, and that
     * text is returned.
     */
    @JvmStatic
    fun getStackTrace(throwable: Throwable): String = StringWriter().also { throwable.printStackTrace(PrintWriter(it)) }.toString()
}

/**
 * The stop region is centered exactly on the given location, whatever that location's accuracy.
 */
object PingUtils {
    /** The stop region's radius in meters when the server gave none. */
    private const val DEFAULT_RADIUS = 75.0

    /** A next ping whose stop region is a circle of the default radius around the location. */
    @JvmStatic
    fun createNextPing(settings: ConfigUpdater, location: FoursquareLocation) =
        NextPing(StopRegion(location.lat, location.lng, DEFAULT_RADIUS))
}

/**
 * Each point keeps its input order and carries its location's coordinates, accuracy and time plus
 * the point's trigger and wifi data. An empty input still gives one trail with no points, unlike
 * TrailUtils.
 */
object TrailConverter {
    /** The mall-mode trail as one trail of its points. */
    fun toTrails(settings: ConfigUpdater, points: List<TrailPoint>): List<Trail> = listOf(Trail(null, points.map {
        val location = it.location()
        Trail.Point(location.lat, location.lng, location.accuracy, location.time, it.trigger, it.wifi)
    }))
}

/**
 * The cutoff passed to getSince is now minus the window: 30 minutes at time T asks for rows since
 * T - 1,800,000 ms. An empty result gives an empty list, not an empty trail.
 */
object TrailUtils {
    /** The stored locations of the last [minutes] as one trail, or none when there are no such locations. */
    fun getTrails(services: PilgrimServices, minutes: Int): List<Trail> =
        services.getStateStore().getTable(RawLocationTable::class.java)
            .getSince(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutes.toLong()))
            .let { points -> if (points.isEmpty()) emptyList() else listOf(Trail(null, points)) }
}

/**
 * Five activity types, each with an enter and an exit, make ten transitions. A new request is
 * built on every call.
 */
object ActivityTransitionUtils {
    /** Entering and leaving each of the activities that tell moving from being still. */
    fun createTransitionRequest() = ActivityTransitionRequest(
        listOf(DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING, DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE)
            .flatMap { type ->
                listOf(ActivityTransition.ACTIVITY_TRANSITION_ENTER, ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                    .map { ActivityTransition.Builder().setActivityType(type).setActivityTransition(it).build() }
            }
    )
}

/** JSON files in the app's files folder. The version and the flag are not used. */
object FileUtils {
    /** The file's content, or null when there is no such file. */
    @JvmStatic
    fun <T> read(context: Context, name: String, version: Int, type: TypeToken<T>, flag: Boolean): T? =
        File(context.filesDir, name).takeIf { it.exists() }?.let { Fson.fromJson(it.readText(), type) }

    /**
     * writeText replaces any earlier content and writes UTF-8, which readText in read decodes
     * back.
     */
    @JvmStatic
    fun <T> save(context: Context, name: String, version: Int, value: T, type: TypeToken<T>) =
        File(context.filesDir, name).writeText(Fson.toJson(value, type))
}

/**
 * isOutside projects each polygon vertex into meters east and north of the location, scaling the
 * longitude offset by the cosine of the location's latitude. That puts the location at the origin,
 * so edgeDistance measures from it straight to each edge. isInside instead counts ray crossings
 * directly in degrees.
 */
object BoundaryUtils {
    /** True when the location lies in the circle, or in the polygon (even-odd rule on latitude and longitude). */
    @JvmStatic
    fun isInside(boundary: Boundary, location: FoursquareLocation): Boolean = when (boundary) {
        is CircularBoundary -> distance(boundary.center, location) <= boundary.radius
        is PolygonBoundary -> boundary.points.indices.count { i ->
            val a = boundary.points[i]
            // The modulo wraps the last vertex to the first, so the polygon closes without
            // repeating its first point. An edge counts when it straddles the location's latitude
            // and its crossing longitude lies east of the location. The straddle test also keeps
            // the division nonzero, since flat edges never straddle. For example, with the square
            // (0,0), (0,2), (2,2), (2,0) as lat,lng and the location at (1,1), only the edge from
            // (0,2) to (2,2) counts, and one crossing means inside.
            val b = boundary.points[(i + 1) % boundary.points.size]
            (a.latitude > location.lat) != (b.latitude > location.lat) &&
                location.lng < (b.longitude - a.longitude) * (location.lat - a.latitude) / (b.latitude - a.latitude) + a.longitude
        } % 2 == 1
        else -> false
    }

    /**
     * True when the location's accuracy circle lies wholly out of the boundary. A location near the
     * edge is then neither inside nor outside.
     */
    @JvmStatic
    fun isOutside(boundary: Boundary, location: FoursquareLocation): Boolean = when (boundary) {
        is CircularBoundary -> distance(boundary.center, location) > boundary.radius + location.accuracy
        is PolygonBoundary -> !isInside(boundary, location) && boundary.points.indices.all { i ->
            edgeDistance(point(boundary.points[i], location), point(boundary.points[(i + 1) % boundary.points.size], location)) > location.accuracy
        }
        else -> true
    }

    /**
     * Great-circle meters from the circle's center, compared with the radius in meters.
     */
    private fun distance(center: LatLng, location: FoursquareLocation) =
        GeoUtils.distance(center.latitude, center.longitude, location.lat, location.lng)

    /** The point in meters east and north of the location. */
    private fun point(latLng: LatLng, location: FoursquareLocation) = Point(
        Math.toRadians(latLng.longitude - location.lng) * cos(Math.toRadians(location.lat)) * GeoUtils.EARTH_RADIUS_METERS,
        Math.toRadians(latLng.latitude - location.lat) * GeoUtils.EARTH_RADIUS_METERS
    )

    /** The distance from the origin to the segment from a to b. */
    private fun edgeDistance(a: Point, b: Point): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        // t is the origin's projection onto the segment as a fraction of its length. It is clamped
        // to 0..1 so the nearest point stays on the segment, and a zero-length edge uses its
        // endpoint. For example, a = (-3,4) and b = (3,4) give t = 18 / 36 = 0.5, the point (0,4)
        // and a distance of 4.
        val t = if (dx == 0.0 && dy == 0.0) 0.0 else (-(a.x * dx + a.y * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        return hypot(a.x + t * dx, a.y + t * dy)
    }
}
