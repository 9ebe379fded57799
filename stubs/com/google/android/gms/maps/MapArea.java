// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// The plain map area behind SupportMapFragment and MapView: a background in the map type's colour
// (no tiles), the circles and polylines in their own colours, the markers as pins in their hue,
// and the open info window. Dragging pans, pinching or double-tapping zooms (when gestures are
// on); a tap on a pin opens its info window, a tap on the info window calls the info window listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

class MapArea extends View {
    final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;
    private final RectF infoRect = new RectF();
    private Marker infoMarker;
    private boolean moved;

    MapArea(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.area = this;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (map.uiSettings.gestures) panBy(dx, dy);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap zooms one step about the camera target here, whereas the real map
                // zooms towards the tapped point.
                if (map.uiSettings.gestures) zoomBy(1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinching zooms about the camera target here, whereas the real map zooms about
                // the pinch's focal point.
                if (map.uiSettings.gestures) zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                return true;
            }
        });
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return 256 * density() * Math.pow(2, map.camera.zoom);
    }

    /** Screen position of a point for the current camera. */
    private PointF toScreen(LatLng p) {
        double world = worldSize();
        LatLng t = map.camera.target;
        double x = (GoogleMap.xOf(p.longitude) - GoogleMap.xOf(t.longitude)) * world + getWidth() / 2.0;
        double y = (GoogleMap.yOf(p.latitude) - GoogleMap.yOf(t.latitude)) * world + getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    private void moveBy(CameraPosition position) {
        moved = true;
        map.setCamera(position);
        if (map.cameraMoveListener != null) map.cameraMoveListener.onCameraMove();
    }

    private void panBy(float dx, float dy) {
        double world = worldSize();
        LatLng t = map.camera.target;
        double x = GoogleMap.xOf(t.longitude) + dx / world;
        double y = Math.max(0, Math.min(1, GoogleMap.yOf(t.latitude) + dy / world));
        x = x - Math.floor(x);
        moveBy(new CameraPosition.Builder().target(GoogleMap.latLngOf(x, y)).zoom(map.camera.zoom).build());
    }

    private void zoomBy(float amount) {
        moveBy(new CameraPosition.Builder().target(map.camera.target).zoom(map.camera.zoom + amount).build());
    }

    private void tap(float x, float y) {
        if (infoMarker != null && infoRect.contains(x, y)) {
            if (map.infoWindowClickListener != null) map.infoWindowClickListener.onInfoWindowClick(infoMarker);
            return;
        }
        float d = density();
        List<Object> items = map.items;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!(items.get(i) instanceof Marker)) continue;
            Marker m = (Marker) items.get(i);
            PointF p = toScreen(m.getPosition());
            if (Math.abs(x - p.x) < 16 * d && y > p.y - 40 * d && y < p.y + 6 * d) {
                // Only the info window opens here and the camera stays put, whereas by default the
                // real map also moves the camera to the tapped marker.
                m.showInfoWindow();
                return;
            }
        }
        if (infoMarker != null) infoMarker.hideInfoWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && map.uiSettings.gestures && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
            moved = false;
            if (map.cameraIdleListener != null) map.cameraIdleListener.onCameraIdle();
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            map.applyPending();
            map.checkLoaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = density();
        switch (map.mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                canvas.drawColor(0xff3b5138);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(0xffdfe8cf);
                break;
            default:
                canvas.drawColor(0xffece8e0);
                break;
        }
        List<Object> items = new ArrayList<>(map.items);
        // Every circle's pixel radius uses the camera target's latitude, whereas the real map
        // sizes each circle at its own latitude.
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(map.camera.target.latitude)) / Math.pow(2, map.camera.zoom) / d;
        for (Object o : items) {
            if (o instanceof Circle) {
                Circle c = (Circle) o;
                PointF p = toScreen(c.getCenter());
                float r = (float) (c.getRadius() / metresPerPixel);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.getFillColor());
                canvas.drawCircle(p.x, p.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(c.getStrokeWidth());
                paint.setColor(c.getStrokeColor());
                canvas.drawCircle(p.x, p.y, r, paint);
            } else if (o instanceof Polyline) {
                Polyline line = (Polyline) o;
                Path path = new Path();
                List<LatLng> points = line.getPoints();
                for (int i = 0; i < points.size(); i++) {
                    PointF p = toScreen(points.get(i));
                    if (i == 0) path.moveTo(p.x, p.y);
                    else path.lineTo(p.x, p.y);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(line.getColor());
                canvas.drawPath(path, paint);
            }
        }
        infoMarker = null;
        for (Object o : items) {
            if (!(o instanceof Marker)) continue;
            Marker m = (Marker) o;
            PointF p = toScreen(m.getPosition());
            Path pin = new Path();
            pin.moveTo(p.x, p.y);
            pin.lineTo(p.x - 7 * d, p.y - 22 * d);
            pin.lineTo(p.x + 7 * d, p.y - 22 * d);
            pin.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.HSVToColor(new float[]{m.getHue(), 0.85f, 0.9f}));
            canvas.drawPath(pin, paint);
            canvas.drawCircle(p.x, p.y - 24 * d, 10 * d, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y - 24 * d, 3.5f * d, paint);
            if (m.isInfoWindowShown()) infoMarker = m;
        }
        if (infoMarker != null) drawInfoWindow(canvas, infoMarker, d);
    }

    private void drawInfoWindow(Canvas canvas, Marker m, float d) {
        List<String> lines = new ArrayList<>();
        lines.add(m.getTitle());
        if (m.getSnippet() != null) {
            for (String s : m.getSnippet().split("\n")) lines.add(s);
        }
        paint.setTextSize(14 * d);
        float width = 0;
        for (String s : lines) width = Math.max(width, paint.measureText(s));
        float lineHeight = 18 * d;
        PointF p = toScreen(m.getPosition());
        float bottom = p.y - 38 * d;
        infoRect.set(p.x - width / 2 - 8 * d, bottom - lines.size() * lineHeight - 10 * d, p.x + width / 2 + 8 * d, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(infoRect, 4 * d, 4 * d, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(infoRect, 4 * d, 4 * d, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(i == 0 ? Color.BLACK : Color.DKGRAY);
            paint.setFakeBoldText(i == 0);
            canvas.drawText(lines.get(i), infoRect.left + 8 * d, infoRect.top + 5 * d + (i + 1) * lineHeight - 4 * d, paint);
        }
        paint.setFakeBoldText(false);
    }
}
