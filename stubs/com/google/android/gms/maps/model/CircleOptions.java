// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int strokeColor = 0xff000000;
    int fillColor = 0;
    float strokeWidth = 10.0f;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in metres on the ground. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** Outline width in screen pixels. */
    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
