// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// A circle of a radius in metres around a centre. The map hands it the list of drawn items it lives in and a redraw action.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Object> items;
    private final Runnable redraw;
    private LatLng center;
    private double radius;
    /**
     * Fixed at creation in this stub, as are fill colour and stroke width; Google Maps' Circle
     * also has setStrokeColor, setFillColor and setStrokeWidth.
     */
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, List<Object> items, Runnable redraw) {
        this.items = items;
        this.redraw = redraw;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        redraw.run();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        redraw.run();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        items.remove(this);
        redraw.run();
    }
}
