// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// A marker image; the stand-in only keeps the hue of a default marker, which the map draws as a pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The pin colour in degrees on the colour wheel (stand-in accessor, used by the map drawing). */
    public float getHue() {
        return hue;
    }
}
