// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// A line through points on the map. The map hands it the list of drawn items it lives in and a redraw action.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Object> items;
    private final Runnable redraw;
    private List<LatLng> points;
    /**
     * Fixed at creation here, as is the colour; Google Maps' Polyline also has setWidth and
     * setColor.
     */
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, List<Object> items, Runnable redraw) {
        this.items = items;
        this.redraw = redraw;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    /** Replaces the points with a copy of the given list. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        redraw.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        items.remove(this);
        redraw.run();
    }
}
