// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// No tiles and no renderer: the map keeps what the code adds (markers, polylines, circles), its
// camera (target, zoom) and map type, and its MapArea draws them on a plain background in
// Web-Mercator projection (the world is 256 * 2^zoom dp wide).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    static final float MAX_ZOOM = 21.0f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Markers, polylines and circles in the order they were added. */
    final List<Object> items = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Runnable redraw = this::redraw;
    MapArea area;
    CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    CameraUpdate pendingUpdate; // bounds given before the area had a size
    OnInfoWindowClickListener infoWindowClickListener;
    OnCameraMoveListener cameraMoveListener;
    OnCameraIdleListener cameraIdleListener;
    OnMapLoadedCallback mapLoadedCallback;

    GoogleMap() {
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition position = resolve(update);
        if (position == null) {
            // Bounds given before the area has a size are kept and applied at the next layout,
            // whereas the real moveCamera throws IllegalStateException for a bounds update used
            // before the map has been laid out.
            pendingUpdate = update;
            return;
        }
        setCamera(position);
        // As after a real camera change, the listeners hear of it afterwards, on the main thread.
        mainHandler.post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** The stand-in does not animate: the camera jumps to the end position. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public final void setMyLocationEnabled(boolean enabled) {
        // Only the flag is kept: no location dot is drawn and no permission is checked, whereas
        // the real map throws SecurityException without a location permission.
        myLocationEnabled = enabled;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, items, redraw);
        items.add(marker);
        redraw();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, items, redraw);
        items.add(polyline);
        redraw();
        return polyline;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, items, redraw);
        items.add(circle);
        redraw();
        return circle;
    }

    /** Removes every marker, polyline and circle. */
    public final void clear() {
        items.clear();
        redraw();
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Called once, on the main thread, as soon as the map area has been laid out. */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        mainHandler.post(this::checkLoaded);
    }

    /** Draws the map area into a Bitmap of its size and hands it to the callback on the main thread. */
    public final void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(area.getWidth(), 1), Math.max(area.getHeight(), 1), Bitmap.Config.ARGB_8888);
            area.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }

    void checkLoaded() {
        if (mapLoadedCallback != null && area != null && area.getWidth() > 0) {
            OnMapLoadedCallback callback = mapLoadedCallback;
            mapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }

    void redraw() {
        if (area != null) area.postInvalidate();
    }

    void setCamera(CameraPosition position) {
        // Zoom is clamped to a fixed 0 to 21 here, whereas the real map's limits depend on map
        // type and place.
        float zoom = Math.max(0, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition.Builder().target(position.target).zoom(zoom).build();
        redraw();
    }

    /** Applies bounds given before the area had a size (called by the area once it has one). */
    void applyPending() {
        if (pendingUpdate != null) {
            CameraUpdate update = pendingUpdate;
            pendingUpdate = null;
            moveCamera(update);
        }
    }

    /** The camera position an update leads to; null for bounds while the area has no size yet. */
    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) return update.position;
        int w = area == null ? 0 : area.getWidth() - 2 * update.padding;
        int h = area == null ? 0 : area.getHeight() - 2 * update.padding;
        if (w <= 0 || h <= 0) return null;
        double west = xOf(update.bounds.southwest.longitude), east = xOf(update.bounds.northeast.longitude);
        double north = yOf(update.bounds.northeast.latitude), south = yOf(update.bounds.southwest.latitude);
        double tile = 256 * area.density();
        double zoom = MAX_ZOOM;
        if (east > west) zoom = Math.min(zoom, log2(w / ((east - west) * tile)));
        if (south > north) zoom = Math.min(zoom, log2(h / ((south - north) * tile)));
        LatLng center = latLngOf((west + east) / 2, (north + south) / 2);
        return new CameraPosition.Builder().target(center).zoom((float) zoom).build();
    }

    // Web-Mercator: x and y run from 0 to 1 over the world, x eastward from 180 W, y southward from the top.
    static double xOf(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double yOf(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLngOf(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
