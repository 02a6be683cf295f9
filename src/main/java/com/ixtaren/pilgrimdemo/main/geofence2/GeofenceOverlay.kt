/*
 * Draws geofences from the data layer onto a Google Map as circles and polygons and tracks one
 * highlighted circle and one highlighted polygon drawn over them. drawGeofences clears the map,
 * keeps only geofences that fall in the current camera view, and styles each one by whether a
 * matching visit exists. It returns the created shapes so callers can later pass a clicked one to
 * highlightSelected. That method removes the previous highlight of the same kind before adding a
 * new overlay. showMyLocation centres the camera on the device's last known position.
 */
package com.ixtaren.pilgrimdemo.main.geofence2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import androidx.core.content.ContextCompat
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.ixtaren.pilgrimdemo.model.GeofenceVisit
import com.ixtaren.pilgrimdemo.util.PermissionHelper
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions

@SuppressLint("RestrictedApi")
class GeofenceOverlay(private val map: GoogleMap?) {

    /**
     * The current highlight overlay, kept separately from the shapes returned by drawGeofences so
     * that clearSelectedCircle can remove it alone; a polygon is tracked the same way in the next
     * field.
     */
    private var selectedCircle: Circle? = null
    private var selectedPolygon: Polygon? = null

    companion object {
        /**
         * Alpha 59 of 255 keeps unselected fills mostly transparent so the map stays readable
         * underneath.
         */
        private val greyFill = Color.argb(59, 167, 167, 172)
        private val tealFill = Color.parseColor("#3314e6dd")
        private val greyStroke = Color.argb(255, 167, 167, 172)
        private val teal = Color.parseColor("#48d1cc")
        private val navyStroke = Color.parseColor("#00113d")

        /**
         * These getters expose the private palette so other classes can reuse the same colours.
         */
        fun getGreyFill(): Int = greyFill

        fun getTealFill(): Int = tealFill

        fun getGreyStroke(): Int = greyStroke

        fun getTeal(): Int = teal
    }

    private fun drawCircle(
        boundary: CircularBoundary,
        map: GoogleMap,
        geofenceVisits: List<GeofenceVisit>,
        geofence: Geofence,
        circles: MutableList<Circle>
    ) {
        val latLng = LatLng(boundary.center.latitude, boundary.center.longitude)
        val circleOptions = CircleOptions().center(latLng).radius(boundary.radius)

        // A visited geofence gets the filled style and an unvisited one the dashed style; the
        // shape and size come only from the boundary.
        if (isVisited(geofenceVisits, geofence)) {
            MapStylesKt.styleFilledCircle(circleOptions)
        } else {
            MapStylesKt.styleDashedCircle(circleOptions)
        }

        // Each added shape is made clickable and collected so the caller can map a click back to
        // it.
        map.addCircle(circleOptions).apply {
            isVisible = true
            isClickable = true
            circles.add(this)
        }
    }

    private fun drawPolygon(
        boundary: PolygonBoundary,
        map: GoogleMap,
        geofenceVisits: List<GeofenceVisit>,
        geofence: Geofence,
        polygons: MutableList<Polygon>
    ) {
        // Converts the boundary points to map coordinates in order, so the vertex order of the
        // boundary becomes the polygon's outline order.
        val points = boundary.points.map { LatLng(it.latitude, it.longitude) }
        val polygonOptions = PolygonOptions()
        if (isVisited(geofenceVisits, geofence)) {
            MapStylesKt.styleFilledPolygon(polygonOptions)
        } else {
            MapStylesKt.styleDashedPolygon(polygonOptions)
        }

        map.addPolygon(polygonOptions.add(*points.toTypedArray())).apply {
            isVisible = true
            isClickable = true
            polygons.add(this)
        }
    }

    private fun filterVisibleGeofences(geofences: List<Geofence>, bounds: LatLngBounds): List<Geofence> {
        // A polygon is kept if any vertex is inside the view, but a circle only if its centre is,
        // so a circle whose edge alone is visible is skipped. Boundaries of any other type are
        // dropped.
        return geofences.filter { geofence ->
            when (val boundary = geofence.boundary) {
                is PolygonBoundary -> isPolygonInBounds(boundary, bounds)
                is CircularBoundary -> bounds.contains(
                    LatLng(boundary.center.latitude, boundary.center.longitude)
                )
                else -> false
            }
        }
    }

    private fun isVisited(visits: List<GeofenceVisit>, geofence: Geofence) = visits.any {
        // A visit that has a venueId is matched only by venue and never falls back to geofenceId,
        // even if the ids would match.
        if (it.venueId != null) it.venueId == geofence.venueId
        else it.geofenceId == geofence.id
    }

    /**
     * Maps each vertex to an in-bounds flag and ORs them together, so one visible vertex is
     * enough. For example, with flags false, true, false the result is true. reduce throws on a
     * polygon with no points.
     */
    private fun isPolygonInBounds(boundary: PolygonBoundary, bounds: LatLngBounds) = boundary.points
        .map { bounds.contains(LatLng(it.latitude, it.longitude)) }
        .reduce { acc, b -> b || acc }

    /**
     * Highlights the passed circle / polygon. If selected is true, then use color: [tealFill]. Otherwise, use [greyFill].
     */
    fun highlightSelected(circle: Circle? = null, polygon: Polygon? = null, selected: Boolean) {
        if (map == null) {
            return
        }
        // The previous highlight is removed first, so at most one highlight circle exists at a
        // time. The new overlay copies centre and radius and is not clickable, so taps reach the
        // original shape below it.
        circle?.let {
            clearSelectedCircle()
            selectedCircle = map.addCircle(CircleOptions().apply {
                fillColor(if (selected) tealFill else greyFill)
                center(it.center)
                radius(it.radius)
                clickable(false)
                strokeWidth(10f)
                strokeColor(navyStroke)
                visible(true)
            })
        }
        // Same as the circle case but copies the polygon's points; a polygon highlight does not
        // clear the circle highlight, so both kinds can show at once.
        polygon?.let {
            clearSelectedPolygon()
            selectedPolygon = map.addPolygon(PolygonOptions().apply {
                fillColor(if (selected) tealFill else greyFill)
                clickable(false)
                strokeWidth(10f)
                strokeColor(navyStroke)
                visible(true)
                add(*it.points.toTypedArray())
            })
        }
    }

    fun clearSelectedCircle() = selectedCircle?.remove()

    fun clearSelectedPolygon() = selectedPolygon?.remove()

    /**
     * Gets all geofences contained in the current camera bounds and then draws these geofences on the map.
     * Geofences the user has previously visited are styled differently from those not visited yet.
     */
    fun drawGeofences(
        geofences: List<Geofence>,
        geofenceVisits: List<GeofenceVisit>
    ): Pair<List<Circle>, List<Polygon>> {
        if (map == null) {
            return Pair(emptyList(), emptyList())
        }
        val circles = mutableListOf<Circle>()
        val polygons = mutableListOf<Polygon>()
        // clear removes every shape on the map, including any highlight overlays, so earlier
        // highlights and previously returned shapes are gone after this call.
        map.clear()
        map.isIndoorEnabled = false

        // The filter uses the camera's visible region at call time, so this method must be called
        // again after the camera moves for new geofences to appear.
        val viewBounds = map.projection.visibleRegion.latLngBounds
        val geofencesInView = filterVisibleGeofences(geofences, viewBounds)

        geofencesInView.forEach {
            when (val boundary = it.boundary) {
                is CircularBoundary -> drawCircle(boundary, map, geofenceVisits, it, circles)
                is PolygonBoundary -> drawPolygon(boundary, map, geofenceVisits, it, polygons)
            }
        }
        return Pair(circles, polygons)
    }

    /**
     * Moves the camera to the device's last known location, if fine location permission is granted.
     */
    fun showMyLocation(activity: Activity, animate: Boolean = true) {
        // check if we have location permissions
        val fineLocationPermission =
            ContextCompat.checkSelfPermission(activity.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return
        }

        // lastLocation is asynchronous; the listener is registered with the activity and moves the
        // camera only when a location arrives.
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        fusedLocationClient
            .lastLocation
            .addOnSuccessListener(activity) { location: Location? -> moveToLocation(animate, location) }

        // Location button setting
        if (PermissionHelper.hasCoarseLocationPermission(activity)) {
            // The blue location dot is shown, but the built-in button is hidden, so recentring
            // relies on calling this method again.
            map?.isMyLocationEnabled = true
            map?.uiSettings?.isMyLocationButtonEnabled = false
        }
    }

    private fun moveToLocation(animate: Boolean, location: Location?) {
        // The last known location can be null, for example when no fix has been recorded yet; then
        // the camera is left unchanged.
        if (location == null) {
            return
        }
        if (map != null) {
            // Zoom 15 frames the surrounding streets. animate chooses a smooth camera transition
            // instead of an instant jump.
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude),
                15f
            )
            if (animate) {
                map.animateCamera(cameraUpdate)
            } else {
                map.moveCamera(cameraUpdate)
            }
        }
    }
}
