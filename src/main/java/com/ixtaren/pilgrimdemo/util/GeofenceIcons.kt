/*
 * Draws an 88 by 88 icon for a geofence: a full circle background, then a white boundary shape on
 * top. The shape is either a polygon fitted and centred into the icon or a fixed inner circle, and
 * other boundary types get only the background. Both paints live in this singleton and tintPaint
 * is reassigned on each render, so every render shares that paint state.
 */
package com.ixtaren.pilgrimdemo.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF

import androidx.core.content.ContextCompat

import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.ixtaren.internal.geometry.Point
import com.ixtaren.pilgrimdemo.R

object GeofenceIcons {

    private val whitePaint =  Paint().also {
        it.color = Color.WHITE
    }
    private val tintPaint =  Paint()

    /**
     * Min starts at MAX and max at -MAX so the first point sets all four edges; an empty list
     * would give an inverted rectangle, which is why drawPolygon returns early.
     */
    private fun boundsOf(points: ArrayList<Point>): RectF {
        var xmin = Float.MAX_VALUE
        var xmax = -Float.MAX_VALUE
        var ymin = Float.MAX_VALUE
        var ymax = -Float.MAX_VALUE
        for (point in points) {
            if (point.x < xmin) xmin = point.x.toFloat()
            if (point.x > xmax) xmax = point.x.toFloat()
            if (point.y < ymin) ymin = point.y.toFloat()
            if (point.y > ymax) ymax = point.y.toFloat()
        }
        return RectF(xmin, ymin, xmax, ymax)
    }

    private fun drawPolygon(canvas: Canvas, boundary: PolygonBoundary) {

        // Convert to planar points
        val points = ArrayList<Point>()
        boundary.points.forEach {
            points.add(Point(it.longitude, it.latitude))
        }

        if (points.size == 0) return

        // Bounds of points
        val bounds = boundsOf(points)

        // Prep for scaling & centering
        val maxScale = if (bounds.width() > bounds.height()) bounds.width() else bounds.height()
        // The longer side maps to 88 * 0.8 = 70.4 px, leaving 8.8 px on each side; a box 0.02 wide
        // and 0.01 tall gives scale 3520.
        val scale = 88f / maxScale * 0.8f

        // Scale & center, flipping the y-axis
        for (i in 0..points.size-1) {
            val x = (points[i].x - bounds.centerX()) * scale + 44.0
            // Latitude grows north but canvas y grows down, hence -scale; with that box, its
            // top-right corner lands at (79.2, 26.4).
            val y = (points[i].y - bounds.centerY()) * -scale + 44.0
            points[i] = Point(x, y)
        }

        // Path for bounds
        val path = Path()
        points.forEachIndexed { i, point ->
            if (i == 0) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
            } else {
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
        }

        // The path is never closed, but whitePaint's default fill style fills it as a closed
        // shape.
        canvas.drawPath(path, whitePaint)
    }

    fun renderGeofence(context: Context, geofence: Geofence) : Bitmap {
        // Create
        val bitmap = Bitmap.createBitmap(88, 88, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Background
        tintPaint.color = ContextCompat.getColor(context, R.color.green)
        tintPaint.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.textColorPrimaryInverse), PorterDuff.Mode.SRC_ATOP)
        canvas.drawCircle(44f, 44f, 44f, tintPaint)

        // Boundary
        val boundary = geofence.boundary
        if (boundary is PolygonBoundary) {
            drawPolygon(canvas, boundary)
        } else if (boundary is CircularBoundary) {
            // Radius is two thirds of 44, about 29.3 px, regardless of the geofence's own size.
            canvas.drawCircle(44f, 44f, 44f * 2f / 3f, whitePaint)
        }

        return bitmap
    }
}
