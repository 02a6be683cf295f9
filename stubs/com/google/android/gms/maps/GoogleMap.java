package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's GoogleMap, which cannot run here (no Play services and no map
 * renderer on this host). It draws nothing: it keeps the circles, polygons and markers the app adds
 * and the camera position it sets. Camera moves take effect at once and are followed, on the main
 * looper, by the camera-idle listener, as on a device. The visible region is worked out from the
 * camera and the map view's size on a Web Mercator map of 256 dp tiles (tilt and bearing ignored).
 * Not part of the Maps API, for tests: getCircles/getPolygons/getMarkers, simulateClick (a tap at a
 * point: the newest visible, clickable circle or polygon holding it gets it, else the map) and
 * simulateCameraIdle.
 */
public final class GoogleMap {
    /**
     * A fixed zoom range of 2 to 21 here, whereas on a real map the minimum and maximum zoom vary
     * with the view size and the area shown.
     */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final SupportMapFragment fragment;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private OnCircleClickListener circleClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.requireContext().getApplicationContext();
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("c" + nextId++, options, circles);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + nextId++, options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    /** Removes every circle, polygon and marker. */
    public void clear() {
        circles.clear();
        polygons.clear();
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            camera = new CameraPosition(update.target, clampZoom(update.zoom), 0f, 0f);
        } else {
            camera = fit(update.bounds, update.padding);
        }
        mainHandler.post(this::simulateCameraIdle);
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        double[] size = viewSizeDp();
        double world = 256.0 * Math.pow(2, camera.zoom);
        double halfLng = Math.min(size[0] / world * 180.0, 179.9999);
        double centerY = mercatorY(camera.target.latitude);
        double halfY = size[1] / world * Math.PI;
        double south = latitude(centerY - halfY);
        double north = latitude(centerY + halfY);
        double west = camera.target.longitude - halfLng;
        double east = camera.target.longitude + halfLng;
        LatLng southwest = new LatLng(south, west);
        LatLng northeast = new LatLng(north, east);
        return new Projection(new VisibleRegion(southwest, new LatLng(south, east), new LatLng(north, west), northeast,
                new LatLngBounds(southwest, northeast)));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Needs a location permission, as the Maps SDK does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        this.myLocationEnabled = enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    /** Returns whether indoor maps could be set as asked (always, here). */
    public boolean setIndoorEnabled(boolean enabled) {
        this.indoorEnabled = enabled;
        return true;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        this.circleClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        this.polygonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    /** Stand-in hook: the circles on the map, oldest first. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    /** Stand-in hook: the polygons on the map, oldest first. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    /** Stand-in hook: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Stand-in hook: a tap at point. The newest visible, clickable circle holding it goes to the
     * circle listener, else the newest such polygon to the polygon listener, else the point to the
     * map click listener.
     */
    public void simulateClick(LatLng point) {
        // Circles are always tried before polygons, and the newest match wins whatever its
        // z-index. Markers never take the tap. On a real map the topmost item by z-index, markers
        // included, gets it.
        for (int i = circles.size() - 1; i >= 0 && circleClickListener != null; i--) {
            Circle circle = circles.get(i);
            if (circle.isVisible() && circle.isClickable() && holds(circle, point)) {
                circleClickListener.onCircleClick(circle);
                return;
            }
        }
        for (int i = polygons.size() - 1; i >= 0 && polygonClickListener != null; i--) {
            Polygon polygon = polygons.get(i);
            if (polygon.isVisible() && polygon.isClickable() && holds(polygon.getPoints(), point)) {
                polygonClickListener.onPolygonClick(polygon);
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Stand-in hook: tells the camera-idle listener that the camera has stopped. */
    public void simulateCameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    private static boolean holds(Circle circle, LatLng point) {
        float[] distance = new float[1];
        Location.distanceBetween(circle.getCenter().latitude, circle.getCenter().longitude,
                point.latitude, point.longitude, distance);
        return distance[0] <= circle.getRadius();
    }

    /** Even-odd rule on the plain latitude/longitude plane. */
    private static boolean holds(List<LatLng> outline, LatLng point) {
        boolean inside = false;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            LatLng a = outline.get(i);
            LatLng b = outline.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The camera that shows bounds whole, centred, with padding pixels free at each edge. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double[] size = viewSizeDp();
        double paddingDp = 2.0 * padding / metrics().density;
        double width = Math.max(1.0, size[0] - paddingDp);
        double height = Math.max(1.0, size[1] - paddingDp);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double zoom = Math.min(log2(width * 360.0 / (256.0 * lngSpan)),
                log2(height * 2.0 * Math.PI / (256.0 * (north - south))));
        LatLng target = new LatLng(latitude((south + north) / 2.0), bounds.southwest.longitude + lngSpan / 2.0);
        return new CameraPosition(target, clampZoom((float) zoom), 0f, 0f);
    }

    /** The map view's size in dp, or the screen's while the view is not laid out. */
    private double[] viewSizeDp() {
        DisplayMetrics metrics = metrics();
        View view = fragment.getView();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        // Before layout this falls back to the screen size. The real newLatLngBounds(bounds,
        // padding) instead throws IllegalStateException if the map has not been laid out yet.
        double width = laidOut ? view.getWidth() : metrics.widthPixels;
        double height = laidOut ? view.getHeight() : metrics.heightPixels;
        return new double[]{width / metrics.density, height / metrics.density};
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private static float clampZoom(float zoom) {
        return Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** Web Mercator y of a latitude, in radians of the projected circle (latitude kept off the poles). */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return Math.log((1 + sin) / (1 - sin)) / 2.0;
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }
}
